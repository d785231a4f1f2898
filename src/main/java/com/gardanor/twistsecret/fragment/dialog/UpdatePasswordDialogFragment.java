/*
 * Runs the change-password dialog: it collects the current password and the new one twice, and
 * reports cancel to a target fragment. Confirm, or Enter on the confirmation field, runs
 * checkData. If that passes, the dialog restarts an UpdatePasswordLoader built from the field
 * values as they are at that moment. When the load finishes, the progress indicator is hidden and
 * the loader is destroyed. Then either an error is shown on the old-password field or an
 * information dialog is shown; closing that dialog also dismisses this one.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.UpdatePasswordLoader;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.UpdatePasswordRequest;
import com.gardanor.twistsecret.utils.DebugLog;

import java.util.List;

public class UpdatePasswordDialogFragment extends BaseDialogFragment {

    public static final String TAG = "UpdatePasswordDialogFragment";

    /**
     * Loader ID local to this fragment's LoaderManager.
     */
    private static final int UPDATE_PASSWORD_LOADER_ID = 0;

    /**
     * Passed to the information dialog; mOnDismissInfoDialog does not read it.
     */
    private static final int REQUEST_INFO_SUCCESS_UPDATE_PASSWORD = 0;

    private ViewHolder mViewHolder;

    public interface OnConfirmChoiceListener {
        public void onConfirmUpdatePassword(boolean isSuccess);
    }

    /**
     * The generic bound makes callers pass a Fragment that also implements
     * OnConfirmChoiceListener. It is stored as the target fragment with request code 0, and the
     * cancel handler later casts it back to the listener.
     */
    public static <T extends Fragment & OnConfirmChoiceListener> UpdatePasswordDialogFragment newInstance(T target) {
        UpdatePasswordDialogFragment dialog = new UpdatePasswordDialogFragment();
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Done in onCreateDialog, before onCreateView supplies the content, because window
        // features cannot be requested after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_password_dialog_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.oldPassword = (EditText) view.findViewById(R.id.old_password);
        mViewHolder.newPassword = (EditText) view.findViewById(R.id.new_password);
        mViewHolder.newPasswordConfirm = (EditText) view.findViewById(R.id.new_password_confirm);
        mViewHolder.passwordUpdateCancel = view.findViewById(R.id.no);
        mViewHolder.passwordUpdateConfirm = view.findViewById(R.id.yes);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Click and key listeners are wired here, after onCreateView has filled mViewHolder.
        mViewHolder.passwordUpdateCancel.setOnClickListener(passwordUpdateCancelClick);

        mViewHolder.passwordUpdateConfirm.setOnClickListener(passwordUpdateConfirmClick);

        mViewHolder.newPasswordConfirm.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Skips null and key-down events so Enter triggers confirm only on release.
                // Returning false leaves the key to the EditText's normal handling as well.
                if (event == null || (event.getAction() == KeyEvent.ACTION_DOWN)) return false;
                switch (keyCode) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        mViewHolder.passwordUpdateConfirm.performClick();
                        break;


                    default:
                        break;
                }
                return false;
            }
        });
    }

    private View.OnClickListener passwordUpdateCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((OnConfirmChoiceListener) getTargetFragment()).onConfirmUpdatePassword(false);
            dismiss();
        }
    };

    private View.OnClickListener passwordUpdateConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Failed validation leaves the dialog open with field errors set and sends nothing.
            if (!checkData()) {
                return;
            }
            showProgress();
            // restartLoader replaces any loader under this ID and calls onCreateLoader again, so
            // each press sends the current field values.
            getLoaderManager().restartLoader(UPDATE_PASSWORD_LOADER_ID, null, mUpdatePasswordLoaderCallbacks);
        }
    };

    private LoaderManager.LoaderCallbacks<Void> mUpdatePasswordLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            // The raw, untrimmed texts are sent. The confirmation field is not sent, because
            // checkData has already compared it with the new password.
            UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest()
                    .setCurrentPassword(mViewHolder.oldPassword.getText().toString())
                    .setNewPassword(mViewHolder.newPassword.getText().toString());

            return new UpdatePasswordLoader(getActivity(), updatePasswordRequest);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            // Destroying the finished loader means its result is not kept, and a later confirm
            // starts from a new loader.
            getLoaderManager().destroyLoader(UPDATE_PASSWORD_LOADER_ID);
            final List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            // Every error, whatever its code, is shown as an incorrect current password; the full
            // list goes only to DebugLog.
            if (errors != null && !errors.isEmpty()) {
                DebugLog.e(errors.toString());
                mViewHolder.oldPassword.setError(getString(R.string.password_edit_error_incorrect_password));
            } else {
                // The information dialog is shown from posted Runnables so that the fragment
                // transaction runs after onLoadFinished returns, since the support FragmentManager
                // rejects transactions inside that callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                InformationDialogFragment.newInstance(
                                        mOnDismissInfoDialog,
                                        getString(R.string.profile_password_updated),
                                        REQUEST_INFO_SUCCESS_UPDATE_PASSWORD)
                                        .show(getFragmentManager(), InformationDialogFragment.TAG);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * Dismisses this dialog once the user acknowledges the success message.
     */
    InformationDialogFragment.OnDismissListener mOnDismissInfoDialog = new InformationDialogFragment.OnDismissListener() {
        @Override
        public void onDismiss(int requestCode) {
            dismiss();
        }
    };

    /**
     * Returns true only if all three fields are non-empty after trimming and the two new-password
     * texts match. Every empty field gets its own error, and the match check runs only when none
     * is empty.
     */
    private boolean checkData() {
        boolean isValid = true;

        final String oldPassword = mViewHolder.oldPassword.getText().toString().trim();
        final String newPassword = mViewHolder.newPassword.getText().toString().trim();
        final String newPasswordConfirm = mViewHolder.newPasswordConfirm.getText().toString().trim();


        if (oldPassword.length() == 0) {
            isValid = false;
            mViewHolder.oldPassword.setError(getString(R.string.error_key_password)
                    + " " + getString(R.string.error_kind_missing_field));
        }
        if (newPassword.length() == 0) {
            isValid = false;
            mViewHolder.newPassword.setError(getString(R.string.error_key_password)
                    + " " + getString(R.string.error_kind_missing_field));
        }
        if (newPasswordConfirm.length() == 0) {
            isValid = false;
            mViewHolder.newPasswordConfirm.setError(getString(R.string.error_key_password)
                    + " " + getString(R.string.error_kind_missing_field));
        }

        if (isValid) {
            // The match check uses the untrimmed texts, unlike the emptiness checks above. With
            // "abc " and "abc", both fields pass the empty test but fail here, and both get the
            // mismatch error.
            if (!mViewHolder.newPassword.getText().toString()
                    .equals(mViewHolder.newPasswordConfirm.getText().toString())) {
                isValid = false;
                mViewHolder.newPassword.setError(getString(R.string.error_passwords_dont_match));
                mViewHolder.newPasswordConfirm.setError(getString(R.string.error_passwords_dont_match));

            }
        }

        return isValid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views; mViewHolder is usable only while the view exists.
        mViewHolder = null;
    }

    private static class ViewHolder {
        EditText oldPassword;
        EditText newPassword;
        EditText newPasswordConfirm;
        View passwordUpdateCancel;
        View passwordUpdateConfirm;
    }
}
