/*
 * Yes/no dialog with a caller-supplied message and request code that reports the choice through
 * one of two listeners. newInstance stores the message and the code in the arguments and the
 * listeners in fields. onCreate reads the arguments back, onCreateView binds the message and two
 * buttons, and onActivityCreated fills the text and wires the clicks. Yes calls the cancel
 * listener and no calls the continue listener, each with the request code, and both then dismiss
 * the dialog.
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

public class CancelUploadTutoFragment extends BaseDialogFragment {

    public static final String TAG = "CancelUploadTuto";
    private static final String ARG_BUNDLE = "ARG_BUNDLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
    private ViewHolder mViewHolder;
    private String mMessage;
    /**
     * Handed back unchanged to whichever listener fires, letting a caller that opens several of
     * these dialogs tell their results apart.
     */
    private int mRequestCode;
    /**
     * The listeners are held only in fields, not in the arguments, so an instance recreated by the
     * system has none; the null checks then make both buttons just dismiss.
     */
    private OnChooseListener mOnCancelListener;
    private OnChooseListener mOnContinueListener;
    private View.OnClickListener mOnChooseYesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnCancelListener != null) {
                mOnCancelListener.onDismiss(mRequestCode);
            }

            // The dismiss follows the callback in either case, including when no listener is set.
            dismiss();
        }
    };
    private View.OnClickListener mOnChooseNoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnContinueListener != null) {
                mOnContinueListener.onDismiss(mRequestCode);
            }

            dismiss();
        }
    };

    public static CancelUploadTutoFragment newInstance(OnChooseListener cancelListener,
            OnChooseListener continueListener, String message, int requestCode) {
        CancelUploadTutoFragment fragment = new CancelUploadTutoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        fragment.setOnCancelListener(cancelListener);
        fragment.setOnContinueListener(continueListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMessage = getArguments().getString(ARG_MESSAGE);
        mRequestCode = getArguments().getInt(ARG_REQUEST_CODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested on the window before content is added, which is
        // why it is done here, before the layout from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drop_tuto_upload, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.message = (TextView) view.findViewById(R.id.message);
        mViewHolder.yes = view.findViewById(R.id.yes);
        mViewHolder.no = view.findViewById(R.id.no);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.message.setText(mMessage);
        mViewHolder.yes.setOnClickListener(mOnChooseYesClick);
        mViewHolder.no.setOnClickListener(mOnChooseNoClick);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    public void setOnCancelListener(OnChooseListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    public void setOnContinueListener(OnChooseListener mOnContinueListener) {
        this.mOnContinueListener = mOnContinueListener;
    }

    /**
     * Both buttons use this one interface, so which of the two instances gets called tells the
     * caller which answer was chosen.
     */
    public interface OnChooseListener {
        void onDismiss(int requestCode);
    }

    private static class ViewHolder {
        TextView message;
        View yes;
        View no;
    }
}
