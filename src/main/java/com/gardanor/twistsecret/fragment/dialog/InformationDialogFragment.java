/*
 * Shows a message with a single button that calls back the caller. newInstance puts the message
 * and a request code in the fragment arguments and sets the dismiss listener. onCreate reads those
 * values back and onActivityCreated binds them to the inflated views. Pressing the button passes
 * the request code to the listener, then dismisses the dialog.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gardanor.twistsecret.R;

public class InformationDialogFragment extends BaseDialogFragment {
    public static final String TAG = "InformationDialogFragment";

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

    private static final String ARG_BUNDLE = "ARG_BUNDLE";

    private String mMessage;

    private int mRequestCode;

    private ViewHolder mViewHolder;

    private OnDismissListener mOnDismissListener;

    /**
     * Lets one caller share a single listener across several information dialogs and tell them
     * apart by request code.
     */
    public interface OnDismissListener {
        public void onDismiss(int requestCode);
    }

    /**
     * The only supported way to build this dialog, because onCreate reads the arguments without a
     * null check. The listener is kept in a field, not in the arguments.
     */
    public static InformationDialogFragment newInstance(OnDismissListener listener, String message, int requestCode) {
        InformationDialogFragment dialog = new InformationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        dialog.setArguments(args);
        // The listener is not saved with the arguments, so a dialog recreated by the framework,
        // for example after a configuration change, has none.
        dialog.setOnDismissListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mMessage = args.getString(ARG_MESSAGE);
        // getInt returns 0 when no request code was stored.
        mRequestCode = args.getInt(ARG_REQUEST_CODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because window features must be set before the dialog gets its content
        // from onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.information_dialog_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.message = (TextView) view.findViewById(R.id.message);
        mViewHolder.yes = view.findViewById(R.id.yes);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mMessage, read in onCreate, is bound here once the view exists; a null message leaves
        // the text empty.
        mViewHolder.message.setText(mMessage);
        mViewHolder.yes.setOnClickListener(mOnChooseYesClick);
    }

    private View.OnClickListener mOnChooseYesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The null check covers a recreated dialog whose listener was not restored, and a
            // caller that passed null.
            if (mOnDismissListener != null) {
                // The listener runs before dismiss, so it acts while this dialog is still
                // attached.
                mOnDismissListener.onDismiss(mRequestCode);
            }
            dismiss();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so that the holder lives only as long as the view does.
        mViewHolder = null;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    private static class ViewHolder {
        TextView message;
        View yes;
    }

}
