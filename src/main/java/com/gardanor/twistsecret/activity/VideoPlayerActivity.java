/*
 * Launches video playback. startActivity stores the path as a string extra, and onCreate passes
 * that extra straight to VideoPlayerFragment.newInstance inside the container layout.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.VideoPlayerFragment;

/**
 * Plays a video from its URL or a local file path. The fragment closes it when playback ends.
 */
public class VideoPlayerActivity extends BaseActivity {

    /**
     * Private, so startActivity is the only way in this code to supply the path read below.
     */
    private static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public static void startActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        if (savedInstanceState == null) {
            // getStringExtra gives null when the intent lacks the extra, for instance when the
            // activity is started without startActivity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, VideoPlayerFragment.newInstance(getIntent().getStringExtra(EXTRA_VIDEO_PATH)))
                    .commit();
        }
    }
}
