/*
 * Opens a full-screen view of pictures. startActivity puts the path list in the intent under the
 * fragment's own KEY_PATHS key, and onCreate places a PicturesFullScreenFragment in the container
 * layout.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.PicturesFullScreenFragment;

import java.util.ArrayList;

/**
 * A post's pictures, full screen. PicturesFullScreenFragment reads their URLs from this intent.
 */
public class PicturesFullScreenActivity extends BaseActivity {

    public static void startActivity(Context context, ArrayList<String> paths) {
        Intent intent = new Intent(context, PicturesFullScreenActivity.class);
        intent.putStringArrayListExtra(PicturesFullScreenFragment.KEY_PATHS, paths);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        // Runs only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new PicturesFullScreenFragment())
                    .commit();
        }
    }
}
