/*
 * Shows a three-tab pager of member lists, with a radio-button strip and the pager kept in step
 * both ways. Checking a tab bolds its label and moves the pager, and swiping checks the matching
 * tab. After the activity is created it posts a SimpleHeaderFragment into a container through the
 * parent fragment manager. A screen view is recorded each time the fragment starts. Unlike the
 * pagers that notify their pages, this one does not tell its page fragments about page changes.
 */
package com.gardanor.twistsecret.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.adapter.MembersPagerAdapter;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.TextHelper;
import com.gardanor.twistsecret.manager.AppManager;

public class MembersFragment extends BaseFragment {

    public static final String TAG = "MembersFragment";

    private ViewHolder mViewHolder;
    private MembersPagerAdapter mPagerAdapter;

    public static MembersFragment newInstance() {
        MembersFragment f = new MembersFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than with the view, so one adapter serves every view this
        // fragment instance creates and is reattached in onActivityCreated.
        mPagerAdapter = new MembersPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.members_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.tabs = (RadioGroup) v.findViewById(R.id.tabs);
        mViewHolder.all = (RadioButton) v.findViewById(R.id.all);
        mViewHolder.subscribers = (RadioButton) v.findViewById(R.id.subscribers);
        mViewHolder.subscriptions = (RadioButton) v.findViewById(R.id.subscriptions);
        mViewHolder.pager = (ViewPager) v.findViewById(R.id.pager);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are set before the first check so that it bolds the label and moves the pager.
        mViewHolder.pager.setOnPageChangeListener(mOnPageChangeListener);
        mViewHolder.pager.setAdapter(mPagerAdapter);
        mViewHolder.tabs.setOnCheckedChangeListener(mOnTabChangeListener);
        // Always opens on the all tab, including after restore, since no selection is saved or
        // read.
        mViewHolder.tabs.check(mViewHolder.all.getId());

        mViewHolder.all.setOnClickListener(mOnTabClickListener);
        mViewHolder.subscribers.setOnClickListener(mOnTabClickListener);
        mViewHolder.subscriptions.setOnClickListener(mOnTabClickListener);

        // Posted to the handler so the transaction runs after onActivityCreated returns. It uses
        // getFragmentManager, the manager that holds this fragment, not the child manager.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The first flag is true on phones and false on tablets.
                SimpleHeaderFragment fragment = SimpleHeaderFragment.newInstance(!AppManager.getInstance().isTablet(), false, R.drawable.ico_members_black);
                getFragmentManager().beginTransaction().replace(R.id.members_fragment_content_container, fragment, SimpleHeaderFragment.TAG).commit();
            }
        });
    }

    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mViewHolder.tabs.check(v.getId());
        }

    };

    private RadioGroup.OnCheckedChangeListener mOnTabChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Clears bold from all three labels before bolding the checked one.
            setTextStyles(Typeface.NORMAL);
            if (checkedId == R.id.all) {
                setTextStyle(mViewHolder.all, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(MembersPagerAdapter.TAB_ALL);
            } else if (checkedId == R.id.subscribers) {
                setTextStyle(mViewHolder.subscribers, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(MembersPagerAdapter.TAB_SUBSCRIBERS);
            } else if (checkedId == R.id.subscriptions) {
                setTextStyle(mViewHolder.subscriptions, Typeface.BOLD);
                mViewHolder.pager.setCurrentItem(MembersPagerAdapter.TAB_SUBSCRIPTIONS);
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int tabId = 0;
            switch (position) {
                case MembersPagerAdapter.TAB_ALL:
                    tabId = mViewHolder.all.getId();
                    break;
                case MembersPagerAdapter.TAB_SUBSCRIBERS:
                    tabId = mViewHolder.subscribers.getId();
                    break;
                case MembersPagerAdapter.TAB_SUBSCRIPTIONS:
                    tabId = mViewHolder.subscriptions.getId();
                    break;
                default:
                    break;
            }
            // Re-checking the tab that is already checked fires nothing, so this does not loop
            // back through mOnTabChangeListener.
            mViewHolder.tabs.check(tabId);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setTextStyles(int typeFace) {
        setTextStyle(mViewHolder.all, typeFace);
        setTextStyle(mViewHolder.subscribers, typeFace);
        setTextStyle(mViewHolder.subscriptions, typeFace);
    }

    private void setTextStyle(TextView textView, int typeFace) {
        TextHelper.setTypeface(textView, typeFace);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent in onStart, so it is recorded again each time the fragment returns to the
        // foreground.
        AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_members));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views after they are destroyed. The listeners read mViewHolder without a null
        // check, so they rely on only firing while the view exists.
        mViewHolder = null;
    }

    private static class ViewHolder {
        RadioGroup tabs;
        RadioButton all, subscribers, subscriptions;
        ViewPager pager;
    }

}
