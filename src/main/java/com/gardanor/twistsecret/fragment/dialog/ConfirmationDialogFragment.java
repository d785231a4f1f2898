/*
 * Asks a yes or no question and reports the answer to the target fragment through
 * OnConfirmListener, passing back the caller's request code and optional Bundle unchanged so one
 * fragment can tell several confirmations apart. The message, code and Bundle are stored as
 * arguments at creation, read in onCreate, shown once the view exists, and each button reports and
 * then dismisses.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.application.MyTwistApplication;

public class ConfirmationDialogFragment extends BaseDialogFragment {

	public static final String TAG = ConfirmationDialogFragment.class.getSimpleName();

	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
	private static final String ARG_BUNDLE = "ARG_BUNDLE";

	/**
	 * confirmed is true for yes and false for no; bundle is whatever the caller passed, possibly
	 * null.
	 */
	public interface OnConfirmListener {
		void onConfirm(int requestCode, boolean confirmed, Bundle bundle);
	}

	private String mMessage;
	private ViewHolder mViewHolder;
	private int mRequestCode;
	private Bundle mBundle;

	/**
	 * Everything goes into the arguments so it survives recreation; the generic bound makes the
	 * later cast of getTargetFragment hold.
	 */
	public static <T extends Fragment & OnConfirmListener> ConfirmationDialogFragment newInstance(
			T targetFragment, String message, int requestCode, Bundle bundle) {
		ConfirmationDialogFragment f = new ConfirmationDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_REQUEST_CODE, requestCode);
		args.putBundle(ARG_BUNDLE, bundle);
		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);
		return f;
	}
	
	/**
	 * The resource id is resolved to text now through the application context, so the stored
	 * message is fixed at creation.
	 */
	public static <T extends Fragment & OnConfirmListener> ConfirmationDialogFragment newInstance(
			T targetFragment, int message, int requestCode, Bundle bundle) {
		return newInstance(targetFragment, MyTwistApplication.getContext().getString(message), requestCode, bundle);
	}
	
	public static <T extends Fragment & OnConfirmListener> ConfirmationDialogFragment newInstance(
			T targetFragment, int message, int requestCode) {
		return newInstance(targetFragment, MyTwistApplication.getContext().getString(message), requestCode, null);
	}

	public static <T extends Fragment & OnConfirmListener> ConfirmationDialogFragment newInstance(
			T targetFragment, String message, int requestCode) {
		return newInstance(targetFragment, message, requestCode, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMessage = getArguments().getString(ARG_MESSAGE);
		mRequestCode = getArguments().getInt(ARG_REQUEST_CODE);
		// Null when one of the overloads without a Bundle was used.
		mBundle = getArguments().getBundle(ARG_BUNDLE);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.confirmation_dialog_fragment,
				container, false);

		mViewHolder = new ViewHolder();
		mViewHolder.message = (TextView) v.findViewById(R.id.message);
		mViewHolder.yes = v.findViewById(R.id.yes);
		mViewHolder.no = v.findViewById(R.id.no);

		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the holder's views exist.
		mViewHolder.message.setText(mMessage);

		mViewHolder.yes.setOnClickListener(mOnChooseYesClick);
		mViewHolder.no.setOnClickListener(mOnChooseNoClick);
	}

	private View.OnClickListener mOnChooseYesClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The target set in newInstance is reported to first, then the dialog closes.
			OnConfirmListener listener = (OnConfirmListener) getTargetFragment();
			listener.onConfirm(mRequestCode, true, mBundle);

			dismiss();
		}
	};

	private View.OnClickListener mOnChooseNoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OnConfirmListener listener = (OnConfirmListener) getTargetFragment();
			listener.onConfirm(mRequestCode, false, mBundle);

			dismiss();
		}
	};

	/**
	 * Drops view references so the destroyed view tree isn't retained.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mViewHolder = null;
	}

	private static class ViewHolder {
		TextView message;
		View yes;
		View no;
	}
}
