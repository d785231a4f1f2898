/*
 * Shows one post on a tablet in two panes: a left pane holding either the post's picture or its
 * text with a like button, and a right pane filled by a child CommonPostDetailsFragment.
 * onActivityCreated attaches the click listeners and starts the post loader. When that loader
 * finishes without errors, it stores the post in mPost, sizes the panes, fills the views and swaps
 * the loading view for the content. Like, unlike and internal share each show progress and run
 * their own loader; on success their callbacks change mPost's counters and redraw them with
 * updateCounts. Every click handler reads mPost, so all of them rely on the post load having
 * finished first.
 */
package com.gardanor.twistsecret.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.PicturesFullScreenActivity;
import com.gardanor.twistsecret.fragment.dialog.InformationDialogFragment;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.helper.StatsHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.DeleteLikeLoader;
import com.gardanor.twistsecret.loader.PostLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.util.ShareUtils;
import com.gardanor.twistsecret.utils.DebugLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class TabletCommonPostDetailsFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the post id; onCreate reads it back.
     */
    private static final String ARG_POST_ID = "ARG_POST_ID";

    /**
     * Child indexes of the switcher ViewAnimator: the loading placeholder and the loaded content.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    /**
     * Request code given to the information dialog shown after a successful internal share.
     */
    private static final int REQUEST_INFO_SUCCESS_SHARE = 0;

    /**
     * Uses the device's default date-time style for the creation date. DateFormat is not
     * thread-safe, and here it is used only from loader callbacks on the main thread.
     */
    private final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

    private ViewHolder mViewHolder;
    /**
     * These ids must differ because all four loaders share one LoaderManager, and restartLoader
     * with an id that is already in use discards the earlier loader.
     */
    private static final int POST_DETAILS_LOADER_ID = 0;
    private static final int CREATE_POST_LIKE_LOADER_ID = 1;
    private static final int DELETE_POST_LIKE_LOADER_ID = 2;
    private static final int SHARE_LOADER_ID = 3;

    private Post mPost;
    private String mPostId;
    /**
     * Child indexes of leftPaneSwitcher: the text details with the like button, or the picture.
     */
    private static final int LEFT_PANE_VIEW_DETAILS = 0;
    private static final int LEFT_PANE_VIEW_PICTURE = 1;

    /**
     * Opens the full-screen viewer with a one-element list holding the picture URL. The picture
     * view is displayed only after setValues has found a non-null picture.
     */
    private View.OnClickListener mOnPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> path = new ArrayList<>();
            path.add(mPost.getPicture().getUrl());
            PicturesFullScreenActivity.startActivity(getActivity(), path);
        }
    };

    /**
     * The id goes into the arguments Bundle so that it survives when the system recreates the
     * fragment.
     */
    public static TabletCommonPostDetailsFragment newInstance(String postId) {
        TabletCommonPostDetailsFragment f = new TabletCommonPostDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POST_ID, postId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every loader below builds its request from this id.
        mPostId = getArguments().getString(ARG_POST_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_common_post_details_fragment, container, false);

        // Caches the view lookups once per view. onDestroyView clears it, so any call that touches
        // views, such as updateCounts, must come between onCreateView and onDestroyView.
        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.leftPaneSwitcher = (ViewAnimator) v.findViewById(R.id.left_pane_switcher);
        mViewHolder.leftPane = v.findViewById(R.id.left_pane);
        mViewHolder.rightPane = v.findViewById(R.id.right_pane);
        mViewHolder.picture = (ImageView) v.findViewById(R.id.picture);
        mViewHolder.likesCount = (TextView) v.findViewById(R.id.likes_count);
        mViewHolder.viewsCount = (TextView) v.findViewById(R.id.views_count);
        mViewHolder.commentsCount = (TextView) v.findViewById(R.id.comments_count);
        mViewHolder.sharesCount = (TextView) v.findViewById(R.id.shares_count);
        mViewHolder.date = (TextView) v.findViewById(R.id.date);
        mViewHolder.location = (TextView) v.findViewById(R.id.location);
        mViewHolder.like = (ImageButton) v.findViewById(R.id.like);
        mViewHolder.share = v.findViewById(R.id.share);
        mViewHolder.body = (TextView) v.findViewById(R.id.body);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The like, share and picture handlers all dereference mPost, which is set only when the
        // load started below succeeds.
        mViewHolder.like.setOnClickListener(mOnPostLikeClick);
        mViewHolder.share.setOnClickListener(mOnShareClick);
        mViewHolder.picture.setOnClickListener(mOnPictureClick);
        // restartLoader throws away any earlier result, so the post is fetched again each time the
        // activity is created.
        getLoaderManager().restartLoader(POST_DETAILS_LOADER_ID, null, mPostDetailsLoaderCallbacks);
    }

    /**
     * Callbacks for the main post fetch; a successful result drives the whole screen.
     */
    private LoaderManager.LoaderCallbacks<Post> mPostDetailsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Post>() {
                @Override
                public Loader<Post> onCreateLoader(int id, Bundle args) {
                    return new PostLoader(getActivity(), mPostId);
                }

                @Override
                public void onLoadFinished(Loader<Post> loader, Post post) {
                    // The loaders collect service errors instead of throwing. ErrorHelper handles
                    // fatal errors itself; when it returns false, the errors are shown here
                    // instead.
                    boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
                    List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
                    if (hasErrors) {
                        if (!ErrorHelper.checkAndHandleFatalError(getActivity(),
                                errors)) {
                            showError(errors);
                        }
                    } else {
                        mPost = post;
                        // A post with a picture gives the left pane the larger share; setWeights
                        // holds the exact numbers.
                        setWeights(post.getPicture() != null);
                        setValues();
                        // Committing a transaction inside onLoadFinished can throw once the state
                        // has been saved, and commitAllowingStateLoss avoids that exception.
                        // Replacing the pane means a reload swaps in a new child for the new post.
                        getChildFragmentManager().beginTransaction().replace(R.id.right_pane, CommonPostDetailsFragment.newInstance(post)).commitAllowingStateLoss();
                        // Only success leaves the loading view; after an error the switcher keeps
                        // its current child.
                        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Post> loader) {

                }
            };

    /**
     * Creates the like on the server; started only when the like button is not activated.
     */
    private LoaderManager.LoaderCallbacks<Void> mCreatePostLikeLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Void>() {
                @Override
                public Loader<Void> onCreateLoader(int id, Bundle args) {
                    return new CreateLikeLoader(getActivity(), mPostId);
                }

                @Override
                public void onLoadFinished(Loader<Void> loader, Void data) {
                    // Progress is dismissed before the error check, so the dialog opened by
                    // mOnPostLikeClick closes on both outcomes.
                    dismissProgress();
                    boolean hasErrors = ((AbstractErrorHandlingLoader)loader).hasErrors();
                    List<WSError> errors = ((AbstractErrorHandlingLoader)loader).getErrors();
                    if (hasErrors) {
                        if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                            showError(errors);
                        }
                    } else {
                        // Local state changes only after the server confirms. For example, 4 likes
                        // becomes 5, and the button becomes activated, which makes the next click
                        // take the delete path.
                        mViewHolder.like.setActivated(true);
                        mPost.setLiked(true);
                        mPost.setLikesCount(mPost.getLikesCount() + 1);
                        updateCounts();
                    }
                }

                @Override
                public void onLoaderReset(Loader<Void> loader) {
                }
            };

    private LoaderManager.LoaderCallbacks<Void> mDeletePostLikeLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Void>() {
                @Override
                public Loader<Void> onCreateLoader(int id, Bundle args) {
                    return new DeleteLikeLoader(getActivity(), mPostId);
                }

                @Override
                public void onLoadFinished(Loader<Void> loader, Void data) {
                    dismissProgress();
                    boolean hasErrors = ((AbstractErrorHandlingLoader)loader).hasErrors();
                    List<WSError> errors = ((AbstractErrorHandlingLoader)loader).getErrors();
                    if (hasErrors) {
                        if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                            showError(errors);
                        }
                    } else {
                        // Mirrors the create case: 5 likes becomes 4, and clearing the activated
                        // state makes the next click create a like again.
                        mViewHolder.like.setActivated(false);
                        mPost.setLiked(false);
                        mPost.setLikesCount(mPost.getLikesCount() - 1);
                        updateCounts();
                    }
                }

                @Override
                public void onLoaderReset(Loader<Void> loader) {

                }
            };

    /**
     * Records an internal share on the server; started only from the share choice dialog.
     */
    private LoaderManager.LoaderCallbacks<Void> mSharePostLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Void>() {
                @Override
                public Loader<Void> onCreateLoader(int id, Bundle args) {
                    return new SharePostLoader(getActivity(), mPostId);
                }

                @Override
                public void onLoadFinished(Loader<Void> loader, Void data) {
                    dismissProgress();
                    boolean hasErrors = ((AbstractErrorHandlingLoader)loader).hasErrors();
                    List<WSError> errors = ((AbstractErrorHandlingLoader)loader).getErrors();
                    if (hasErrors) {
                        if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                            showError(errors);
                        }
                    } else {
                        // For example, 2 shares becomes 3 once the server accepts the share.
                        mPost.setSharesCount(mPost.getSharesCount() + 1);
                        updateCounts();
                        // Showing a DialogFragment is itself a fragment transaction, so it is
                        // posted to run after onLoadFinished returns.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                InformationDialogFragment.newInstance(null,
                                        getString(R.string.post_share_success_common_post),
                                        REQUEST_INFO_SUCCESS_SHARE).show(getFragmentManager(),
                                        InformationDialogFragment.TAG);
                            }
                        });
                    }
                }

                @Override
                public void onLoaderReset(Loader<Void> loader) {

                }
            };

    /**
     * Picks the left pane's content. The like button's activated state is copied from the post
     * only in the text branch.
     */
    private void setValues() {
        if(mPost.getPicture() != null) {
            mViewHolder.leftPaneSwitcher.setDisplayedChild(LEFT_PANE_VIEW_PICTURE);
            PicassoHelper.load(mViewHolder.picture, mPost.getPicture(), false, false);
        } else {
            mViewHolder.leftPaneSwitcher.setDisplayedChild(LEFT_PANE_VIEW_DETAILS);
            mViewHolder.like.setActivated(mPost.isLiked());
            mViewHolder.body.setText(mPost.getBody());
        }
        // Counts, date and location are filled in both branches.
        updateCounts();

        // getNear supplies the location text as it is, with no formatting.
        mViewHolder.date.setText(DATE_FORMAT.format(mPost.getCreationDate()));
        mViewHolder.location.setText(mPost.getNear());
    }

    /**
     * Replaces the post but redraws only the four counters; the picture, body, date and location
     * keep their earlier values.
     */
    public void update(Post post) {
        mPost = post;
        updateCounts();
    }

    /**
     * Each counter is written as a plain decimal string, so 12 likes shows as "12".
     */
    public void updateCounts() {
        mViewHolder.likesCount.setText(String.valueOf(mPost.getLikesCount()));
        mViewHolder.viewsCount.setText(String.valueOf(mPost.getViewsCount()));
        mViewHolder.commentsCount.setText(String.valueOf(mPost.getCommentsCount()));
        mViewHolder.sharesCount.setText(String.valueOf(mPost.getSharesCount()));
    }

    /**
     * The like button's activated state, not mPost.isLiked, decides whether this click deletes or
     * creates the like.
     */
    private View.OnClickListener mOnPostLikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.d("on Like Click");
            showProgress();
            if (mViewHolder.like.isActivated()) {
                getLoaderManager().restartLoader(DELETE_POST_LIKE_LOADER_ID, null, mDeletePostLikeLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CREATE_POST_LIKE_LOADER_ID, null, mCreatePostLikeLoaderCallbacks);
            }
        }
    };

    /**
     * A post not yet shared offers a choice between an internal share and an external share. A
     * post already shared goes straight to the external share.
     */
    private View.OnClickListener mOnShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mPost.isShared()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        new String[]{getString(R.string.post_share_choice_internal),
                                getString(R.string.post_share_choice_external)});
                // Item 0 starts out checked, but only clicking an item runs an action; dismissing
                // the dialog does nothing.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Internal share runs through SharePostLoader, and the share
                                    // count changes only in its success callback.
                                    case 0:
                                        showProgress();
                                        getLoaderManager().restartLoader(
                                                SHARE_LOADER_ID, null, mSharePostLoaderCallbacks);
                                        dialog.dismiss();
                                        break;
                                    // External share sends a statistic and hands the post to
                                    // ShareUtils; the local share count stays the same.
                                    case 1:
                                        StatsHelper.sendShareStat(mPostId);
                                        ShareUtils.share(getActivity(), mPost);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                StatsHelper.sendShareStat(mPostId);
                ShareUtils.share(getActivity(), mPost);
            }
        }
    };

    /**
     * With a picture the panes split 0.6 / 0.4 left to right, and without one they split 0.4 /
     * 0.6.
     */
    private void setWeights(boolean hasPicture) {
        LinearLayout.LayoutParams leftPaneParams = (LinearLayout.LayoutParams) mViewHolder.leftPane.getLayoutParams();
        LinearLayout.LayoutParams rightPaneParams = (LinearLayout.LayoutParams) mViewHolder.rightPane.getLayoutParams();
        if(hasPicture) {
            leftPaneParams.weight = 0.6f;
            rightPaneParams.weight = 0.4f;
        } else {
            leftPaneParams.weight = 0.4f;
            rightPaneParams.weight = 0.6f;
        }
        // The changed params are set again so the views lay themselves out anew.
        mViewHolder.leftPane.setLayoutParams(leftPaneParams);
        mViewHolder.rightPane.setLayoutParams(rightPaneParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references while the fragment may outlive its view.
        mViewHolder = null;
    }

    /**
     * Broadcasts the post as it now stands, including any like or share count changes made here.
     */
    public void onBackPressed() {
        BroadcastHelper.sendUpdatePost(mPost, false);
    }

    /**
     * Plain holder for the views found in onCreateView.
     */
    private static class ViewHolder {
        ViewAnimator switcher;
        View leftPane;
        ViewAnimator leftPaneSwitcher;
        View rightPane;
        ImageView picture;
        TextView likesCount;
        TextView viewsCount;
        TextView commentsCount;
        TextView sharesCount;
        TextView date;
        TextView location;
        ImageButton like;
        View share;
        TextView body;
    }
}
