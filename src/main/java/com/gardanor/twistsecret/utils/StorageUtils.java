package com.gardanor.twistsecret.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    private static final String INDIVIDUAL_DIR_NAME = "images";

    /**
     * A folder of its own inside the app's cache directory, made when missing.
     */
    public static File getIndividualCacheDirectory(Context context) {
        File cacheDir = new File(context.getCacheDir(), INDIVIDUAL_DIR_NAME);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }
}
