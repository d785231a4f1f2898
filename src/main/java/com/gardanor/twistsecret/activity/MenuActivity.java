/*
 * Activity with a navigation drawer whose content area is filled by subclasses and by menu clicks.
 * Menu-section and close-drawer requests arrive as local broadcasts, registered only between
 * onStart and onStop. A section click swaps the content fragment unless that section is already
 * current, hides the keyboard and, on phones, closes the drawer; setContentFragment adds nothing
 * when a fragment with the same tag exists.
 */
package com.gardanor.twistsecret.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.MainFragment;
import com.gardanor.twistsecret.fragment.MembersFragment;
import com.gardanor.twistsecret.fragment.SearchFragment;
import com.gardanor.twistsecret.fragment.SettingsFragment;
import com.gardanor.twistsecret.fragment.TutorialsFragment;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.model.MenuSection;
import com.gardanor.twistsecret.util.AppUtils;

public class MenuActivity extends BaseActivity {

    private ViewHolder mViewHolder;

    private static class ViewHolder {

        DrawerLayout drawerLayout;
    }

    /**
     * Last section shown, null until first set; receiving the current section again changes
     * nothing.
     */
    protected MenuSection mCurrentMenuSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_activity);

        mViewHolder = new ViewHolder();
        mViewHolder.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    private BroadcastReceiver mOnMenuSectionClickedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            MenuSection menuSection = (MenuSection) intent.getSerializableExtra(BroadcastHelper.BROADCAST_MENU_SECTION_KEY);

            // The extra must hold a section: a null value that differs from the current one
            // reaches the switch, which throws NullPointerException on a null enum.
            if (menuSection != mCurrentMenuSection) {
                switch (menuSection) {

                    case SEARCH:
                        setContentFragment(SearchFragment.newInstance(), SearchFragment.TAG);
                        break;

                    case PROFILE:
                        // Example: right after MainActivity starts the current section is null, so
                        // a PROFILE click gets here, but setContentFragment keeps the existing
                        // MainFragment because its tag is already present.
                        setContentFragment(MainFragment.newInstance(), MainFragment.TAG);
                        break;

                    case TUTORIALS:
                        setContentFragment(TutorialsFragment.newInstance(), TutorialsFragment.TAG);
                        break;

                    case MEMBERS:
                        setContentFragment(MembersFragment.newInstance(), MembersFragment.TAG);
                        break;

                    case INFOS:
                        setContentFragment(SettingsFragment.newInstance(), SettingsFragment.TAG);
                        break;

                    // Other sections place no fragment, yet they still become current and hide the
                    // keyboard below.
                    default:
                        break;
                }

                //hide keyboard
                View focus = getCurrentFocus();
                // Hides the keyboard of whichever view has focus, since the content it belonged to
                // may just have been replaced.
                if (focus != null)
                    AppUtils.hideKeyboard(focus.getWindowToken());

                //set the current menu section
                mCurrentMenuSection = menuSection;
            }

            // On tablets the drawer is left as it is after a click.
            if (!AppManager.getInstance().isTablet()) {
                //close the drawer
                closeDrawer();
            }
        }
    };

    private BroadcastReceiver mOnCloseDrawerBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            closeDrawer();
        }
    };

    /**
     * Replaces content_container only when no fragment with this tag is present, so asking again
     * for the shown screen keeps its current instance and drops the new fragment unused.
     */
    protected void setContentFragment(Fragment fragment, String tag) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);

        if(currentFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, fragment, tag);
            ft.commit();
        }
    }

    private void closeDrawer() {
        mViewHolder.drawerLayout.closeDrawer(Gravity.START);
    }

    public void openDrawer() {
        mViewHolder.drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Uses the application context's LocalBroadcastManager, the same process-wide instance
        // that other activities get from their own context.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mOnMenuSectionClickedBroadcastReceiver, new IntentFilter(BroadcastHelper.BROADCAST_MENU_SECTION_CLICKED));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mOnCloseDrawerBroadcastReceiver, new IntentFilter(BroadcastHelper.BROADCAST_CLOSE_DRAWER));
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mOnMenuSectionClickedBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mOnCloseDrawerBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        //close drawer if opened
        if (mViewHolder.drawerLayout != null && mViewHolder.drawerLayout.isDrawerOpen(Gravity.START))
            closeDrawer();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mViewHolder = null;
    }
}
