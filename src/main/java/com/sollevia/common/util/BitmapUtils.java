package com.sollevia.common.util;

import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * The largest power of two that, dividing both sides, fits the picture inside the requested
     * box: 2400x1800 in 600x600 gives 4 (600x450). 1 when the bounds are unknown or already fit.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
