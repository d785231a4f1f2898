/*
 * Shows a two-page tutorial pager under a radio-group tab strip and keeps the two in step in both
 * directions: checking a button bolds its label and moves the pager, and selecting a page checks
 * the matching button. Each page change also tells the child fragment leaving view that it is
 * hidden and the new one that it is visible, but only if that child implements PagerFragmentState.
 * onCreateView only binds views; onActivityCreated then wires the adapter and listeners, checks
 * the first tab, and posts a header fragment into the content container. Every listener reads
 * mViewHolder, which onDestroy clears.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.adapter.TutorialsPagerAdapter;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.TextHelper;
import com.gardanor.twistsecret.interfaces.PagerFragmentState;
import com.gardanor.twistsecret.manager.AppManager;

public class TutorialsFragment extends BaseFragment {

    public final static String TAG = "TutorialsFragment";

    private ViewHolder mViewHolder;

    private TutorialsPagerAdapter mAdapter;

    private static class ViewHolder {
        RadioGroup tabs;
        RadioButton membersTutorials;
        RadioButton gardanorTutorials;
        ViewPager pager;
    }

    /**
     * Sends a tab tap through the group's check, so styling and paging are driven only by
     * mOnTabChangedListener.
     */
    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.tabs.check(v.getId());
        }
    };

    private RadioGroup.OnCheckedChangeListener mOnTabChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Both labels are reset to normal first and only the checked one is bolded again. An
            // id that is neither tab leaves both labels normal and the pager where it was.
            setTextStyles(Typeface.NORMAL);
            if (checkedId == R.id.members_tutorials) {
                setTextStyle(mViewHolder.membersTutorials, Typeface.BOLD);
                // Page 0 is the members tab and page 1 the gardanor tab. This mapping must match
                // the switch in onPageSelected and the adapter's page order.
                mViewHolder.pager.setCurrentItem(TutorialsPagerAdapter.TAB_MEMBERS_TUTORIALS);
            } else if (checkedId == R.id.gardanor_tutorials) {
                setTextStyle(mViewHolder.gardanorTutorials, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(TutorialsPagerAdapter.TAB_GARDANOR_TUTORIALS);
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Remembers the previously selected page so it can be told it is hidden. It starts at 0,
        // which matches the first tab that onActivityCreated checks.
        private int currentPosition = 0;

        @Override
        public void onPageSelected(int position) {
            // A position outside the two known tabs falls to default and leaves tabId at 0.
            int tabId = 0;
            switch (position) {
                case TutorialsPagerAdapter.TAB_MEMBERS_TUTORIALS:
                    tabId = mViewHolder.membersTutorials.getId();
                    break;
                case TutorialsPagerAdapter.TAB_GARDANOR_TUTORIALS:
                    tabId = mViewHolder.gardanorTutorials.getId();
                    break;
                default:
                    break;
            }
            // The listeners call into each other but do not loop. Checking the id that is already
            // checked, or setting the page that is already current, does not fire the listener
            // again.
            mViewHolder.tabs.check(tabId);

            // The old page is notified before the new one, and the position is stored afterwards
            // so the next change can hide this page.
            if (currentPosition >= 0) {
                notifyFragment(currentPosition, PagerFragmentState.State.HIDDEN);
            }
            notifyFragment(position, PagerFragmentState.State.VISIBLE);
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Takes no arguments, so there is no state to restore from a bundle.
     */
    public static TutorialsFragment newInstance() {
        TutorialsFragment f = new TutorialsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorials_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.tabs = (RadioGroup) v.findViewById(R.id.tabs);
        mViewHolder.membersTutorials = (RadioButton) v.findViewById(R.id.members_tutorials);
        mViewHolder.gardanorTutorials = (RadioButton) v.findViewById(R.id.gardanor_tutorials);
        mViewHolder.pager = (ViewPager) v.findViewById(R.id.pager);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pages live in the child fragment manager, nested in this fragment. The adapter is given
        // the pager's id.
        mAdapter = new TutorialsPagerAdapter(getChildFragmentManager(), mViewHolder.pager.getId());
        // Both listeners are attached before the tab is checked at the end. That way the initial
        // check already bolds the first label and points the pager at page 0.
        mViewHolder.pager.setOnPageChangeListener(mOnPageChangeListener);
        mViewHolder.pager.setAdapter(mAdapter);
        mViewHolder.tabs.setOnCheckedChangeListener(mOnTabChangedListener);
        mViewHolder.tabs.check(R.id.members_tutorials);
        AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_tutorials_feed));
        mViewHolder.membersTutorials.setOnClickListener(mOnTabClickListener);
        mViewHolder.gardanorTutorials.setOnClickListener(mOnTabClickListener);
        // Posting the transaction runs it after the current lifecycle callback has returned. The
        // header's first flag is true only on non-tablet devices.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SimpleHeaderFragment fragment = SimpleHeaderFragment.newInstance(!AppManager.getInstance().isTablet(), false, R.drawable.ico_tuto_black);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.tutorials_fragment_content_container, fragment, SimpleHeaderFragment.class.getSimpleName())
                        .commit();
            }
        });
    }

    /**
     * Looks up the adapter's fragment for the position. A missing fragment, or one that does not
     * implement PagerFragmentState, fails the instanceof test and gets no call.
     */
    private void notifyFragment(int position, PagerFragmentState.State state) {
        Fragment fragment = mAdapter.getFragment(position);
        if (fragment instanceof PagerFragmentState) {
            PagerFragmentState pagerFragmentState = (PagerFragmentState)fragment;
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

    /**
     * Applies one typeface style to both tab labels.
     */
    private void setTextStyles(int typeFace) {
        setTextStyle(mViewHolder.membersTutorials, typeFace);
        setTextStyle(mViewHolder.gardanorTutorials, typeFace);
    }

    private void setTextStyle(TextView textView, int typeFace) {
        TextHelper.setTypeface(textView, typeFace);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references once the fragment is destroyed.
        mViewHolder = null;
    }
}
