/*
 * Runs the forgotten-password dialog, which collects an email address and asks the server for a
 * new password. Confirm, or Enter on the email field, validates the field locally and then
 * restarts an AskNewPasswordLoader that reads the email when it is created. When the load
 * finishes, the progress indicator is hidden and the first server error is mapped to a message. On
 * success an InformationDialogFragment is shown, and closing it also closes this dialog through
 * mOnDismissInfoDialog.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.gardanor.twistsecret.loader.AskNewPasswordLoader;
import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class ForgotPasswordDialogFragment extends BaseDialogFragment {

    public static final String TAG = "ForgotPasswordDialogFragment";

    /**
     * Request code handed to the information dialog; mOnDismissInfoDialog ignores it and dismisses
     * either way.
     */
    private static final int REQUEST_INFO_SUCCESS_SENT_PASSWORD = 0;

    /**
     * Scoped to this fragment's own LoaderManager, so the same number can be used in other
     * fragments.
     */
    private static final int ASK_NEW_PASSWORD_LOADER_ID = 0;

    private ViewHolder mViewHolder;

    public static ForgotPasswordDialogFragment newInstance() {
        ForgotPasswordDialogFragment dialog = new ForgotPasswordDialogFragment();
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here because a window feature must be requested before content
        // is added, and the dialog's content arrives later from onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password_dialog_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.email = (EditText) view.findViewById(R.id.forgot_password_mail);
        mViewHolder.cancel = view.findViewById(R.id.no);
        mViewHolder.confirm = view.findViewById(R.id.yes);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here rather than in onCreateView, once the views held by
        // mViewHolder exist.
        mViewHolder.cancel.setOnClickListener(onCancelClick);

        mViewHolder.confirm.setOnClickListener(onConfirmClick);

        mViewHolder.email.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Null and key-down events are ignored, so Enter acts once, on release. Returning
                // false in every case lets the EditText still handle the key itself.
                if (event == null || (event.getAction() == KeyEvent.ACTION_DOWN)) return false;

                switch (keyCode) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        mViewHolder.confirm.performClick();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    private View.OnClickListener onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener onConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent when validation fails; the field already shows its error.
            if (checkData()) {
                showProgress();
                // restartLoader discards any earlier loader with this ID and calls onCreateLoader
                // again, so each confirm sends the email as it is now.
                getLoaderManager().restartLoader(ASK_NEW_PASSWORD_LOADER_ID, null, mAskNewPasswordLoaderCallbacks);
            }
        }
    };

    private LoaderManager.LoaderCallbacks<Void> mAskNewPasswordLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            // The email is passed untrimmed, although checkData tested its trimmed form.
            return new AskNewPasswordLoader(getActivity(), mViewHolder.email.getText().toString());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            // The loader is cast to AbstractErrorHandlingLoader, so it must extend that class for
            // this callback to work.
            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (hasErrors) {
                // Only the first error's code picks a specific message: NOT_FOUND maps to an
                // unknown user and PASSWORDLESS_ACCOUNT to an account linked with social media.
                // Any other code shows the error itself.
                if (errors != null && !errors.isEmpty() && errors.get(0).getCode() != null) {
                    WSError error = errors.get(0);
                    switch (error.getCode()) {
                        case NOT_FOUND:
                            showError(R.string.login_recovery_password_error_no_user);
                            break;
                        case PASSWORDLESS_ACCOUNT:
                            showError(R.string.login_error_account_already_link_with_social_media);
                            break;
                        default:
                            showError(error);
                    }
                } else {
                    // Reached when errors were flagged but the list is null, empty, or its first
                    // entry has no code; the whole list goes to showError as it is.
                    showError(errors);
                }
            } else {
                // The information dialog is shown in a posted Runnable, outside onLoadFinished,
                // because the support FragmentManager refuses fragment transactions inside that
                // callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        InformationDialogFragment.newInstance(
                                mOnDismissInfoDialog,
                                getString(R.string.login_password_forgot_explain),
                                REQUEST_INFO_SUCCESS_SENT_PASSWORD)
                                .show(getFragmentManager(), InformationDialogFragment.TAG);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * Closing the success dialog also dismisses this one, so the user returns straight to the
     * screen below.
     */
    InformationDialogFragment.OnDismissListener mOnDismissInfoDialog = new InformationDialogFragment.OnDismissListener() {
        @Override
        public void onDismiss(int requestCode) {
            dismiss();
        }
    };

    /**
     * Returns false and sets an error on the field when the email is blank after trimming; "  "
     * therefore fails with the two error strings joined by a space. The email's format is not
     * checked.
     */
    private boolean checkData() {
        boolean isValid = true;

        final String mail = mViewHolder.email.getText().toString().trim();
        if (mail.length() == 0) {
            mViewHolder.email.setError(getString(R.string.error_key_email)
                    + " " + getString(R.string.error_kind_missing_field));
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The holder is valid only between onCreateView and onDestroyView; this releases the view
        // references when the view is torn down.
        mViewHolder = null;
    }

    private static class ViewHolder {
        EditText email;
        View cancel;
        View confirm;
    }

}
