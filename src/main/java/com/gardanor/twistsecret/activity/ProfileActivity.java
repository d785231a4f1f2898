/*
 * Hosts a member's profile screen. startActivity logs a selection event through AnalyticsHelper,
 * then launches this activity with the user id as an extra. onCreate passes that id to a tablet or
 * phone profile fragment inside the shared container layout. The one-argument overload launches
 * with a null id.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.ProfileFragment;
import com.gardanor.twistsecret.fragment.TabletProfileFragment;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.manager.AppManager;

public class ProfileActivity extends BaseActivity {

    /**
     * Intent extra key written by startActivity and read back in onCreate, so both sides must use
     * this same string.
     */
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";

    // ============================================================================================
    // PUBLIC METHODS
    // ============================================================================================

    public static void startActivity(Context pContext, String pUserId) {
        // The analytics event is sent before the intent is built, so every launch through this
        // method records it, including a null id from the one-argument overload.
        AnalyticsHelper.sendEvent(pContext, "ViewMember", "Selection", pUserId);
        Intent i = new Intent(pContext, ProfileActivity.class);
        i.putExtra(EXTRA_USER_ID, pUserId);
        pContext.startActivity(i);
    }

    public static void startActivity(Context pContext) {
        // Delegates with a null id, which onCreate then hands unchanged to the fragment's
        // newInstance.
        startActivity(pContext, null);
    }

    // ============================================================================================
    // OVERRIDE
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // default layout
        setContentView(R.layout.container);

        // Only on first creation: after a restore the fragment manager re-adds the existing
        // fragment, and replacing it here would create a second instance and drop its state.
        if (savedInstanceState == null) {
            String id = getIntent().getStringExtra(EXTRA_USER_ID);
            // The layout choice comes from AppManager's isTablet flag, not from resources, and
            // both branches fill the same R.id.container.
            if (AppManager.getInstance().isTablet()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TabletProfileFragment.newInstance(id))
                        .commit();

            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, ProfileFragment.newInstance(id))
                        .commit();
            }

        }
    }

}
