/*
 * Base for the app's activities: fixes the orientation to sensor landscape on tablets and sensor
 * portrait elsewhere, and gives subclasses a Handler whose queued work is dropped in onStop.
 */
package com.gardanor.twistsecret.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.gardanor.twistsecret.manager.AppManager;

/**
 * Base activity handling orientation depending on device (to be extended)
 */
public class BaseActivity extends ActionBarActivity {

    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup correct orientation
        setRequestedOrientation(AppManager.getInstance().isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        mHandler = new Handler();
    }

    protected Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A null token removes every pending runnable and message, so work posted through
        // getHandler never runs after the activity stops.
        mHandler.removeCallbacksAndMessages(null);
    }
}
