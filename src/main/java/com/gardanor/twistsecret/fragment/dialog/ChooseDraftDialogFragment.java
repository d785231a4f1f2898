/*
 * Asks whether to restore a saved draft or start a new one and reports the answer to the fragment
 * that opened it. newInstance registers that fragment as the target, and its type bound requires
 * the fragment to implement OnDraftChoiceListener. Each button casts the target back to that
 * interface, calls onShouldRestoreDraft and dismisses. The fragment manager keeps the target
 * reference when the dialog is recreated.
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

import com.gardanor.twistsecret.R;

public class ChooseDraftDialogFragment extends BaseDialogFragment {

    public static final String TAG = "ChooseDraftDialogFragment";
    private ViewHolder mViewHolder;

    private View.OnClickListener mOnChooseDraftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast depends on the type bound in newInstance; a target set any other way must
            // also implement the interface.
            OnDraftChoiceListener onDraftChoiceListener = (OnDraftChoiceListener) getTargetFragment();
            onDraftChoiceListener.onShouldRestoreDraft(true);
            dismiss();
        }
    };
    private View.OnClickListener mOnChooseNewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnDraftChoiceListener onDraftChoiceListener = (OnDraftChoiceListener) getTargetFragment();
            onDraftChoiceListener.onShouldRestoreDraft(false);
            dismiss();
        }
    };

    public static <T extends Fragment & ChooseDraftDialogFragment.OnDraftChoiceListener> ChooseDraftDialogFragment newInstance(
            T targetFragment) {
        ChooseDraftDialogFragment fragment = new ChooseDraftDialogFragment();
        // The answer is delivered through the listener interface, so this class never reads the
        // request code passed here.
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_newdraft_dialog_fragment, container, false);

        mViewHolder = new ViewHolder();
        // In the layout the no button means a new tutorial and the yes button means restoring the
        // draft, so no maps to new_tuto and yes maps to draft_tuto.
        mViewHolder.new_tuto = view.findViewById(R.id.no);
        mViewHolder.draft_tuto = view.findViewById(R.id.yes);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.draft_tuto.setOnClickListener(mOnChooseDraftClick);
        mViewHolder.new_tuto.setOnClickListener(mOnChooseNewClick);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    private static class ViewHolder {
        View new_tuto;
        View draft_tuto;
    }

    public interface OnDraftChoiceListener {
        void onShouldRestoreDraft(boolean restore);
    }
}
