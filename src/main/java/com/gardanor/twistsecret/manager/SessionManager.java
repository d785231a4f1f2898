/*
 * Holds the login session in memory, persisting it as Gson JSON in its own preferences file and
 * reloading it lazily when the field is null. A session counts as valid only when the session
 * itself says so and UserManager also holds a user. Clearing the session clears the cached user as
 * well, so the two stores change together.
 */
package com.gardanor.twistsecret.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.model.Session;
import com.google.gson.Gson;

public class SessionManager {

    private static final String PREFS_FILENAME = "SessionManager.prefs";
    private static final String SESSION_KEY = "session";

    private static SessionManager ourInstance = new SessionManager();

    public static SessionManager getInstance() {
        return ourInstance;
    }

    private Session mSession;

    private SessionManager() {
    }

    public void setSession(Session session) {
        mSession = session;
        saveData();
    }

    public Session getSession() {
        ensureData();
        return mSession;
    }

    public boolean isValid() {
        ensureData();
        // For example, a stored session with no cached user still returns false here.
        return mSession != null && mSession.isValid() && UserManager.getInstance().isValid();
    }

    public void clear() {
        mSession = null;
        // Cleared before this manager's own save, so both files are emptied by the time clear
        // returns.
        UserManager.getInstance().clear();
        saveData();
    }

    private void ensureData() {
        if(mSession == null) {
            restoreData();
        }
    }

    private void restoreData() {
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFS_FILENAME);
        String json = prefs.getString(SESSION_KEY, null);
        if(!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            mSession = gson.fromJson(json, Session.class);
        }
    }

    private void saveData() {
        SharedPreferences.Editor editor = MyTwistApplication.getSharedPreferences(PREFS_FILENAME).edit();
        Gson gson = new Gson();
        editor.putString(SESSION_KEY, gson.toJson(mSession, Session.class));
        editor.commit();
    }
}
