// Stand-in for Facebook sign-in through the Simple Facebook library: login signs in at once as
// this install's stand-in Facebook account, whose access token the stand-in server knows it by.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.UUID;

public class SimpleFacebook {

    private static final String PREFS_FILENAME = "SimpleFacebook.prefs";
    private static final String ACCOUNT_KEY = "account";

    private static SimpleFacebookConfiguration sConfiguration;

    private final Activity mActivity;
    private Session mSession;

    private SimpleFacebook(Activity activity) {
        mActivity = activity;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook(activity);
    }

    public void login(OnLoginListener onLoginListener) {
        if (sConfiguration == null || sConfiguration.getAppId() == null) {
            onLoginListener.onFail("No Facebook app id configured");
            return;
        }
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        String account = prefs.getString(ACCOUNT_KEY, null);
        if (account == null) {
            account = UUID.randomUUID().toString();
            prefs.edit().putString(ACCOUNT_KEY, account).commit();
        }
        mSession = new Session("facebook-account:" + sConfiguration.getAppId() + ":" + account);
        onLoginListener.onLogin();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Session getSession() {
        return mSession;
    }
}
