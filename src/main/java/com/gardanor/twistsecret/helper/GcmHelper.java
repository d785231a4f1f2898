/*
 * Provides the Google Cloud Messaging registration token, reusing one kept in its own preferences
 * file while the app version is unchanged. getRegistrationToken asks getSavedRegistrationToken
 * first and registers with GCM only when that gives nothing. It then stores the new token with the
 * current version code through saveRegistrationToken.
 */
package com.gardanor.twistsecret.helper;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.utils.DebugLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmHelper {

    private final static String PREFERENCES_FILENAME = "GcmHelper.prefs";
    private final static String REGISTRATION_TOKEN_KEY = "REGISTRATION_TOKEN_KEY";
    private final static String APP_VERSION_KEY = "APP_VERSION_KEY";

    @Nullable
    public static String getRegistrationToken() {
        String registrationToken = getSavedRegistrationToken();

        if (TextUtils.isEmpty(registrationToken)) {
            // Without usable Play Services registration cannot succeed, so null is returned and
            // nothing is stored.
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyTwistApplication.getContext());
            if (playServicesStatus != ConnectionResult.SUCCESS) {
                DebugLog.e("Unable to get Registration Token : Play Services Unavailable");
                return null;
            }

            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MyTwistApplication.getContext());
                // register blocks on a network round trip, so this method must run off the main
                // thread.
                registrationToken = gcm.register(MyTwistApplication.getContext().getString(R.string.push_sender_id));
                saveRegistrationToken(registrationToken);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return registrationToken;
    }

    @Nullable
    public static String getSavedRegistrationToken() {
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFERENCES_FILENAME);
        String registrationToken = prefs.getString(REGISTRATION_TOKEN_KEY, null);
        if (!TextUtils.isEmpty(registrationToken)) {

            // Integer.MIN_VALUE as the default means a token stored without a version never
            // matches, since getAppVersion gives a real code or -1.
            int registeredVersion = prefs.getInt(APP_VERSION_KEY, Integer.MIN_VALUE);

            int currentVersion = getAppVersion();
            // A token stored at version code 12 is dropped once the app runs as 13, which makes
            // getRegistrationToken register again.
            if (registeredVersion != currentVersion) {
                registrationToken = null;
            }
        } else {
            registrationToken = null;
        }

        return registrationToken;
    }

    private static void saveRegistrationToken(String registrationToken) {
        SharedPreferences.Editor editor = MyTwistApplication.getSharedPreferences(PREFERENCES_FILENAME).edit();
        editor.putString(REGISTRATION_TOKEN_KEY, registrationToken);
        editor.putInt(APP_VERSION_KEY, getAppVersion());
        // commit writes synchronously, so the token is on disk before getRegistrationToken returns
        // it.
        editor.commit();
    }

    private static int getAppVersion() {
        // Stays -1 if the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = MyTwistApplication.getContext().getPackageManager().getPackageInfo(MyTwistApplication.getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }
}
