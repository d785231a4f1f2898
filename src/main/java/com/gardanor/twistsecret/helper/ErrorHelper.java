/*
 * Turns web-service errors into either a forced return to login or an error dialog.
 * checkAndHandleFatalError ends the session and opens LoginActivity on a token or account error,
 * and reports whether it did. The showError overloads narrow a list to its first error, an error
 * to its string resource, and a resource to the text shown in an ErrorDialogFragment.
 */
package com.gardanor.twistsecret.helper;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.LoginActivity;
import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.fragment.dialog.ErrorDialogFragment;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.utils.DebugLog;

import java.util.List;

public class ErrorHelper {

    /**
     * Cleared by the first redirect, so later OUTDATED_TOKEN errors are ignored, while
     * INVALID_TOKEN and USER_DOESNT_EXIST still redirect each time.
     */
    public static boolean sCanRedirectToLoginActivity = true;

    public static boolean checkAndHandleFatalError(Context context, List<WSError> errors) {
        if (errors != null && !errors.isEmpty()) {
            for (WSError error : errors) {
                // An outdated token only redirects while redirection is still allowed
                if ((sCanRedirectToLoginActivity && error.getCode() != null && error.getCode() == WSError.Code.OUTDATED_TOKEN)
                        || error.getCode() == WSError.Code.INVALID_TOKEN || error.getCode() == WSError.Code.USER_DOESNT_EXIST) {
                    sCanRedirectToLoginActivity = false;

                    // The session is cleared before LoginActivity starts, and the loop stops at
                    // the first matching error, so one list causes at most one redirect.
                    SessionManager.getInstance().clear();
                    LoginActivity.startActivity(context, true, true);
                    return true;
                }
            }
        }
        return false;
    }

    public static void showError(FragmentManager fragmentManager, String errorString) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(errorString);
        errorDialogFragment.show(fragmentManager, ErrorDialogFragment.TAG);
    }

    public static void showError(FragmentManager fragmentManager, List<WSError> errors) {
        DebugLog.d("showErrors : " + errors);

        if (errors == null || errors.isEmpty()) {
            showError(fragmentManager, R.string.error_commun_failed);
        } else {
            // Only the first error of the list is shown.
            ErrorHelper.showError(fragmentManager, errors.get(0));
        }
    }

    public static void showError(FragmentManager fragmentManager, WSError error) {
        // A user message of 0 means the code has no string resource, so the generic failure text
        // is used instead.
        if (error == null || error.getCode() == null || error.getCode().getUserMessage() == 0) {
            showError(fragmentManager, R.string.error_commun_failed);
        } else {
            showError(fragmentManager, error.getCode().getUserMessage());
        }
    }

    public static void showError(FragmentManager fragmentManager, @StringRes int errorString) {
        ErrorHelper.showError(fragmentManager, MyTwistApplication.getContext().getString(errorString));
    }
}
