/*
 * Hosts a single CreateTutoFragment, added under its TAG into the container layout. startActivity
 * is the way in: it stores whether the tutorial is photo or video as a boolean extra under
 * KEY_IS_PHOTO_MODE.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.CreateTutoFragment;

/**
 * Creation of a photo or video tutorial. CreateTutoFragment reads the mode from this intent.
 */
public class CreateTutoActivity extends BaseActivity {

    private static final String KEY_IS_PHOTO_MODE = "KEY_IS_PHOTO_MODE";

    public static void startActivity(Context context, boolean isPhotoMode) {
        Intent intent = new Intent(context, CreateTutoActivity.class);
        intent.putExtra(KEY_IS_PHOTO_MODE, isPhotoMode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        // Skipped on recreation, when the fragment manager has already restored the tagged
        // fragment with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CreateTutoFragment.newInstance(), CreateTutoFragment.TAG)
                    .commit();
        }
    }
}
