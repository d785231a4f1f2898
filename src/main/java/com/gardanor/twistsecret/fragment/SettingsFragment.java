/*
 * Hosts the settings screens: a header fragment in a child container, and the settings pages in
 * fragment_container through the same fragment manager that holds this fragment. The menu page is
 * added on first creation, and subpages put on that manager's back stack switch the header from
 * the drawer icon to a back button. onBackButtonClick pops a subpage. The back-stack listener is
 * added in onActivityCreated and removed in onDestroyView, so it is registered only while a view
 * exists.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.utils.DebugLog;

/**
 * Settings
 */
public class SettingsFragment extends BaseFragment {
    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Cached in onCreate; this is the manager that owns the subpage back stack, not the child
     * manager that holds the header.
     */
    private FragmentManager mFragmentManager;
    private SimpleHeaderFragment mSimpleHeaderFragment;

    public static SettingsFragment newInstance() {
        SettingsFragment f = new SettingsFragment();

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DebugLog.d("onActivityCreated");
        // Recomputed on each view creation so a new header matches the current stack; for example,
        // with the languages page open the count is 1, so the drawer icon is off and the back
        // button is on.
        boolean isSubpageShown = mFragmentManager.getBackStackEntryCount() > 0;
        mSimpleHeaderFragment = SimpleHeaderFragment.newInstance(!isSubpageShown, isSubpageShown,
                R.drawable.ico_infos_black);

        // The header is replaced on every view creation, including after a restore, and lives in
        // the child manager.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.simple_header_container, mSimpleHeaderFragment, SimpleHeaderFragment.TAG)
                .commit();

        // On a restore the fragment manager brings back whichever page was showing, so the menu is
        // added only the first time.
        if (savedInstanceState == null) {
            SettingsMenuFragment settingsMenuFragment = SettingsMenuFragment.newInstance();
            mFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, settingsMenuFragment, SettingsMenuFragment.TAG)
                    .commit();
        }
        mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsHelper.sendScreenViewHit(getActivity(),
                getString(R.string.analytics_screen_name_settings));
    }

    public void onBackButtonClick() {
        // Removes the top subpage; the back-stack listener then updates the header.
        mFragmentManager.popBackStack();
    }

    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    // A count of 0 means the menu is showing, so the drawer icon is shown; any
                    // other count shows the back button. The null checks guard against the header
                    // not being created yet.
                    int backStackCount = mFragmentManager.getBackStackEntryCount();
                    if (backStackCount == 0) {
                        if (mSimpleHeaderFragment != null) {
                            mSimpleHeaderFragment.setDrawerIconVisible();
                        }
                    } else {
                        if (mSimpleHeaderFragment != null) {
                            mSimpleHeaderFragment.setBackButtonVisible();
                        }
                    }
                }
            };
}
