/*
 * Supplies a two-page pager whose pages are FeedFragment instances, one per tutorial FeedType, and
 * lets callers reach a page fragment the pager has already attached. getItem builds a new fragment
 * only when the pager asks for one, while getFragment looks up the existing one through the
 * fragment manager.
 */
package com.gardanor.twistsecret.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardanor.twistsecret.fragment.FeedFragment;
import com.gardanor.twistsecret.model.FeedType;

public class TutorialsPagerAdapter extends FragmentPagerAdapter {

    private static final int TABS_COUNT = 2;

    public static final int TAB_MEMBERS_TUTORIALS = 0;
    public static final int TAB_GARDANOR_TUTORIALS = 1;

    private FragmentManager mFragmentManager;
    private int mPagerId;

    public TutorialsPagerAdapter(FragmentManager fm, int pagerId) {
        super(fm);
        mFragmentManager = fm;
        mPagerId = pagerId;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than the two tab constants leave f as null, and null is returned.
        Fragment f = null;
        switch (position) {
            case TAB_MEMBERS_TUTORIALS:
                f = FeedFragment.newInstance(FeedType.MEMBERS_TUTORIALS);
                break;
            case TAB_GARDANOR_TUTORIALS:
                f = FeedFragment.newInstance(FeedType.GARDANOR_TUTORIALS);
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }

    public Fragment getFragment(int position) {
        // Rebuilds the tag that FragmentPagerAdapter gives its fragments. mPagerId must be the id
        // of the ViewPager this adapter is set on, or the lookup returns null; it also returns
        // null before that page has been created.
        String fragmentTag = "android:switcher:" + mPagerId + ":" + position;
        return mFragmentManager.findFragmentByTag(fragmentTag);
    }
}
