/*
 * Supplies a three-page pager in which each page is a MembersListFragment for one list type: all
 * members, subscribers or subscriptions. The public TAB_ constants give callers the page index of
 * each type.
 */
package com.gardanor.twistsecret.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gardanor.twistsecret.fragment.MembersListFragment;

public class MembersPagerAdapter extends FragmentStatePagerAdapter {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int TABS_COUNT = 3;
	public static final int TAB_ALL = 0;
	public static final int TAB_SUBSCRIBERS = 1;
	public static final int TAB_SUBSCRIPTIONS = 2;

	// ===========================================================
	// Fields
	// ===========================================================

	// ===========================================================
	// Constructors
	// ===========================================================

	public MembersPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built on each call, and FragmentStatePagerAdapter calls this when it
		// needs a page it does not hold. Positions other than 0, 1 and 2 fall through the switch
		// and return null, but getCount limits positions to that range.
		Fragment fragment = null;

		switch (position) {
		case TAB_ALL:
			/* ALL */
			fragment = MembersListFragment.newInstance(MembersListFragment.Type.ALL);
			break;

		case TAB_SUBSCRIBERS:
			/* SUBSCRIBERS */
			fragment = MembersListFragment.newInstance(MembersListFragment.Type.SUBSCRIBERS);
			break;

		case TAB_SUBSCRIPTIONS:
			/* SUBSCRIPTIONS */
			fragment = MembersListFragment.newInstance(MembersListFragment.Type.SUBSCRIPTIONS);
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Matches the three TAB_ constants, which are the only positions getItem handles.
		return TABS_COUNT;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
