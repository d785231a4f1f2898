/*
 * Application subclass that keeps a static reference to itself, so any code can reach the
 * application Context and private SharedPreferences files. At start-up it initialises AppManager
 * with the application context and installs the SimpleFacebook configuration.
 */
package com.gardanor.twistsecret.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.manager.AppManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

public class MyTwistApplication extends Application {

    private static MyTwistApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first in onCreate, because getContext and getSharedPreferences dereference
        // sApplication and work only after this line has run.
        sApplication = this;

        AppManager.getInstance().init(getApplicationContext());

        configureFacebook();
    }

    private void configureFacebook() {
        // Facebook login requests the email and birthday permissions, and the app id is read from
        // string resources.
        Permission[] permissions = new Permission[] {
                Permission.EMAIL,
                Permission.USER_BIRTHDAY
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setPermissions(permissions)
                .setAppId(getString(R.string.facebook_app_id))
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

    public static Context getContext() {
        return sApplication.getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences(String fileName) {
        // Each fileName maps to its own preferences file, and MODE_PRIVATE keeps it readable only
        // by this app.
        return getContext().getSharedPreferences(fileName, MODE_PRIVATE);
    }
}
