/*
 * Shows one post's details in a list whose header holds the post's picture, counters, date,
 * location, body and like and share buttons, whose rows are comments, and whose footer is a
 * progress view for loading more. The post either arrives in the arguments and is shown at once,
 * or is fetched by PostLoader using mPostId. Each user action (adding a comment, liking or
 * unliking the post or a comment, sharing, reporting a comment) restarts a loader under its own
 * ID. Its callbacks dismiss progress, pass errors to ErrorHelper and then to showError, and on
 * success update mPost, the header or the adapter in place; a new comment instead triggers a full
 * refresh. Further comment pages are requested from a scroll listener, with the page number taken
 * from mPagination, and refresh resets the pagination, the footer and the listener together. View
 * references live in mViewHolder only between onCreateView and onDestroyView.
 */
package com.gardanor.twistsecret.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.helper.StatsHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CommentsLoader;
import com.gardanor.twistsecret.loader.CreateCommentLoader;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.DeleteLikeLoader;
import com.gardanor.twistsecret.loader.PostLoader;
import com.gardanor.twistsecret.loader.ReportCommentLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.manager.AppManager;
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

/**
 * Details of a common post with its likes, shares and comments.
 *
 * @see BaseFragment
 */
public class CommonPostDetailsFragment extends BaseFragment implements ConfirmationDialogFragment.OnConfirmListener {
    /**
     * Key for the post id string. Both factories set it, and onCreate reads it into mPostId.
     */
    private static final String ARG_POST_ID = "ARG_POST_ID";

    /**
     * Key for a serialized Post, set only by newInstance(Post). When it is present,
     * onActivityCreated shows the post without starting PostLoader.
     */
    private static final String ARG_POST = "ARG_POST";

    private static final String ARG_COMMENT_ID = "ARG_COMMENT_ID";

    private static final String ARG_LIKE_OPERATION_TYPE = "ARG_LIKE_OPERATION_TYPE";

    /**
     * Loader IDs for this fragment's LoaderManager. Each action has its own ID, so restarting one
     * loader does not replace another, and the values must stay distinct.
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
     * Child indexes of the ViewAnimator switcher. VIEW_CONTENT is displayed once a post is
     * available, so these must match the order of the switcher's children in the layout.
     */
    private static final int VIEW_LOADING = 0;

    private static final int VIEW_CONTENT = 1;

    /**
     * Request codes handed to dialogs. onConfirm matches REQUEST_CONFIRMATION_REPORT to start the
     * report loader.
     */
    private static final int REQUEST_INFO_SUCCESS_SHARE = 0;

    private static final int REQUEST_CONFIRMATION_REPORT = 1;

    private static final int REQUEST_INFO_SUCCESS_POST = 9;

    /**
     * Date-time format for the post's creation date in the default locale style. It is used only
     * from setValues.
     */
    private final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

    /**
     * Set in onCreateView and cleared in onDestroyView. Every listener and loader callback here
     * reaches the views through it.
     */
    private ViewHolder mViewHolder;

    /**
     * Id passed to every loader. It comes from the arguments, so it is known even while mPost is
     * still null.
     */
    private String mPostId;

    /**
     * Post shown in the header, taken from the arguments or from the last PostLoader result. Like
     * and share callbacks change its counts in place, and onBackPressed broadcasts it.
     */
    private Post mPost;

    private CommentsAdapter mAdapter;

    /**
     * Pagination of the last extra comment page. Null means no extra page has been loaded since
     * creation or the last refresh, and onCreateLoader then asks for page 2.
     */
    private Pagination mPagination;

