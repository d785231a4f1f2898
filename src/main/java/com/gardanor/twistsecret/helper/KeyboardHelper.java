package com.gardanor.twistsecret.helper;

import android.graphics.Rect;
import android.view.View;

public class KeyboardHelper {

    /**
     * A soft keyboard is taken as open when the window's visible frame is shorter than the root
     * view by more than 100dp.
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    public static boolean isKeyboardVisible(View view) {
        Rect visibleFrame = new Rect();
        view.getWindowVisibleDisplayFrame(visibleFrame);
        int hiddenHeight = view.getRootView().getHeight() - visibleFrame.height();
        return hiddenHeight > KEYBOARD_MIN_HEIGHT_DP * view.getResources().getDisplayMetrics().density;
    }
}
