/*
 * Hides the soft keyboard for the window behind the given token, taking the input method service
 * from the application context so callers need no Context.
 */
package com.gardanor.twistsecret.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.gardanor.twistsecret.application.MyTwistApplication;

public class AppUtils {

	/**
	 * Hide the keyboard.
	 * @param windowToken the window token
	 */
	public static void hideKeyboard(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) MyTwistApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}
	
}
