/*
 * Shows a four-tab pager whose page and radio-button strip are kept in step with each other.
 * Checking a tab bolds its label and moves the pager, and swiping the pager checks the matching
 * tab. Each page change also tells the hidden and shown page fragments about the switch if they
 * implement PagerFragmentState. On tablets it also shows a top-menu arrow and a logout view. The
 * arrow follows the static UserHeaderFragment.mIsTopMenuOpen flag, which the child header fragment
 * reports on through a callback.
 */
package com.gardanor.twistsecret.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.adapter.MainPagerAdapter;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.TextHelper;
import com.gardanor.twistsecret.interfaces.PagerFragmentState;
import com.gardanor.twistsecret.interfaces.UserHeaderState;
import com.gardanor.twistsecret.manager.AppManager;

public class MainFragment extends BaseFragment {

    public static final String TAG = "MainFragment";

    private static final String ARG_SELECTED_TAB_ID = "ARG_SELECTED_TAB_ID";

    private ViewHolder mViewHolder;
    private MainPagerAdapter mPagerAdapter;
    private HeaderFragment mHeaderFragment;


    /**
     * Registered on the child UserHeaderFragment in onActivityCreated; re-reads the static open
     * flag on each report and shows the up arrow when the menu is open, the down arrow when
     * closed.
     */
    UserHeaderState mOnUserHeaderChanged = new UserHeaderState() {

        @Override
        public void OnHeaderStateChanged() {
            if (!UserHeaderFragment.mIsTopMenuOpen)
                mViewHolder.topMainMenuClose.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            else {
                mViewHolder.topMainMenuClose.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
            }
        }

    };


    public static MainFragment newInstance() {
        MainFragment f = new MainFragment();
        return f;
    }

