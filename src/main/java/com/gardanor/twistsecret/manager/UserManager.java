/*
 * Caches the signed-in user in memory and persists it as Gson JSON in its own preferences file,
 * reading the file back whenever the field is null. The loaders store users here after server
 * calls, and SessionManager relies on isValid and clear to tie the user to the session.
 */
package com.gardanor.twistsecret.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.utils.DebugLog;
import com.google.gson.Gson;

public class UserManager {

    private static final String PREFS_FILENAME = "UserManager.prefs";
    private static final String USER_KEY = "user";
    private static UserManager ourInstance = new UserManager();

    public static UserManager getInstance() {
        return ourInstance;
    }

    private User mUser;

    private UserManager() {
    }

    public void setUser(User user) {
        mUser = user;
        saveData();
        DebugLog.d("User Refreshed");
    }

    public User getUser() {
        ensureData();
        return mUser;
    }

    public boolean isValid() {
        ensureData();
        // Valid just means a user is held in memory or stored; no field of the user is checked.
        return mUser != null;
    }

    public void clear() {
        mUser = null;
        saveData();
    }

    private void ensureData() {
        if (mUser == null) {
            restoreData();
        }
    }

    private void restoreData() {
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFS_FILENAME);
        String json = prefs.getString(USER_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            mUser = gson.fromJson(json, User.class);
        }
    }

    private void saveData() {
        SharedPreferences.Editor editor = MyTwistApplication.getSharedPreferences(PREFS_FILENAME).edit();
        Gson gson = new Gson();
        // clear goes through here too, storing the JSON text null so the next restore yields no
        // user.
        editor.putString(USER_KEY, gson.toJson(mUser, User.class));
        editor.commit();
    }
}
