/*
 * Base for the app's fragments. It gives each one a main-thread Handler for deferred UI work, a
 * progress dialog, error display through ErrorHelper and a confirm-then-logout flow. Error,
 * dismiss and destroyLoader requests are posted to the Handler, and onStop drops every post still
 * pending. Logout runs from the confirmation dialog through onConfirm to a LogoutLoader, whose
 * result either reports errors or opens the login screen.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.LoginActivity;
import com.gardanor.twistsecret.fragment.dialog.ConfirmationDialogFragment;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.LogoutLoader;
import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class BaseFragment extends Fragment implements ConfirmationDialogFragment.OnConfirmListener {

    /**
     * Subclasses that use loaders must pick other ids, because they share this LoaderManager.
     */
    private static final int LOGOUT_LOADER_ID = 0;
    private static final int CONFIRM_LOGOUT_REQUEST_CODE = 0;

    private ProgressDialogFragment mProgressDialogFragment;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the helpers that post to it must not be called before then.
        mHandler = new Handler();
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void showProgress() {
        // Each call replaces the stored dialog; only the latest one is dismissed by
        // dismissProgress.
        mProgressDialogFragment = ProgressDialogFragment.newInstance();
        mProgressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");
    }

    protected void dismissProgress() {
        if (mProgressDialogFragment != null) {
            // Dismissal runs on a later pass of the main loop, and onStop cancels it if it is
            // still pending.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialogFragment.dismiss();
                }
            });
        }
    }

    protected void showError(String error) {
        getHandler().post(new ErrorRunnable(error));
    }

    protected void showError(int resId) {
        getHandler().post(new ErrorRunnable(resId));
    }

    protected void showError(List<WSError> errors) {
        getHandler().post(new ErrorRunnable(errors));
    }

    protected void showError(WSError error) {
        getHandler().post(new ErrorRunnable(error));
    }

    private class ErrorRunnable implements Runnable {
        private int mErrorResource = 0;
        private String mErrorString;
        private List<WSError> mErrors;
        private WSError mError;

        public ErrorRunnable(int errorResource) {
            mErrorResource = errorResource;
        }

        public ErrorRunnable(WSError error) {
            mError = error;
        }

        public ErrorRunnable(String errorString) {
            mErrorString = errorString;
        }

        public ErrorRunnable(List<WSError> errors) {
            mErrors = errors;
        }

        @Override
        public void run() {
            // Precedence runs from a non-empty string, to a non-zero resource id, to the list, to
            // the single error. When none is set, for example with ErrorRunnable(0), the generic
            // failure string is shown.
            if (!TextUtils.isEmpty(mErrorString)) {
                ErrorHelper.showError(getFragmentManager(), mErrorString);
            }
            else if (mErrorResource != 0) {
                ErrorHelper.showError(getFragmentManager(), mErrorResource);
            }
            else if (mErrors != null) {
                ErrorHelper.showError(getFragmentManager(), mErrors);
            }
            else if (mError != null) {
                ErrorHelper.showError(getFragmentManager(), mError);
            }
            else {
                ErrorHelper.showError(getFragmentManager(), R.string.error_commun_failed);
            }
        }
    }

    protected void logout() {
        ConfirmationDialogFragment.newInstance(this, R.string.logout, CONFIRM_LOGOUT_REQUEST_CODE)
                .show(getFragmentManager(), ConfirmationDialogFragment.TAG);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A null token removes every pending runnable and message on this Handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void destroyLoader(final int loaderId) {
        // Deferred, so the loader is destroyed on a later pass of the main loop and not inside the
        // caller, such as a loader callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().destroyLoader(loaderId);
            }
        });
    }

    @Override
    public void onConfirm(int requestCode, boolean confirm, Bundle extras) {
        // Other request codes, or a declined dialog, do nothing here.
        if (confirm && requestCode == CONFIRM_LOGOUT_REQUEST_CODE) {
            showProgress();
            // restartLoader replaces any earlier logout loader, so each confirmation starts a new
            // logout request.
            getLoaderManager().restartLoader(LOGOUT_LOADER_ID, null, mLogoutLoaderCallbacks);
        }
    }

    private LoaderManager.LoaderCallbacks<Void> mLogoutLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new LogoutLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (hasErrors) {
                // ErrorHelper handles the errors it treats as fatal; only the others are shown in
                // a dialog.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            }
            else {
                // A logout without errors opens the login screen.
                LoginActivity.startActivity(getActivity(), true, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };
}
