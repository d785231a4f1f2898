package com.gardanor.twistsecret.utils;

import android.util.Log;

import com.gardanor.twistsecret.manager.AppManager;

/**
 * Logs only while AppManager reports debug mode, checked on every call; the one-argument forms use
 * the shared SOLLEVIA tag.
 */
public class DebugLog {

	private static final String TAG = "SOLLEVIA";
	
	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

    public static void e(String msg) {
        e(TAG, msg);
    }

	public static void d(String tag, String msg) {
		if(AppManager.getInstance().isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if(AppManager.getInstance().isDebug()) {
			Log.i(tag, msg);
		}
	}

    public static void e(String tag, String msg) {
        if(AppManager.getInstance().isDebug()) {
            Log.e(tag, msg);
        }
    }
}
