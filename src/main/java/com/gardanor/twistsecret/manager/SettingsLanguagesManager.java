/*
 * Tracks which content languages the user selected, kept as a set stored as Gson JSON in its own
 * preferences file. Every public method loads the set on first use, and every change made here is
 * written back at once with a synchronous commit. When nothing is stored yet, the set starts with
 * the device language from AppManager, which is null unless AppManager.init ran first.
 */
package com.gardanor.twistsecret.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.model.Language;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

public class SettingsLanguagesManager {

    private static final String PREFS_FILENAME = "SettingsLanguagesManager.prefs";
    private static final String SETTINGS_LANGUAGES_KEY = "SETTINGS_LANGUAGES_KEY";
    private static SettingsLanguagesManager ourInstance = new SettingsLanguagesManager();

    public static SettingsLanguagesManager getInstance() {
        return ourInstance;
    }

    private Set<Language> mSettingsLanguages;

    private SettingsLanguagesManager() {
    }

    /**
     * Adds the language if absent and removes it if present, so calling twice restores the set.
     */
    public void toggleLanguage(Language language) {
        ensureData();

        if (mSettingsLanguages.contains(language)) {
            mSettingsLanguages.remove(language);
        } else {
            mSettingsLanguages.add(language);
        }
        saveData();
    }

    public Set<Language> getSettingsLanguages() {
        ensureData();
        // Returns the live set itself, so changes made through it are not saved until another
        // method here saves.
        return mSettingsLanguages;
    }

    public boolean contains(Language language) {
        ensureData();
        return mSettingsLanguages.contains(language);
    }

    /**
     * Acts as a toggle: when the set already holds every enum value it is emptied, otherwise all
     * values are added. With three languages and one selected, a call selects all three and a
     * second call clears them.
     */
    public void allLanguagesSelected() {
        ensureData();
        if (mSettingsLanguages.size() == Language.values().length) {
            mSettingsLanguages.clear();
        } else {
            addAllLanguages();
        }

        saveData();
    }

    private void addAllLanguages() {
        for (Language language : Language.values()) {
            mSettingsLanguages.add(language);
        }
    }

    private void ensureData() {
        if (mSettingsLanguages == null) {
            restoreData();
        }
    }

    private void restoreData() {
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFS_FILENAME);
        String json = prefs.getString(SETTINGS_LANGUAGES_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            mSettingsLanguages = gson.fromJson(json, new TypeToken<Set<Language>>() {
            }.getType());
        } else {
            mSettingsLanguages = new HashSet<>();
            mSettingsLanguages.add(AppManager.getInstance().getDeviceLanguage());
        }
    }

    private void saveData() {
        SharedPreferences.Editor editor = MyTwistApplication.getSharedPreferences(PREFS_FILENAME).edit();
        Gson gson = new Gson();
        editor.putString(SETTINGS_LANGUAGES_KEY, gson.toJson(mSettingsLanguages, new TypeToken<Set<Language>>() {
        }.getType()));
        editor.commit();
    }
}
