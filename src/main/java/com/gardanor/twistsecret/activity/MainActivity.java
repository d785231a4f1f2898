/*
 * Main screen that puts MainFragment in the menu content area and reacts to push data carried in
 * the EXTRA_PUSH_CUSTOM_DATA extra: a badge push opens MainFragment on its badges tab, and a post
 * push opens TutoDetailsActivity for the pushed id. onCreate handles push data in the launch
 * intent, and onNewIntent handles it when an intent reaches the running instance.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.MainFragment;
import com.gardanor.twistsecret.model.MenuSection;
import com.gardanor.twistsecret.service.GcmIntentService;

/**
 * Activity handling the main fragment and the fragment selected in the menu
 */
public class MainActivity extends MenuActivity {

    public static Intent createIntent(Context context, @Nullable GcmIntentService.CustomData customData) {
        Intent intent = new Intent(context, MainActivity.class);

        if(customData != null) {
            intent.putExtra("EXTRA_PUSH_CUSTOM_DATA", customData);
        }

        return intent;
    }

    /**
     * With isNewTask the flags clear the current task, making MainActivity its root.
     */
    public static Intent createIntent(Context context, boolean isNewTask) {
        Intent intent = new Intent(context, MainActivity.class);

        if(isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        return intent;
    }

    public static void startActivity(Context context, boolean isNewTask) {
        Intent intent = createIntent(context, isNewTask);
        context.startActivity(intent);
    }

    public static void startActivity(Context context) {
        startActivity(context, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Read from the new intent, not from getIntent, which this method leaves unchanged.
        GcmIntentService.CustomData customData = intent.getParcelableExtra("EXTRA_PUSH_CUSTOM_DATA");

        if (customData != null) {

            if (customData.type == GcmIntentService.CustomData.Type.BADGE) {

                MainFragment mainFrag = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);

                // If MainFragment is already shown, only its tab changes; otherwise it replaces
                // the current content and the section becomes PROFILE, so a later PROFILE menu
                // click is skipped as already current.
                if (mainFrag != null) {
                    mainFrag.selectedTab(R.id.badges);
                } else {
                    setContentFragment(MainFragment.newInstance(R.id.badges), MainFragment.TAG);
                    mCurrentMenuSection = MenuSection.PROFILE;
                }
            }

            else if (customData.type == GcmIntentService.CustomData.Type.POST) {
                TutoDetailsActivity.startActivity(this, customData.id);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the menu layout, so content_container exists before
        // setContentFragment runs below.
        super.onCreate(savedInstanceState);

        //retrieve push data
        GcmIntentService.CustomData customData = getIntent().getParcelableExtra("EXTRA_PUSH_CUSTOM_DATA");

        // Skipped on recreation: the fragment manager restores the fragment, and the post screen
        // is not opened again.
        if (savedInstanceState == null) {

            MainFragment mainFrag;

            if (customData != null && customData.type == GcmIntentService.CustomData.Type.BADGE) {
                mainFrag = MainFragment.newInstance(R.id.badges);
            } else {
                mainFrag = MainFragment.newInstance();
            }

            setContentFragment(mainFrag, MainFragment.TAG);

            if (customData != null && customData.type == GcmIntentService.CustomData.Type.POST) {
                TutoDetailsActivity.startActivity(this, customData.id);
            }
        }
    }
}
