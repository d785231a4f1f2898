/*
 * Shows one post's details in a single container, choosing the tablet or phone details fragment
 * from AppManager's tablet flag and giving it the post id from the launch intent. Back presses go
 * to that fragment before the default back handling runs.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.BaseFragment;
import com.gardanor.twistsecret.fragment.CommonPostDetailsFragment;
import com.gardanor.twistsecret.fragment.TabletCommonPostDetailsFragment;
import com.gardanor.twistsecret.manager.AppManager;

/**
 * Activity handling common post details
 */
public class CommonPostDetailsActivity extends BaseActivity {

    private static final String EXTRA_POST_ID = "EXTRA_POST_ID";

    public static void startActivity(Context context, String postId) {
        Intent intent = new Intent(context, CommonPostDetailsActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        context.startActivity(intent);
    }

    private BaseFragment mFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);

        // Fragments are added only on first creation; after recreation the fragment manager has
        // restored the one in the container, so it is looked up instead of being added twice.
        if (savedInstanceState == null) {

            String postId = getIntent().getStringExtra(EXTRA_POST_ID);

            if (AppManager.getInstance().isTablet()) {
                mFrag = TabletCommonPostDetailsFragment.newInstance(postId);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFrag).commit();
            }
            else {
                mFrag = CommonPostDetailsFragment.newInstance(postId);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, mFrag).commit();
            }

        } else {
            mFrag = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // The casts rely on the tablet flag still matching the fragment type created in onCreate;
        // the fragment's onBackPressed runs before super finishes the activity.
        if (AppManager.getInstance().isTablet())
            ((TabletCommonPostDetailsFragment) mFrag).onBackPressed();
        else
            ((CommonPostDetailsFragment)mFrag).onBackPressed();

        super.onBackPressed();
    }
}
