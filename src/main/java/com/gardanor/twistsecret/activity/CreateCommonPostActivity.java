/*
 * Opens the screen for writing a common post: startActivity launches this activity with no extras,
 * and onCreate places one CreateCommonPostFragment in the container layout.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.CreateCommonPostFragment;

public class CreateCommonPostActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CreateCommonPostActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        // Runs only on a first creation; after recreation the fragment manager restores the
        // fragment already there, and replacing it would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CreateCommonPostFragment())
                    .commit();
        }
    }
}
