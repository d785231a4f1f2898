/*
 * Shows TutoDetailsCommentFragment for a whole Post, passed serialized in a nested Bundle rather
 * than as an id, and forwards each Back press to that fragment before the default handling.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.TutoDetailsCommentFragment;
import com.gardanor.twistsecret.model.Post;

public class TutoDetailsCommentActivity extends BaseActivity {

    private static final String EXTRA_POST = "EXTRA_POST";

    private TutoDetailsCommentFragment mFrag;

    public static void startActivity(Context pContext, Post pPost) {
        Intent i = new Intent(pContext, TutoDetailsCommentActivity.class);
        // The Post goes into a Bundle under EXTRA_POST, and that Bundle goes into the intent under
        // the same key, so onCreate must unwrap both levels.
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_POST, pPost);
        i.putExtra(EXTRA_POST, b);
        pContext.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        if (savedInstanceState == null) {
            // Precondition: the activity was launched through startActivity, which puts the bundle
            // this line reads with getBundleExtra and then getSerializable.
            Post post = (Post)getIntent().getBundleExtra(EXTRA_POST).getSerializable(EXTRA_POST);
            mFrag = TutoDetailsCommentFragment.newInstance(post);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mFrag)
                    .commit();
        } else {
            // On restore the existing fragment is taken from the container so that mFrag is set
            // for Back handling.
            mFrag = (TutoDetailsCommentFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // Forwarded to the fragment first; super then closes the screen.
        mFrag.onBackPressed();
        super.onBackPressed();
    }

}
