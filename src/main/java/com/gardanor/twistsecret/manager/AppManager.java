/*
 * Holds device facts read once at startup: tablet and debug flags from boolean resources, a screen
 * density looked up from a string resource code, and the language matching the default locale. The
 * getters only return what init stored, so before init they give false and null.
 */
package com.gardanor.twistsecret.manager;

import android.content.Context;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.model.Language;
import com.gardanor.twistsecret.model.ScreenDensity;

import java.util.Locale;

public class AppManager {

    private static AppManager ourInstance = new AppManager();

    public static AppManager getInstance() {
        return ourInstance;
    }

    private boolean mIsTablet;
    private boolean mIsDebug;
    private ScreenDensity mScreenDensity;
    private Language mDeviceLanguage;

    private AppManager() {
    }

    /**
     * The language comes from the locale at the time of this call; later locale changes are not
     * picked up until init runs again.
     */
    public void init(Context context) {
        mIsTablet = context.getResources().getBoolean(R.bool.is_tablet);
        mIsDebug = context.getResources().getBoolean(R.bool.is_debug);
        mScreenDensity = ScreenDensity.findScreenDensityByCode(context.getString(R.string.screen_density));
        mDeviceLanguage = Language.findLanguageByCode(Locale.getDefault().getLanguage());
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public ScreenDensity getScreenDensity() {
        return mScreenDensity;
    }

    public Language getDeviceLanguage() {
        return mDeviceLanguage;
    }
}
