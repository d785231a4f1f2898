/*
 * Shows an error message in a titled alert with a single OK button; the text is stored as an
 * argument at creation and read back in onCreate.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.application.MyTwistApplication;

public class ErrorDialogFragment extends BaseDialogFragment {

	public static final String TAG = ErrorDialogFragment.class.getSimpleName();

	private static final String ARG_ERROR = "ARG_ERROR";

	private String mError;

	/**
	 * The resource id is resolved to a string now, so the arguments hold plain text either way.
	 */
	public static ErrorDialogFragment newInstance(int error) {
		ErrorDialogFragment f = new ErrorDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARG_ERROR, MyTwistApplication.getContext().getString(error));
		f.setArguments(args);

		return f;
	}

	public static ErrorDialogFragment newInstance(String error) {
		ErrorDialogFragment f = new ErrorDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARG_ERROR, error);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mError = getArguments().getString(ARG_ERROR);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error);
		builder.setMessage(mError);
		// No listener is needed: an alert button closes the dialog on its own.
		builder.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}
}
