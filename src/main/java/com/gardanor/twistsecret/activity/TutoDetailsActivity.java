/*
 * Shows TutoDetailsFragment for a post id passed as an intent extra, and lets that fragment see
 * each Back press before the default handling. mFrag holds the fragment, created on first launch
 * or looked up in the container after a restore, so onBackPressed can reach it.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.TutoDetailsFragment;

public class TutoDetailsActivity extends BaseActivity {

    private static final String EXTRA_POST_ID       = "EXTRA_POST_ID";
    private static final String EXTRA_UPDATE_LISTENER = "EXTRA_UPDATE_LISTENER";

    private TutoDetailsFragment mFrag;

    public static void startActivity(Context pContext, String pPostId) {
        Intent i = new Intent(pContext, TutoDetailsActivity.class);
        i.putExtra(EXTRA_POST_ID, pPostId);
        pContext.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        if (savedInstanceState == null) {
            String id = getIntent().getStringExtra(EXTRA_POST_ID);
            mFrag = TutoDetailsFragment.newInstance(id);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mFrag)
                    .commit();
        } else {
            // After recreation the fragment manager has already restored the fragment into
            // R.id.container, so it is looked up rather than created, keeping mFrag set for
            // onBackPressed.
            mFrag = (TutoDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets its callback first; super then closes the screen as usual.
        mFrag.onBackPressed();
        super.onBackPressed();
    }

}
