/*
 * Supplies the four main tabs of a ViewPager: three FeedFragment pages with different FeedType
 * values and one BadgesFragment, each created by position in getItem. getFragment looks up a page
 * that was already added by rebuilding the tag FragmentPagerAdapter gives its fragments from the
 * pager id and position.
 */
package com.gardanor.twistsecret.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardanor.twistsecret.fragment.BadgesFragment;
import com.gardanor.twistsecret.fragment.FeedFragment;
import com.gardanor.twistsecret.model.FeedType;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    private static final int TABS_COUNT = 4;

    /**
     * Tab positions used by getItem; TABS_COUNT must match the number of cases there.
     */
    public static final int TAB_NEWSFEED = 0;
    public static final int TAB_MY_TUTORIALS = 1;
    public static final int TAB_BADGES = 2;
    public static final int TAB_MEMBERS = 3;

    private FragmentManager mFragmentManager;
    /**
     * Must be the ViewPager's view id, because getFragment builds the fragment tag from it.
     */
    private int mPagerId;

    public MainPagerAdapter(FragmentManager fm, int pagerId)
    {
        super(fm);
        mFragmentManager = fm;
        mPagerId = pagerId;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment with that position's tag exists yet;
     * positions outside 0 to 3 return null.
     */
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        switch (position)
        {
            case TAB_NEWSFEED:
                fragment = FeedFragment.newInstance(FeedType.TRENDING);
                break;
            case TAB_MY_TUTORIALS:
                fragment = FeedFragment.newInstance(FeedType.PERSONAL_TUTORIALS);
                break;
            case TAB_BADGES:
                fragment = BadgesFragment.newInstance();
                break;
            case TAB_MEMBERS:
                fragment = FeedFragment.newInstance(FeedType.PERSONAL);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return TABS_COUNT;
    }

    public Fragment getFragment(int position)
    {
        // Example: pager id 42 and position 2 give the tag "android:switcher:42:2". The lookup
        // returns null if that page has not been added yet.
        String fragmentTag = "android:switcher:" + mPagerId + ":" + position;
        return mFragmentManager.findFragmentByTag(fragmentTag);
    }
}
