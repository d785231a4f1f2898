/*
 * Keeps one post draft in memory and mirrors it as Gson JSON under a single key in its own shared
 * preferences file. Each write commits synchronously, and reads fall back to the stored JSON
 * whenever the in-memory draft is null.
 */
package com.gardanor.twistsecret.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.google.gson.Gson;

public class DraftManager {

    private static final String PREFS_FILENAME = "Draft.prefs";
    private static final String DRAFT_KEY = "draft";
    private static DraftManager ourInstance = new DraftManager();

    private CreatePostRequest mPostRequest;

    public static DraftManager getInstance() {
        return ourInstance;
    }

    private DraftManager() {
    }

    public void setCreatePostRequest(CreatePostRequest createPostRequest) {
        mPostRequest = createPostRequest;
        saveData();
    }

    public CreatePostRequest getPostRequest() {
        // After clear the in-memory draft is null, so each call re-reads preferences; the stored
        // value then deserializes to null too, so the result stays null.
        ensureData();
        return mPostRequest;
    }

    public void clear() {
        mPostRequest = null;
        saveData();
    }

    private void ensureData() {
        if(mPostRequest == null) {
            restoreData();
        }
    }

    private void restoreData() {
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFS_FILENAME);
        String json = prefs.getString(DRAFT_KEY, null);
        if(!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            mPostRequest = gson.fromJson(json, CreatePostRequest.class);
        }
    }

    private void saveData() {
        SharedPreferences.Editor editor = MyTwistApplication.getSharedPreferences(PREFS_FILENAME).edit();
        Gson gson = new Gson();
        // A null draft is written as the JSON text null rather than removing the key.
        editor.putString(DRAFT_KEY, gson.toJson(mPostRequest, CreatePostRequest.class));
        editor.commit();
    }



}
