/*
 * Keeps one-time flags and a notification counter in a preferences file. Both flags start in their
 * first-run state, with the terms not accepted and the wizard still to be shown, and each setter
 * changes its flag once. The counter hands out increasing ids.
 */
package com.gardanor.twistsecret.helper;

import android.content.SharedPreferences;

import com.gardanor.twistsecret.application.MyTwistApplication;

public class PreferencesHelper {

    private static final String PREFERENCES_FILENAME = "preferences.prefs";

    private static final String TERMS_OF_USE_ACCEPTED = "TERMS_OF_USE_ACCEPTED";
    private static final String NOTIFICATIONS_ID = "NOTIFICATIONS_ID";
    private static final String SHOULD_SHOW_WIZARD = "SHOULD_SHOW_WIZARD";

    public static boolean areTermsOfUseAccepted(){
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFERENCES_FILENAME);
        return prefs.getBoolean(TERMS_OF_USE_ACCEPTED, false);
    }
    
    public static void setTermsOfUseAccepted() {
        SharedPreferences.Editor editor = MyTwistApplication.getSharedPreferences(PREFERENCES_FILENAME).edit();
        editor.putBoolean(TERMS_OF_USE_ACCEPTED, true);
        editor.apply();
    }

    public static int getNotificationIdAndIncrement() {
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFERENCES_FILENAME);
        // The first call returns 5 and stores 6; later calls return 6, 7 and so on.
        int id = prefs.getInt(NOTIFICATIONS_ID, 5);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NOTIFICATIONS_ID, (id + 1));
        // apply updates the in-memory value at once and writes it to disk in the background.
        editor.apply();
        return id;
    }


    public static boolean shouldShowWizard() {
        SharedPreferences prefs = MyTwistApplication.getSharedPreferences(PREFERENCES_FILENAME);

        // True until setWizardShown has run.
        return prefs.getBoolean(SHOULD_SHOW_WIZARD, true);

    }

    public static void setWizardShown() {

        SharedPreferences.Editor editor = MyTwistApplication.getSharedPreferences(PREFERENCES_FILENAME).edit();
        editor.putBoolean(SHOULD_SHOW_WIZARD, false);
        editor.apply();
    }
}