    private View.OnClickListener mOnPictureClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The single picture URL is wrapped in a list because the full-screen activity takes a
            // list of paths.
            final ArrayList<String> path = new ArrayList<>();
            path.add(mPost.getPicture().getUrl());
            PicturesFullScreenActivity.startActivity(getActivity(), path);
        }
    };

    private View.OnClickListener mOnCreateCommentClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty comment is ignored silently: no progress is shown and no request is made.
            if (checkData()) {
                showProgress();
                // restartLoader rather than initLoader, so each submit creates a fresh loader that
                // reads the current text instead of redelivering the previous result.
                getLoaderManager().restartLoader(CREATE_COMMENT_LOADER_ID, null, mCreateCommentLoaderCallbacks);
            }
        }
    };

    private View.OnClickListener mOnPostLikeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DebugLog.d("on Like Click");
            showProgress();
            // The activated state mirrors whether the post is liked. It is set in setValues and
            // after each like callback, so it decides whether this tap deletes or creates the
            // like.
            if (mViewHolder.like.isActivated()) {
                getLoaderManager().restartLoader(DELETE_POST_LIKE_LOADER_ID, null, mDeletePostLikeLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CREATE_POST_LIKE_LOADER_ID, null, mCreatePostLikeLoaderCallbacks);
            }
        }
    };

    private View.OnClickListener mOnShareClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A post not yet shared offers a choice between sharing through the service and
            // sharing externally. A post already shared goes straight to the external share.
            if (!mPost.isShared()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_list_item_1,
                        android.R.id.text1, new String[] {
                        getString(R.string.post_share_choice_internal),
                                getString(R.string.post_share_choice_external) }
                );

                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(adapter, 0,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        switch (which) {
                                            case 0:
                                                showProgress();
                                                getLoaderManager().restartLoader(
                                                        SHARE_LOADER_ID, null,
                                                        mSharePostLoaderCallbacks);
                                                dialog.dismiss();
                                                break;

                                            case 1:
                                                StatsHelper
                                                        .sendShareStat(mPostId);
                                                ShareUtils.share(getActivity(),
                                                        mPost);
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                }).show();
            } else {
                StatsHelper.sendShareStat(mPostId);
                ShareUtils.share(getActivity(), mPost);
            }
        }
    };

    private CommentsAdapter.OnLikeButtonClickListener mOnCommentLikeButtonClickListener = new CommentsAdapter.OnLikeButtonClickListener() {

        @Override
        public void onLikeButtonClick(Comment comment) {
            // The comment id travels in the loader args. The like callbacks read it in
            // onCreateLoader and keep it, so they can update that row in the adapter on success.
            Bundle bundle = new Bundle();
            bundle.putString(ARG_COMMENT_ID, comment.getId());
            showProgress();
            // The comment's own liked flag decides the direction of the toggle.
            if (comment.isLiked()) {
                getLoaderManager().restartLoader(DELETE_COMMENT_LIKE_LOADER_ID, bundle,
                        mDeleteCommentLikeLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CREATE_COMMENT_LIKE_LOADER_ID, bundle,
                        mCreateCommentLikeLoaderCallbacks);
            }
        }
    };

    private CommentsAdapter.OnReportClickListener mOnReportClickListener = new CommentsAdapter.OnReportClickListener() {

        @Override
        public void onReportClick(Comment comment) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_COMMENT_ID, comment.getId());
            // The dialog returns this bundle through onConfirm with REQUEST_CONFIRMATION_REPORT.
            // onConfirm then passes the same bundle to the report loader, which reads the comment
            // id from it.
            ConfirmationDialogFragment.newInstance(CommonPostDetailsFragment.this,
                    R.string.post_report_message, REQUEST_CONFIRMATION_REPORT, bundle).show(
                    getFragmentManager(), ConfirmationDialogFragment.class
                            .getSimpleName());
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh();
        }
    };

    private LoaderManager.LoaderCallbacks<Post> mPostDetailsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Post>() {

        @Override
        public Loader<Post> onCreateLoader(int id, Bundle args) {
            // mPostId is read when the loader is created, so a restart after refresh fetches the
            // same post again.
            return new PostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Post> loader, Post data) {
            // The swipe spinner stops whether the load succeeded or failed.
            mViewHolder.swipeRefreshLayout.setRefreshing(false);
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Post>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Post>) loader).getErrors();

            // Success needs both no errors and non-null data. Otherwise showError runs only when
            // ErrorHelper has not handled the errors as fatal.
            if (!hasErrors && data != null) {
                mPost = data;
                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                // Replacing mPost and calling setValues redraws the header and resets the adapter
                // to the post's embedded comments.
                setValues();
            } else if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                showError(errors);
            }
        }

        @Override
        public void onLoaderReset(Loader<Post> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Comment> mCreateCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Comment>() {

        @Override
        public Loader<Comment> onCreateLoader(final int id, final Bundle args) {
            // The body is read from the EditText when the loader is created, which is right after
            // the tap, because the click handler restarts the loader.
            final CommentRequest commentRequest = new CommentRequest().setBody(mViewHolder.comment.getText().toString());
            return new CreateCommentLoader(getActivity(), mPostId, commentRequest);
        }

        @Override
        public void onLoadFinished(final Loader<Comment> loader, final Comment data) {
            dismissProgress();
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Comment>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Comment>) loader).getErrors();
            // action
            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // On success the input is cleared, the spinner is shown and the keyboard is
                // hidden. The refresh then reloads the post, and the new comment appears through
                // setValues rather than being added locally.
                mViewHolder.comment.getText().clear();
                mViewHolder.swipeRefreshLayout.setRefreshing(true);
                AppUtils.hideKeyboard(mViewHolder.comment.getWindowToken());
                // reload
                refresh();
            }
        }

        @Override
        public void onLoaderReset(final Loader<Comment> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Void> mCreateCommentLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        // Comment id kept from onCreateLoader so onLoadFinished knows which adapter row to mark.
        private String mCommentId;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            // args must be non-null. This loader is only started from the comment like listener,
            // which always passes a bundle.
            mCommentId = args.getString(ARG_COMMENT_ID);
            return new CreateLikeLoader(getActivity(), mPostId, mCommentId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();
            // action
            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // The adapter row is updated locally instead of refetching the post.
                mAdapter.setLiked(mCommentId, true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Void> mDeleteCommentLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        private String mCommentId;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            mCommentId = args.getString(ARG_COMMENT_ID);
            return new DeleteLikeLoader(getActivity(), mPostId, mCommentId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();
            // action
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
    private LoaderManager.LoaderCallbacks<Void> mCreatePostLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            return new CreateLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();
            // The finished loader is destroyed so its result is not delivered to these callbacks
            // again, which would add the like a second time.
            getLoaderManager().destroyLoader(CREATE_POST_LIKE_LOADER_ID);
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();
            // action
            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // The like is applied locally, for example 4 likes become 5 and the button turns
                // activated. updateCounts then pushes the numbers to the header and, on tablets,
                // to the parent.
                mViewHolder.like.setActivated(true);
                mPost.setLikesCount(mPost.getLikesCount() + 1);
                mPost.setLiked(true);
                updateCounts();
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<Void> mDeletePostLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            return new DeleteLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();
            // Destroyed for the same reason as the create loader: a redelivered result would
            // subtract the like again.
            getLoaderManager().destroyLoader(DELETE_POST_LIKE_LOADER_ID);
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();
            // action
            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                mViewHolder.like.setActivated(false);
                // For example 5 likes become 4. The count is adjusted here rather than refetched.
                mPost.setLikesCount(mPost.getLikesCount() - 1);
                mPost.setLiked(false);
                updateCounts();
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<List<Comment>> mCommentsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Comment>>() {
        @Override
        public Loader<List<Comment>> onCreateLoader(final int id, final Bundle args) {
            // Without pagination the request starts at page 2, after the comments setValues took
            // from the post itself. Afterwards it is the next page, so current page 3 gives 4.
            int page = 2;
            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }
            return new CommentsLoader(getActivity(), mPostId, page);
        }

        @Override
        public void onLoadFinished(final Loader<List<Comment>> loader, final List<Comment> data) {
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<List<Comment>>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<List<Comment>>) loader).getErrors();
            // action
            if (hasErrors) {
                // On a non-fatal error the footer is removed and scrolling no longer requests
                // pages. refresh restores both.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.comments.removeFooterView(mViewHolder.footerProgressBar);
                    disableScrollListener();
                }
            } else {
                // The loader's pagination decides both the next page number and whether this was
                // the last page.
                mPagination = ((AbstractErrorHandlingLoader<List<Comment>>) loader).getPagination();
                mAdapter.addItems(data);
                // disable footer
                if (mPagination.isLastPage()) {
                    mViewHolder.comments.removeFooterView(mViewHolder.footerProgressBar);
                    disableScrollListener();
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<List<Comment>> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Void> mSharePostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            return new SharePostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();
            // Destroyed so a redelivered result cannot count the share twice.
            getLoaderManager().destroyLoader(SHARE_LOADER_ID);
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();
            // action
            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // Marking the post shared makes the next share tap skip the choice dialog and go
                // straight to the external share.
                mPost.setShared(true);
                mPost.setSharesCount(mPost.getSharesCount() + 1);
                updateCounts();
                // The dialog is posted to the handler because a fragment transaction cannot be
                // committed from inside onLoadFinished.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        InformationDialogFragment.newInstance(null,
                                getString(R.string.post_share_success_common_post), REQUEST_INFO_SUCCESS_SHARE).show(getFragmentManager(), InformationDialogFragment.class.getSimpleName());
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Report> mReportCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Report>() {

        @Override
        public Loader<Report> onCreateLoader(final int id, final Bundle args) {
            // The comment id comes from the bundle that onConfirm passed on from the report
            // listener.
            return new ReportCommentLoader(getActivity(), args.getString(ARG_COMMENT_ID));
        }

        @Override
        public void onLoadFinished(Loader<Report> loader, Report data) {
            dismissProgress();
            // status
            final boolean hasErrors = ((AbstractErrorHandlingLoader<Report>) loader).hasErrors();
            final List<WSError> errors = ((AbstractErrorHandlingLoader<Report>) loader).getErrors();
            // action
            if (hasErrors || data == null) {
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
     * For callers that know only the id. The post is then fetched by PostLoader in
     * onActivityCreated.
     */
    public static CommonPostDetailsFragment newInstance(final String postId) {
        final CommonPostDetailsFragment fragment = new CommonPostDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POST_ID, postId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * post must be non-null, since its id is copied into the arguments. The copy keeps mPostId set
     * for every loader, as with the other factory.
     */
    public static CommonPostDetailsFragment newInstance(final Post post) {
        final CommonPostDetailsFragment fragment = new CommonPostDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POST, post);
        args.putString(ARG_POST_ID, post.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore args
        mPostId = getArguments().getString(ARG_POST_ID);
        mPost = (Post) getArguments().getSerializable(ARG_POST);
        // initialize the adapter
        mAdapter = new CommentsAdapter(getActivity());
        mAdapter.setOnLikeButtonClickListener(mOnCommentLikeButtonClickListener);
        mAdapter.setOnReportClickListener(mOnReportClickListener);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_post_details_fragment, container, false);
        // box the view
        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mViewHolder.comments = (ListView) v.findViewById(R.id.comments);
        mViewHolder.comment = (EditText) v.findViewById(R.id.comment);
        mViewHolder.createComment = v.findViewById(R.id.create_comment);
        // The header and footer are inflated with the list as parent for their layout params but
        // are not attached, then added as non-selectable list views.
        View header = inflater.inflate(R.layout.common_post_details_header, mViewHolder.comments, false);
        mViewHolder.footerProgressBar = inflater.inflate(R.layout.progress_footer, mViewHolder.comments, false);
        mViewHolder.picture = (ImageView) header.findViewById(R.id.picture);
        mViewHolder.likesCount = (TextView) header.findViewById(R.id.likes_count);
        mViewHolder.viewsCount = (TextView) header.findViewById(R.id.views_count);
        mViewHolder.commentsCount = (TextView) header.findViewById(R.id.comments_count);
        mViewHolder.sharesCount = (TextView) header.findViewById(R.id.shares_count);
        mViewHolder.date = (TextView) header.findViewById(R.id.date);
        mViewHolder.location = (TextView) header.findViewById(R.id.location);
        mViewHolder.like = (ImageButton) header.findViewById(R.id.like);
        mViewHolder.share = header.findViewById(R.id.share);
        mViewHolder.body = (TextView) header.findViewById(R.id.body);
        mViewHolder.counts = header.findViewById(R.id.counts);
        mViewHolder.details = header.findViewById(R.id.details);
        // Header and footer views are added before setAdapter in onActivityCreated; older ListView
        // versions require headers before an adapter is set.
        mViewHolder.comments.addHeaderView(header, null, false);
        mViewHolder.comments.addFooterView(mViewHolder.footerProgressBar, null, false);
        // On phones the user-info container in this layout is made visible. On tablets setValues
        // puts that fragment into a container reached through the outer fragment manager.
        if (!AppManager.getInstance().isTablet()) {
            v.findViewById(R.id.container_common_post_user_detail_fragment_smart).setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // action
        mViewHolder.swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mViewHolder.createComment.setOnClickListener(mOnCreateCommentClick);
        mViewHolder.like.setOnClickListener(mOnPostLikeClick);
        mViewHolder.share.setOnClickListener(mOnShareClick);
        // All click listeners are attached here, after onCreateView has filled mViewHolder.
        mViewHolder.picture.setOnClickListener(mOnPictureClick);
        // endless comments loading
        enableScrollListener();
        // set adapter
        mViewHolder.comments.setAdapter(mAdapter);
        // values
        if (mPost != null) {
            // For a post passed in, the picture and counts are hidden, and the details are also
            // hidden when there is no picture. The content is shown without a request.
            mViewHolder.picture.setVisibility(View.GONE);
            mViewHolder.counts.setVisibility(View.GONE);
            if (mPost.getPicture() == null) {
                mViewHolder.details.setVisibility(View.GONE);
            }
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            setValues();
        } else {
            // initLoader reuses an existing loader across a configuration change and redelivers
            // its result instead of fetching again.
            getLoaderManager().initLoader(POST_DETAILS_LOADER_ID, null,
                    mPostDetailsLoaderCallbacks);
        }
    }

    private void setValues() {
        // The picture is loaded only on phones.
        if (!AppManager.getInstance().isTablet()) {
            // set the picture details
            PicassoHelper.load(mViewHolder.picture, mPost.getPicture(), true, true);

        }
        // set the counts
        updateCounts();
        // set the date
        mViewHolder.date.setText(DATE_FORMAT.format(mPost.getCreationDate()));
        // set the location
        mViewHolder.location.setText(mPost.getNear());
        // set the like button
        mViewHolder.like.setActivated(mPost.isLiked());
        // set the description
        mViewHolder.body.setText(mPost.getBody());
        // fill the adapter
        mAdapter.setItems(mPost.getComments());
        // details user item
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the handler because setValues can run inside onLoadFinished, where
                // fragment transactions cannot be committed. Each call replaces the previous
                // user-info fragment: in this fragment's child container on phones, or in the
                // tablet container through the outer fragment manager.
                final DetailsUserInfosFragment frag = DetailsUserInfosFragment
                        .newInstance(mPost);
                if (!AppManager.getInstance().isTablet()) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.container_common_post_user_detail_fragment_smart,
                                    frag).commit();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.container_common_post_user_detail_fragment_tablette,
                                    frag).commit();
                }
            }
        });
    }

    private boolean checkData() {
        // Only null or zero-length text is rejected, so whitespace-only comments still pass.
        return !TextUtils.isEmpty(mViewHolder.comment.getText().toString());
    }

    private void refresh() {
        // enable footer, once: it is still there when the last page was not reached
        mViewHolder.comments.removeFooterView(mViewHolder.footerProgressBar);
        mViewHolder.comments.addFooterView(mViewHolder.footerProgressBar, null, false);
        mPagination = null;
        enableScrollListener();
        getLoaderManager().restartLoader(POST_DETAILS_LOADER_ID, null, mPostDetailsLoaderCallbacks);
    }

    private void updateCounts() {
        // Every counter is rewritten from mPost. On tablets the updated post is also passed to the
        // parent fragment when that parent is a TabletCommonPostDetailsFragment.
        mViewHolder.likesCount.setText(String.valueOf(mPost.getLikesCount()));
        mViewHolder.viewsCount.setText(String.valueOf(mPost.getViewsCount()));
        mViewHolder.commentsCount.setText(String.valueOf(mPost.getCommentsCount()));
        mViewHolder.sharesCount.setText(String.valueOf(mPost.getSharesCount()));
        if (AppManager.getInstance().isTablet()) {
            final Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof TabletCommonPostDetailsFragment) {
                ((TabletCommonPostDetailsFragment) parentFragment).update(mPost);
            }
        }
    }

    private void enableScrollListener() {
        // A new listener object is installed each time. Its page argument is ignored, because the
        // page is computed from mPagination in onCreateLoader.
        mViewHolder.comments.setOnScrollListener(new EndlessListOnScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getLoaderManager().restartLoader(COMMENTS_LOADER_ID, null,
                        mCommentsLoaderCallbacks);
            }
        });
    }

    private void disableScrollListener() {
        // Clearing the listener stops all further page requests until enableScrollListener runs
        // again.
        mViewHolder.comments.setOnScrollListener(null);
    }


    @Override
    public void onConfirm(int requestCode, boolean confirm, Bundle bundle) {
        // Only the report confirmation is handled, and a cancelled dialog does nothing.
        switch (requestCode) {
            case REQUEST_CONFIRMATION_REPORT:
                if (confirm) {
                    showProgress();
                    getLoaderManager().restartLoader(REPORT_COMMENT_LOADER_ID, bundle,
                            mReportCommentLoaderCallbacks);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped so the fragment, which outlives its view, does not keep the
        // destroyed hierarchy.
        mViewHolder = null;
    }

    /**
     * Not a Fragment lifecycle method, so it runs only when called from outside. It broadcasts
     * mPost including the like and share counts changed locally.
     */
    public void onBackPressed() {
        if (mPost != null) {
            BroadcastHelper.sendUpdatePost(mPost, false);
        }
    }

    /**
     * View references looked up once in onCreateView. The counters, date, location, like, share,
     * body, picture, counts and details views live in the list header, and the rest live in the
     * fragment layout.
     */
    private static class ViewHolder {
        SwipeRefreshLayout swipeRefreshLayout;

        ViewAnimator switcher;

        ListView comments;

        EditText comment;

        View createComment;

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

        View footerProgressBar;

        View details;

        View counts;
    }
}
