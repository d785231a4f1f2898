/*
 * Shows one post with its comments and lets the user like the post or a comment, write a comment,
 * share the post and report a comment. Each action runs through its own loader ID in the
 * fragment's LoaderManager. Each callback destroys its loader once it has a result, so the next
 * restartLoader builds a fresh request. The first page of comments comes with the post details,
 * and later pages are appended as the list scrolls, driven by mPagination. Action handlers call
 * showProgress before starting a loader, and the matching onLoadFinished calls dismissProgress;
 * only the comment-paging loader skips both.
 */
package com.gardanor.twistsecret.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.PicturesFullScreenActivity;
import com.gardanor.twistsecret.adapter.CommentsAdapter;
import com.gardanor.twistsecret.fragment.dialog.ConfirmationDialogFragment;
import com.gardanor.twistsecret.fragment.dialog.InformationDialogFragment;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.StatsHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CommentsLoader;
import com.gardanor.twistsecret.loader.CreateCommentLoader;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.DeleteLikeLoader;
import com.gardanor.twistsecret.loader.PostLoader;
import com.gardanor.twistsecret.loader.ReportCommentLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.Report;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.CommentRequest;
import com.gardanor.twistsecret.util.AppUtils;
import com.gardanor.twistsecret.util.EndlessListOnScrollListener;
import com.gardanor.twistsecret.util.ShareUtils;
import com.gardanor.twistsecret.utils.DebugLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class TutoDetailsCommentFragment extends BaseFragment {

    public static final String TAG = "TutoDetailsCommentFragment";

    /**
     * Loader IDs live only in this fragment's LoaderManager; each operation needs its own ID so
     * that restarting one never replaces a request of another kind.
     */
    private static final int POST_DETAILS_LOADER_ID = 0;

    private static final int CREATE_COMMENT_LOADER_ID = 1;
    private static final int CREATE_COMMENT_LIKE_LOADER_ID = 2;
    private static final int DELETE_COMMENT_LIKE_LOADER_ID = 3;

    private static final int CREATE_POST_LIKE_LOADER_ID = 4;
    private static final int DELETE_POST_LIKE_LOADER_ID = 5;
    private static final int COMMENTS_LOADER_ID = 6;
    private static final int SHARE_LOADER_ID = 7;

    private static final int REPORT_COMMENT_LOADER_ID = 8;

    /**
     * Dialog request codes are a separate namespace from loader IDs, so this sharing the value 1
     * with CREATE_COMMENT_LOADER_ID is harmless.
     */
    private static final int REQUEST_CONFIRMATION_REPORT = 1;

    /**
     * Child indexes inside the ViewAnimator from the layout; their order must match the order of
     * the children there.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;

    private static final int REQUEST_INFO_SUCCESS_SHARE = 0;
    private static final int REQUEST_INFO_SUCCESS_POST = 9;

    private static final String ARG_COMMENT_ID = "ARG_COMMENT_ID";
    private static final String ARG_LIKE_OPERATION_TYPE = "ARG_LIKE_OPERATION_TYPE";
    private static final String ARG_POST = "ARG_POST";
    private static final String ARG_POST_ID = "ARG_POST_ID";

    /**
     * Uses the default date-time style of the device locale, which is resolved when the fragment
     * instance is created.
     */
    private final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

    /**
     * Taken once from the argument post and never changed, so every loader keeps addressing the
     * same post even after mPost is replaced by a reload.
     */
    private String mPostId;

    /**
     * Starts as the argument post and is replaced by each successful details load; like and share
     * results then change its counters locally without a reload.
     */
    private Post mPost;
    private CommentsAdapter mAdapter;

    private ViewHolder mViewHolder;
    /**
     * Null means only the comments embedded in the post details are shown, so the next page to
     * request is 2.
     */
    private Pagination mPagination;

    /**
     * The post travels as a Serializable argument, so the fragment can be recreated by the system;
     * onCreate depends on this argument being present.
     */
    public static TutoDetailsCommentFragment newInstance(Post post) {
        TutoDetailsCommentFragment f = new TutoDetailsCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POST, post);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment was built through newInstance, and then this
        // line throws.
        mPost = (Post) getArguments().getSerializable(ARG_POST);
        mPostId = mPost.getId();

        // The adapter lives as long as the fragment, not its view, so its listeners are bound here
        // only once.
        mAdapter = new CommentsAdapter(getActivity());
        mAdapter.setOnLikeButtonClickListener(mOnCommentLikeButtonClickListener);
        mAdapter.setOnReportClickListener(mOnReportClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.tuto_details_comments_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mViewHolder.comments = (ListView) v.findViewById(R.id.comments);
        mViewHolder.comment = (EditText) v.findViewById(R.id.comment);
        mViewHolder.createComment = v.findViewById(R.id.create_comment);
        mViewHolder.date = (TextView) v.findViewById(R.id.date);
        mViewHolder.location = (TextView) v.findViewById(R.id.location);
        mViewHolder.like = (ImageButton) v.findViewById(R.id.like);
        mViewHolder.share = v.findViewById(R.id.share);
        mViewHolder.body = (TextView) v.findViewById(R.id.body);

        // Inflated with the list as parent only for layout params, not attached. It is added
        // before setAdapter runs in onActivityCreated, because older ListView versions reject
        // footers added after an adapter.
        mViewHolder.footerProgressBar = inflater.inflate(R.layout.progress_footer, mViewHolder.comments, false);
        mViewHolder.comments.addFooterView(mViewHolder.footerProgressBar, null, false);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mViewHolder.createComment.setOnClickListener(mOnCreateCommentClick);
        enableScrollListener();
        mViewHolder.comments.setAdapter(mAdapter);
        mViewHolder.like.setOnClickListener(mOnPostLikeClick);
        mViewHolder.share.setOnClickListener(mOnShareClick);

        // The loading view stays up until the first details load succeeds.
        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        // initLoader reattaches to a details load that is still running under this ID instead of
        // starting a second one.
        getLoaderManager().initLoader(POST_DETAILS_LOADER_ID, null, mPostDetailsLoaderCallbacks);
    }

    /**
     * Fills the header from mPost and replaces the whole comment list with the first page embedded
     * in the post. Any pages appended while scrolling are therefore dropped on every reload.
     */
    private void setValues() {
        mViewHolder.date.setText(DATE_FORMAT.format(mPost.getCreationDate()));
        mViewHolder.location.setText(mPost.getNear());
        mViewHolder.like.setActivated(mPost.isLiked());

        mViewHolder.body.setText(mPost.getBody());

        mAdapter.setItems(mPost.getComments());
    }

    /**
     * Only an empty field is refused; TextUtils.isEmpty does not trim, so a comment made only of
     * spaces passes.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(mViewHolder.comment.getText().toString())) {
            return false;
        }
        return true;
    }

    private void refresh() {
        // The footer may have been removed after the last page or after a paging error, so it is
        // put back before paging starts again, once: it may still be there.
        mViewHolder.comments.removeFooterView(mViewHolder.footerProgressBar);
        mViewHolder.comments.addFooterView(mViewHolder.footerProgressBar, null, false);
        // Resetting pagination makes the next scroll request page 2 again, matching the first page
        // the reload brings back.
        mPagination = null;
        enableScrollListener();
        // restartLoader discards any details load still running, so only the newest result reaches
        // onLoadFinished.
        getLoaderManager().restartLoader(POST_DETAILS_LOADER_ID, null, mPostDetailsLoaderCallbacks);
    }

    /**
     * A new listener object is installed each time. onLoadMore ignores its page and count
     * arguments, because the page number is computed from mPagination in onCreateLoader.
     */
    private void enableScrollListener() {
        mViewHolder.comments.setOnScrollListener(new EndlessListOnScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Restarting rather than initializing replaces any page request still running with
                // a new one.
                getLoaderManager().restartLoader(COMMENTS_LOADER_ID, null, mCommentsLoaderCallbacks);
            }
        });
    }

    /**
     * Removing the listener stops page requests after the last page or a paging error, until
     * refresh installs a new one.
     */
    private void disableScrollListener() {
        mViewHolder.comments.setOnScrollListener(null);
    }

    private OnClickListener mOnPictureClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> path = new ArrayList<>();
            path.add(mPost.getPicture().getUrl());
            PicturesFullScreenActivity.startActivity(getActivity(), path);
        }
    };

    /**
     * Nothing happens for an empty field. Otherwise the text is read later, when the loader is
     * created, and the progress shown here is dismissed in the create-comment callback.
     */
    private OnClickListener mOnCreateCommentClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkData()) {
                showProgress();
                getLoaderManager().restartLoader(CREATE_COMMENT_LOADER_ID, null, mCreateCommentLoaderCallbacks);
            }
        }
    };

    /**
     * The choice between adding and removing a like follows the liked flag of the comment object
     * held by the adapter. The id travels in the loader args because the callbacks object is
     * shared by all comments.
     */
    private CommentsAdapter.OnLikeButtonClickListener mOnCommentLikeButtonClickListener = new CommentsAdapter.OnLikeButtonClickListener() {

        @Override
        public void onLikeButtonClick(final Comment comment) {
            final Bundle args = new Bundle();
            args.putString(ARG_COMMENT_ID, comment.getId());

            showProgress();

            if (comment.isLiked()) {
                getLoaderManager().restartLoader(DELETE_COMMENT_LIKE_LOADER_ID, args, mDeleteCommentLikeLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CREATE_COMMENT_LIKE_LOADER_ID, args, mCreateCommentLikeLoaderCallbacks);
            }
        }
    };

    /**
     * Reporting needs confirmation first. The bundle with the comment id is handed to the dialog
     * and comes back in onConfirm, where it becomes the loader args.
     */
    private CommentsAdapter.OnReportClickListener mOnReportClickListener = new CommentsAdapter.OnReportClickListener() {

        @Override
        public void onReportClick(final Comment comment) {
            final Bundle bundle = new Bundle();
            bundle.putString(ARG_COMMENT_ID, comment.getId());

            ConfirmationDialogFragment.newInstance(TutoDetailsCommentFragment.this, R.string.post_report_message, REQUEST_CONFIRMATION_REPORT, bundle).show(getFragmentManager(), ConfirmationDialogFragment.TAG);
        }
    };

    /**
     * A swipe starts the same reload used after posting a comment, including the reset of paging.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh();
        }
    };

    private LoaderManager.LoaderCallbacks<Post> mPostDetailsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Post>() {

        @Override
        public Loader<Post> onCreateLoader(int id, Bundle args) {
            return new PostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Post> loader, Post post) {
            // The refresh spinner stops on both success and failure.
            mViewHolder.swipeRefreshLayout.setRefreshing(false);
            // Destroying the finished loader stops a later initLoader under this ID from just
            // redelivering this cached result instead of fetching again.
            getLoaderManager().destroyLoader(POST_DETAILS_LOADER_ID);

            // The cast needs PostLoader to be an AbstractErrorHandlingLoader; otherwise it throws
            // ClassCastException.
            boolean hasErrors = ((AbstractErrorHandlingLoader<Post>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Post>) loader).getErrors();

            // On failure with a non-fatal error the error is shown. On the first load the switcher
            // stays on the loading view, and only a swipe refresh retries.
            if (!hasErrors && post != null) {
                // A post returned without errors replaces the current one, which also discards the
                // locally counted likes and shares.
                mPost = post;
                setValues();

                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            } else if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                showError(errors);
            }
        }

        @Override
        public void onLoaderReset(Loader<Post> loader) {

        }
    };

    /**
     * Progress is shown at once and dismissed in whichever like callback finishes.
     */
    private OnClickListener mOnPostLikeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.d("on Like Click");
            showProgress();

            // The button's activated state mirrors mPost.isLiked(), set in setValues and in both
            // post-like callbacks, so it decides between removing and adding.
            if (mViewHolder.like.isActivated()) {
                getLoaderManager().restartLoader(DELETE_POST_LIKE_LOADER_ID, null, mDeletePostLikeLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CREATE_POST_LIKE_LOADER_ID, null, mCreatePostLikeLoaderCallbacks);
            }
        }
    };

    private OnClickListener mOnShareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // An unshared post asks whether to share inside the app or outside it. A post already
            // marked shared skips the dialog and goes straight to external sharing.
            if (!mPost.isShared()) {

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        new String[]{
                                getString(R.string.post_share_choice_internal),
                                getString(R.string.post_share_choice_external)
                        }
                );

                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Index 0 is the internal choice and runs the share loader;
                                    // index 1 records the share statistic and opens external
                                    // sharing.
                                    case 0:
                                        showProgress();
                                        getLoaderManager().restartLoader(SHARE_LOADER_ID, null, mSharePostLoaderCallbacks);
                                        dialog.dismiss();
                                        break;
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

    private LoaderManager.LoaderCallbacks<Void> mSharePostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new SharePostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            getLoaderManager().destroyLoader(SHARE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // The share count is raised locally; the post is not reloaded.
                mPost.setSharesCount(mPost.getSharesCount() + 1);

                // Fragment transactions are not allowed inside onLoadFinished. Posting to the
                // handler shows the dialog after this callback returns.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_common_post), REQUEST_INFO_SUCCESS_SHARE).show(getFragmentManager(), InformationDialogFragment.TAG);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mCreatePostLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new CreateLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            getLoaderManager().destroyLoader(CREATE_POST_LIKE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // Button, counter and flag are all updated together so the next click and the
                // back-press broadcast see the same state. For example, 4 likes become 5 with
                // liked set to true.
                mViewHolder.like.setActivated(true);
                mPost.setLikesCount(mPost.getLikesCount() + 1);
                mPost.setLiked(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mDeletePostLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new DeleteLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            getLoaderManager().destroyLoader(DELETE_POST_LIKE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // The reverse of the add-like callback: for example, 5 likes become 4 and the
                // button is no longer activated.
                mViewHolder.like.setActivated(false);
                mPost.setLikesCount(mPost.getLikesCount() - 1);
                mPost.setLiked(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Comment> mCreateCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Comment>() {

        @Override
        public Loader<Comment> onCreateLoader(int id, Bundle args) {
            // The comment body is captured when the loader is created, so text typed while it runs
            // is not part of this request.
            final CommentRequest commentRequest = new CommentRequest().setBody(mViewHolder.comment.getText().toString());
            return new CreateCommentLoader(getActivity(), mPostId, commentRequest);
        }

        @Override
        public void onLoadFinished(Loader<Comment> loader, Comment comment) {
            dismissProgress();
            getLoaderManager().destroyLoader(CREATE_COMMENT_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Comment>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Comment>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // On success the field is cleared and the keyboard hidden. The spinner is shown by
                // hand because setRefreshing does not call onRefresh, and the reload then brings
                // the new comment into the first page.
                mViewHolder.comment.getText().clear();
                mViewHolder.swipeRefreshLayout.setRefreshing(true);
                AppUtils.hideKeyboard(mViewHolder.comment.getWindowToken());
                refresh();
            }
        }

        @Override
        public void onLoaderReset(Loader<Comment> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mCreateCommentLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        // The Void result carries no id, so the id given in onCreateLoader is kept here for
        // onLoadFinished. restartLoader replaces an earlier request, so only the latest id is
        // kept.
        private String mCommentId;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            mCommentId = args.getString(ARG_COMMENT_ID);
            return new CreateLikeLoader(getActivity(), mPostId, mCommentId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            getLoaderManager().destroyLoader(CREATE_COMMENT_LIKE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // Only the adapter's copy of the comment is updated; the post is not reloaded.
                mAdapter.setLiked(mCommentId, true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mDeleteCommentLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        // Kept for the same reason as in the add-like callbacks: the Void result does not say
        // which comment was affected.
        private String mCommentId;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            mCommentId = args.getString(ARG_COMMENT_ID);
            return new DeleteLikeLoader(getActivity(), mPostId, mCommentId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            getLoaderManager().destroyLoader(DELETE_COMMENT_LIKE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                mAdapter.setLiked(mCommentId, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<List<Comment>> mCommentsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Comment>>() {

        @Override
        public Loader<List<Comment>> onCreateLoader(int id, Bundle args) {
            // the first page of comments comes with the post details
            final int page;
            // Page 1 always comes from the post details, so paging starts at 2. Otherwise it
            // continues after the page last received: if current page is 3, page 4 is requested.
            if (mPagination == null) {
                page = 2;
            } else {
                page = mPagination.getCurrentPage() + 1;
            }

            return new CommentsLoader(getActivity(), mPostId, page);
        }

        @Override
        public void onLoadFinished(Loader<List<Comment>> loader, List<Comment> comments) {
            // Destroyed right away so the next onLoadMore gets a new loader with the page number
            // recomputed.
            getLoaderManager().destroyLoader(COMMENTS_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<List<Comment>>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Comment>>) loader).getErrors();

            // Paging has no progress dialog to dismiss and shows no error message. A non-fatal
            // error removes the footer and stops paging until a refresh; a fatal error is left to
            // ErrorHelper.
            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.comments.removeFooterView(mViewHolder.footerProgressBar);
                    disableScrollListener();
                }
            } else {
                // Pagination comes from the loader rather than the result list, and the new
                // comments are appended after those already shown.
                mPagination = ((AbstractErrorHandlingLoader<List<Comment>>) loader).getPagination();
                mAdapter.addItems(comments);

                // Once the server marks the last page, the footer goes away and scrolling stops
                // requesting more.
                if (mPagination.isLastPage()) {
                    mViewHolder.comments.removeFooterView(mViewHolder.footerProgressBar);
                    disableScrollListener();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Comment>> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Report> mReportCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Report>() {

        @Override
        public Loader<Report> onCreateLoader(int id, Bundle args) {
            // A report needs only the comment id; the post id is not sent.
            return new ReportCommentLoader(getActivity(), args.getString(ARG_COMMENT_ID));
        }

        @Override
        public void onLoadFinished(Loader<Report> loader, Report object) {
            dismissProgress();
            getLoaderManager().destroyLoader(REPORT_COMMENT_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Report>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Report>) loader).getErrors();

            // A missing report counts as a failure even when the loader reported no errors, and
            // then the error list passed on may be empty. Success shows nothing beyond dismissing
            // the progress dialog.
            if (hasErrors || object == null) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Report> loader) {

        }
    };

    /**
     * Called back by the confirmation dialog with the request code and the bundle given to it.
     * Only the report code is handled, and a declined confirmation does nothing.
     */
    @Override
    public void onConfirm(int requestCode, boolean confirm, Bundle bundle) {
        switch (requestCode) {
            case REQUEST_CONFIRMATION_REPORT:
                if (confirm) {
                    showProgress();
                    getLoaderManager().restartLoader(REPORT_COMMENT_LOADER_ID, bundle, mReportCommentLoaderCallbacks);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are built again in onCreateView, so references to the destroyed ones are
        // dropped here.
        mViewHolder = null;
    }

    /**
     * Holds view references looked up once per view creation, so callbacks can reach them without
     * searching the tree again.
     */
    private static class ViewHolder {

        public SwipeRefreshLayout swipeRefreshLayout;
        public View createComment;
        public TextView date;
        public TextView location;
        public ImageButton like;
        public View share;

        public TextView body;

        /**
         * The same footer instance is removed at the last page or on an error and re-added by
         * refresh, so it must never be replaced.
         */
        public View footerProgressBar;

        public ListView comments;

        public EditText comment;

        public ViewAnimator switcher;
    }

    /**
     * Not a framework override: the host has to call it. It broadcasts the post with its locally
     * updated like and share state so other screens can update.
     */
    public void onBackPressed() {
        if (mPost != null) {
            BroadcastHelper.sendUpdatePost(mPost, true);
        }
    }

    /**
     * Returns the current post, which is the argument post until a reload replaces it.
     */
    public Post getPost() {
        return mPost;
    }
}
