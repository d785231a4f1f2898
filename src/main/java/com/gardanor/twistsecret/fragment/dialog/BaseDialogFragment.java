/*
 * Base dialog fragment that sends its UI work through a Handler created in onCreate: progress
 * dialogs, loader teardown and error dialogs are all posted rather than run inline. Posts run in
 * order, so a dismissProgress queued after a showProgress sees the dialog that showProgress
 * created. onStop clears the queue, so any show, dismiss, loader or error step still pending when
 * the fragment stops never runs.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.ProgressDialogFragment;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Holds the last progress dialog shown; a second showProgress replaces the reference, so a
     * later dismiss reaches only the newest one.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created without a looper argument, the Handler binds to the looper of the thread running
        // onCreate.
        mHandler = new Handler();
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void showProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialogFragment = ProgressDialogFragment.newInstance();
                mProgressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");
            }
        });
    }

    protected void dismissProgress() {
        // This is checked when run, after any showProgress posted before, so a progress dialog
        // whose show was still pending is dismissed too.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismiss();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // A null token removes every pending callback and message of this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Posted like the other helpers, so the loader is destroyed after the current message finishes
     * rather than during it.
     */
    public void destroyLoader(final int loaderId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().destroyLoader(loaderId);
            }
        });
    }

    protected void showError(String error) {
        getHandler().post(new ErrorRunnable(error));
    }

    protected void showError(int error) {
        getHandler().post(new ErrorRunnable(error));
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
        private WSError mError;
        private List<WSError> mErrors;

        public ErrorRunnable(int error) {
            mErrorResource = error;
        }

        public ErrorRunnable(WSError error) {
            mError = error;
        }

        public ErrorRunnable(String error) {
            mErrorString = error;
        }

        public ErrorRunnable(List<WSError> errors) {
            mErrors = errors;
        }

        @Override
        public void run() {
            // Sources are checked in a fixed order: a non-empty string first, then a non-zero
            // resource id, then the list, then the single error. When none is set the generic
            // failure message is shown, so new ErrorRunnable(0) leaves every field unset and ends
            // up in the last branch.
            if (!TextUtils.isEmpty(mErrorString)) {
                ErrorHelper.showError(getFragmentManager(), mErrorString);
            } else if (mErrorResource != 0) {
                ErrorHelper.showError(getFragmentManager(), mErrorResource);
            } else if (mErrors != null) {
                ErrorHelper.showError(getFragmentManager(), mErrors);
            } else if (mError != null) {
                ErrorHelper.showError(getFragmentManager(), mError);
            } else {
                ErrorHelper.showError(getFragmentManager(), R.string.error_commun_failed);
            }
        }
    }
}