    /**
     * selectedTab must be a RadioButton view id such as R.id.badges, not a pager position, because
     * it is later passed straight to RadioGroup.check.
     */
    public static MainFragment newInstance(int selectedTab) {
        MainFragment f = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SELECTED_TAB_ID, selectedTab);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.tabs = (RadioGroup) v.findViewById(R.id.tabs);
        mViewHolder.newsfeed = (RadioButton) v.findViewById(R.id.newsfeed);
        mViewHolder.myTutos = (RadioButton) v.findViewById(R.id.my_tutos);
        mViewHolder.badges = (RadioButton) v.findViewById(R.id.badges);
        mViewHolder.friends = (RadioButton) v.findViewById(R.id.friends);
        mViewHolder.pager = (ViewPager) v.findViewById(R.id.pager);
        mViewHolder.topMainMenuClose = (ImageView) v.findViewById(R.id.top_main_menu_close);
        mViewHolder.logout = v.findViewById(R.id.logout_main_menu);
        mViewHolder.layout_disco_logout = v.findViewById(R.id.layout_logout_disco);
        return v;
    }

    /**
     * Takes a tab view id; checking it fires mOnTabChangeListener, which also moves the pager. It
     * does nothing between onDestroyView and the next onCreateView, while mViewHolder is null.
     */
    public void selectedTab(int selectedTabId) {
        if (mViewHolder != null) {
            mViewHolder.tabs.check(selectedTabId);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter, page listener and tab listener are all installed before the first check
        // below, so that check runs the full path of bolding, paging and page notification.
        mPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), mViewHolder.pager.getId());
        mViewHolder.pager.setOnPageChangeListener(mOnPageChangeListener);
        mViewHolder.pager.setAdapter(mPagerAdapter);
        mViewHolder.tabs.setOnCheckedChangeListener(mOnTabChangeListener);

        // The argument is used only on a fresh start; a restored instance, or one made without the
        // argument, opens on the newsfeed tab.
        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(ARG_SELECTED_TAB_ID)) {
            mViewHolder.tabs.check(getArguments().getInt(ARG_SELECTED_TAB_ID));
        } else {
            mViewHolder.tabs.check(R.id.newsfeed);
        }
        AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_feed));
        mViewHolder.newsfeed.setOnClickListener(mOnTabClickListener);
        mViewHolder.myTutos.setOnClickListener(mOnTabClickListener);
        mViewHolder.badges.setOnClickListener(mOnTabClickListener);
        mViewHolder.friends.setOnClickListener(mOnTabClickListener);

        // The header fragment is looked up in the child fragment manager, so it has to be part of
        // this fragment's own layout rather than the activity's.
        UserHeaderFragment userHeaderFragment = (UserHeaderFragment) getChildFragmentManager().findFragmentById(R.id.user_header_fragment);
        userHeaderFragment.setOnHeaderChangedListener(mOnUserHeaderChanged);

        if (AppManager.getInstance().isTablet()){
            mViewHolder.topMainMenuClose.setVisibility(View.VISIBLE);
            mViewHolder.layout_disco_logout.setVisibility(View.VISIBLE);
            // Only the open state needs a change here; when the menu is closed the drawable
            // already set on the view is kept.
            if (UserHeaderFragment.mIsTopMenuOpen)
                mViewHolder.topMainMenuClose.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));

            mViewHolder.topMainMenuClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Broadcasts the inverse of the current flag. The arrow is not changed here;
                    // it changes only when the header reports back through mOnUserHeaderChanged.
                    BroadcastHelper.sendCloseTopMenu(!UserHeaderFragment.mIsTopMenuOpen);
                }
            });

            mViewHolder.logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
        }
    }

    /**
     * Looks up the page fragment by position in the adapter. Pages that do not implement
     * PagerFragmentState, or a null result, are skipped because instanceof is false for them.
     */
    private void notifyFragment(int position, PagerFragmentState.State state) {
        Fragment fragment = mPagerAdapter.getFragment(position);
        if (fragment instanceof PagerFragmentState) {
            PagerFragmentState pagerFragmentState = (PagerFragmentState) fragment;

            switch (state) {
                case VISIBLE:
                    pagerFragmentState.onFragmentVisible();
                    break;
                case HIDDEN:
                    pagerFragmentState.onFragmentHidden();
                    break;
            }
        }
    }

    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Routes clicks through RadioGroup.check so that clicking and swiping both end in the
            // same onCheckedChanged path.
            mViewHolder.tabs.check(v.getId());
        }

    };

    private RadioGroup.OnCheckedChangeListener mOnTabChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // All four labels are reset to normal first, so at most the newly checked one stays
            // bold.
            setTextStyles(Typeface.NORMAL);
            if (checkedId == R.id.newsfeed) {
                setTextStyle(mViewHolder.newsfeed, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(MainPagerAdapter.TAB_NEWSFEED);
            } else if (checkedId == R.id.my_tutos) {
                setTextStyle(mViewHolder.myTutos, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(MainPagerAdapter.TAB_MY_TUTORIALS);
            } else if (checkedId == R.id.badges) {
                setTextStyle(mViewHolder.badges, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(MainPagerAdapter.TAB_BADGES);
            } else if (checkedId == R.id.friends) {
                setTextStyle(mViewHolder.friends, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(MainPagerAdapter.TAB_MEMBERS);
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {


        // Starts at 0, so the first page selection sends HIDDEN to page 0 before sending VISIBLE
        // to the new page.
        private int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            int tabId = 0;
            switch (position) {
                case MainPagerAdapter.TAB_NEWSFEED:
                    tabId = mViewHolder.newsfeed.getId();
                    break;
                case MainPagerAdapter.TAB_MY_TUTORIALS:
                    tabId = mViewHolder.myTutos.getId();
                    break;
                case MainPagerAdapter.TAB_BADGES:
                    tabId = mViewHolder.badges.getId();
                    break;
                case MainPagerAdapter.TAB_MEMBERS:
                    tabId = mViewHolder.friends.getId();
                    break;
                default:
                    break;
            }
            // Feeds back into mOnTabChangeListener, which calls setCurrentItem on the page already
            // shown. The loop stops because RadioGroup.check ignores an id that is already
            // checked.
            mViewHolder.tabs.check(tabId);
            if (currentPosition >= 0) {
                notifyFragment(currentPosition, PagerFragmentState.State.HIDDEN);
            }
            // For example, swiping from position 0 to 2 hides page 0, shows page 2 and stores 2
            // for the next switch.
            notifyFragment(position, PagerFragmentState.State.VISIBLE);
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private void setTextStyles(int typeFace) {
        setTextStyle(mViewHolder.newsfeed, typeFace);
        setTextStyle(mViewHolder.myTutos, typeFace);
        setTextStyle(mViewHolder.badges, typeFace);
        setTextStyle(mViewHolder.friends, typeFace);
    }

    private void setTextStyle(TextView textView, int typeFace) {
        TextHelper.setTypeface(textView, typeFace);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the holder stops it from keeping the destroyed views; selectedTab checks for
        // null for this reason.
        mViewHolder = null;
    }

    /**
     * Caches the views found once in onCreateView so the listeners do not search the layout again.
     */
    private static class ViewHolder {
        RadioGroup tabs;
        RadioButton newsfeed, myTutos, badges, friends;
        ViewPager pager;
        ImageView topMainMenuClose;
        View logout, layout_disco_logout;
    }
}
