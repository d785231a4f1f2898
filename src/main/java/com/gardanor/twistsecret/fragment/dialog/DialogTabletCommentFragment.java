/*
 * Wraps the tutorial comment screen in a dialog. The post goes in as a serializable argument, and
 * onActivityCreated builds a TutoDetailsCommentFragment from it and places it in the dialog's own
 * container through the child fragment manager. When the dialog closes, onDismiss calls that
 * child's onBackPressed before the dialog goes away.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.TutoDetailsCommentFragment;
import com.gardanor.twistsecret.model.Post;

/**
 * A tutorial's comments in a dialog, on tablets. Closing it hands the post's new counts on, as
 * Back does on the phone's comments screen.
 */
public class DialogTabletCommentFragment extends BaseDialogFragment {

    private static final String ARG_POST = "ARG_POST";

    public static DialogTabletCommentFragment newInstance(Post post) {
        DialogTabletCommentFragment dialog = new DialogTabletCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POST, post);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped after recreation, when the child fragment manager has already restored the
        // comment fragment; replacing it would lose its state.
        if (savedInstanceState == null) {
            Post post = (Post) getArguments().getSerializable(ARG_POST);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, TutoDetailsCommentFragment.newInstance(post))
                    .commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Found by the container id. It is null if the dialog is dismissed before the child
        // transaction has run, and then nothing is passed on.
        TutoDetailsCommentFragment commentFragment = (TutoDetailsCommentFragment) getChildFragmentManager().findFragmentById(R.id.container);
        if (commentFragment != null) {
            commentFragment.onBackPressed();
        }
        super.onDismiss(dialog);
    }
}
