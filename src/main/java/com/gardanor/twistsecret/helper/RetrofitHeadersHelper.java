/*
 * Builds the Accept-Language header pairs that loaders pass when getting a Retrofit service. Write
 * calls send only the device language code, while read calls send the user's chosen settings
 * languages plus English. Each call returns a new list holding one pair, so callers can add their
 * own headers to it.
 */
package com.gardanor.twistsecret.helper;

import android.util.Pair;

import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.manager.SettingsLanguagesManager;
import com.gardanor.twistsecret.model.Language;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RetrofitHeadersHelper {

    public static List<Pair<String, String>> getWriteHeaders() {
        List<Pair<String, String>> additionalHeaders = new ArrayList<Pair<String, String>>();
        additionalHeaders.add(new Pair<String, String>("Accept-Language", AppManager.getInstance().getDeviceLanguage().getCode()));
        return additionalHeaders;
    }

    public static List<Pair<String, String>> getReadHeaders() {
        List<Pair<String, String>> additionalHeaders = new ArrayList<Pair<String, String>>();
        StringBuilder languages = new StringBuilder();
        // Copying into a HashSet drops duplicate languages, but its iteration order is not fixed,
        // so the codes can appear in any order in the header.
        Set<Language> settingsLanguages = new HashSet<Language>(SettingsLanguagesManager.getInstance().getSettingsLanguages());
        boolean isFirst = true;
        for (Language language : settingsLanguages) {
            if (!isFirst) {
                languages.append(",");
            } else {
                isFirst = false;
            }
            languages.append(language.getCode());
        }
        // English goes last when it was not chosen. With no settings languages the header is just
        // the English code, with no leading comma; with French chosen it reads like "fr,en".
        if (!settingsLanguages.contains(Language.ENGLISH)) {
            if (languages.length() > 0) {
                languages.append(",");
            }
            languages.append(Language.ENGLISH.getCode());
        }
        additionalHeaders.add(new Pair<String, String>("Accept-Language", languages.toString()));
        return additionalHeaders;
    }

}
