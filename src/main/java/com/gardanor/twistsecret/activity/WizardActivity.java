/*
 * Shows the onboarding: startActivity opens it without extras, and onCreate adds one
 * WizardFragment to the container layout.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.WizardFragment;

/**
 * The onboarding pages, shown after the first sign-in.
 */
public class WizardActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WizardActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        // On recreation the fragment manager has already restored the fragment, so none is added
        // again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new WizardFragment())
                    .commit();
        }
    }
}
