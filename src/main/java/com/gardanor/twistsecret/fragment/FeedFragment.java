/*
 * Shows one feed of posts in a paged list, switching a ViewAnimator between loading, content,
 * empty and error states, and lets the user open, like, share and report posts, open authors and
 * start new posts. onCreate reads the newInstance arguments and builds the adapter, onCreateView
 * binds the views, and onActivityCreated wires the listeners and starts the feed loader. Pages are
 * fetched by restarting the feed loader, whose onCreateLoader derives the page number from
 * mPagination. Like, share and report requests each run through their own loader, with the post id
 * carried in a Bundle. Confirmation dialogs report back through onConfirm, which routes on the
 * request code.
 */
package com.gardanor.twistsecret.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.CommonPostDetailsActivity;
import com.gardanor.twistsecret.activity.CreateCommonPostActivity;
import com.gardanor.twistsecret.activity.CreateTutoActivity;
import com.gardanor.twistsecret.activity.ProfileActivity;
import com.gardanor.twistsecret.activity.TutoDetailsActivity;
import com.gardanor.twistsecret.adapter.FeedAdapter;
import com.gardanor.twistsecret.fragment.dialog.CancelUploadTutoFragment;
import com.gardanor.twistsecret.fragment.dialog.ConfirmationDialogFragment;
import com.gardanor.twistsecret.fragment.dialog.InformationDialogFragment;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.StatsHelper;
import com.gardanor.twistsecret.helper.TextHelper;
import com.gardanor.twistsecret.interfaces.PagerFragmentState;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.DeleteLikeLoader;
import com.gardanor.twistsecret.loader.FeedLoader;
import com.gardanor.twistsecret.loader.ReportPostLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.manager.DraftManager;
import com.gardanor.twistsecret.model.Author;
import com.gardanor.twistsecret.model.FeedType;
import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.Report;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.service.UploadPostService;
import com.gardanor.twistsecret.util.EndlessRecyclerOnScrollListener;
import com.gardanor.twistsecret.util.ShareUtils;
import com.gardanor.twistsecret.utils.DebugLog;
import com.gardanor.twistsecret.utils.DividerItemDecoration;

import java.util.List;

/**
 * Implements PagerFragmentState so a pager can report visibility, and OnConfirmListener because
 * the ConfirmationDialogFragment instances built here with FeedFragment.this deliver their answers
 * to onConfirm.
 */
public class FeedFragment extends BaseFragment implements PagerFragmentState, ConfirmationDialogFragment.OnConfirmListener {

    public static final String TAG = "FeedFragment";

    /**
     * ARG_POST_ID and ARG_POST_TYPE are not fragment arguments; they are keys reused in the
     * Bundles passed to loaders and dialogs.
     */
    private static final String ARG_FEED_TYPE = "ARG_FEED_TYPE";
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_HIDE_CREATE_BUTTON = "ARG_HIDE_CREATE_BUTTON";
    private static final String ARG_POST_ID = "ARG_POST_ID";
    private static final String ARG_POST_TYPE = "ARG_POST_TYPE";

    /**
     * Request codes travel with the dialogs and come back in onConfirm, so the ones sent to
     * ConfirmationDialogFragment must differ from each other for the switch there to tell them
     * apart.
     */
    private static final int REQUEST_CONFIRMATION_REPORT = 1;
    private static final int REQUEST_INFO_SUCCESS_SHARE = 0;
    private static final int REQUEST_CANCEL_CONTINUE_UPLOAD = 2;
    private static final int REQUEST_USE_DRAFT = 3;

    /**
     * Indices passed to ViewAnimator.setDisplayedChild, so they must match the order of the
     * switcher's children in the feed_fragment layout.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_EMPTY = 2;
    private static final int VIEW_ERROR = 3;

    /**
     * Each operation has its own id because restartLoader on an id drops the load already running
     * under it; two taps on like before the first reply share one id, and only the second load is
     * delivered.
     */
    private static final int FEED_LOADER_ID = 0;
    private static final int REPORT_POST_LOADER_ID = 1;
    private static final int CREATE_LIKE_LOADER_ID = 2;
    private static final int DELETE_LIKE_LOADER_ID = 3;
    private static final int SHARE_LOADER_ID = 7;

    /**
     * The values go into the arguments Bundle so the fragment manager can restore them when it
     * recreates the fragment; onCreate reads them back. userId may be null, as both shorter
     * overloads pass, and is handed unchanged to FeedLoader.
     */
    public static FeedFragment newInstance(FeedType feedType, String userId, boolean hideCreateButton) {

        FeedFragment f = new FeedFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_FEED_TYPE, feedType);
        args.putString(ARG_USER_ID, userId);
        args.putBoolean(ARG_HIDE_CREATE_BUTTON, hideCreateButton);

        f.setArguments(args);

        return f;
    }

    public static FeedFragment newInstance(FeedType feedType) {
        return newInstance(feedType, null, false);
    }

    public static FeedFragment newInstance(FeedType feedType, boolean hideCreateButton) {
        return newInstance(feedType, null, hideCreateButton);
    }

    /**
     * mFeedType starts from the arguments but is overwritten when the user switches between latest
     * and trending.
     */
    private FeedType mFeedType;
    private String mUserId;
    private boolean mHideCreateButton;
    /**
     * Null means no page has loaded yet, which makes the next feed load request page 1; otherwise
     * it holds the pagination of the last page received.
     */
    private Pagination mPagination;
    private FeedAdapter mAdapter;
    /**
     * Set in onCreateView and cleared in onDestroyView, so view code must only run while a view
     * exists.
     */
    private ViewHolder mViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFeedType = (FeedType) getArguments().getSerializable(ARG_FEED_TYPE);
        mUserId = getArguments().getString(ARG_USER_ID);
        mHideCreateButton = getArguments().getBoolean(ARG_HIDE_CREATE_BUTTON);

        // The adapter is built in onCreate rather than with the view, so it lives as long as the
        // fragment instance and is attached to each new RecyclerView in onActivityCreated.
        mAdapter = new FeedAdapter();
        mAdapter.setOnPostClickListener(mOnPostClickListener);
        mAdapter.setOnReportClickListener(mOnReportClickListener);
        mAdapter.setOnAuthorClickListener(mOnAuthorClickListener);
        mAdapter.setOnLikeClickListener(mOnLikeClickListener);
        mAdapter.setOnShareClickListener(mOnShareClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.feed_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.list = (RecyclerView) v.findViewById(R.id.list);
        mViewHolder.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mViewHolder.feedTypeSwitcher = (RadioGroup) v.findViewById(R.id.feed_type_switcher);
        mViewHolder.feedTypeTrending = (RadioButton) v.findViewById(R.id.feed_type_trending);
        mViewHolder.feedTypeLatest = (RadioButton) v.findViewById(R.id.feed_type_latest);
        mViewHolder.createButton = v.findViewById(R.id.create_button);
        mViewHolder.createCommonPost = v.findViewById(R.id.create_common_post);
        mViewHolder.createTutorialPhoto = v.findViewById(R.id.create_tutorial_photo);
        mViewHolder.createTutorialVideo = v.findViewById(R.id.create_tutorial_video);
        mViewHolder.emptyRetry = v.findViewById(R.id.empty_retry);
        mViewHolder.errorRetry = v.findViewById(R.id.error_retry);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Clearing the pagination here makes the loader started at the end of this method request
        // page 1, even when the view is being recreated after earlier pages were loaded.
        mPagination = null;

        // The latest/trending switch is shown only for these two feed types. The initial check is
        // made before the listener is attached, so it does not trigger onCheckedChanged and a
        // second reload.
        if (mFeedType == FeedType.GLOBAL || mFeedType == FeedType.TRENDING){

            mViewHolder.feedTypeSwitcher.setVisibility(View.VISIBLE);

            if (mFeedType == FeedType.GLOBAL){
                mViewHolder.feedTypeSwitcher.check(R.id.feed_type_latest);
            } else {
                mViewHolder.feedTypeSwitcher.check(R.id.feed_type_trending);
            }

            mViewHolder.feedTypeSwitcher.setOnCheckedChangeListener(mOnFeedTypeChangedListener);
        }

        mViewHolder.list.setItemAnimator(new DefaultItemAnimator());
        mViewHolder.list.setHasFixedSize(true);

        // Phones get a single vertical column with a spacing divider; tablets get a two-column
        // staggered grid instead.
        if (!AppManager.getInstance().isTablet()) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mViewHolder.list.setLayoutManager(layoutManager);

            Drawable d = getResources().getDrawable(R.drawable.transparent_big_divider);
            mViewHolder.list.addItemDecoration(new DividerItemDecoration(d, false, false));
        }
        else {
            mViewHolder.list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        // Must come after setLayoutManager, since enableScrollListener hands the list's current
        // layout manager to the endless scroll listener.
        enableScrollListener();

        mViewHolder.list.setAdapter(mAdapter);
        mViewHolder.swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mViewHolder.createCommonPost.setOnClickListener(mOnCreateCommonPostClick);
        mViewHolder.createTutorialPhoto.setOnClickListener(mOnCreateTutorialPhotoClick);
        mViewHolder.createTutorialVideo.setOnClickListener(mOnCreateTutorialVideoClick);

        mViewHolder.emptyRetry.setOnClickListener(mRetryClick);
        mViewHolder.errorRetry.setOnClickListener(mRetryClick);

        if (mHideCreateButton) {
            mViewHolder.createButton.setVisibility(View.GONE);
        }

        // Keeps displayed posts in step with changes made elsewhere; onDestroyView unregisters it,
        // so each created view registers it once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostUpdateReceiver, new IntentFilter(BroadcastHelper.BROADCAST_UPDATE_POST));

        // restartLoader discards any previous feed loader and calls onCreateLoader again, which
        // sees the null pagination set above and builds a page 1 load.
        getLoaderManager().restartLoader(FEED_LOADER_ID, null, mFeedLoaderCallbacks);
    }

    private View.OnClickListener mRetryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both retry buttons do a full reload from page 1 behind the big loading view.
            refresh(true);
        }
    };

    private View.OnClickListener mOnCreateCommonPostClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CreateCommonPostActivity.startActivity(getActivity());
        }
    };

    private View.OnClickListener mOnCreateTutorialPhotoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // While an upload is running, a dialog is shown first; its listener cancels the upload
            // and only then opens the creation flow.
            if (UploadPostService.isBeingUploaded) {

                CancelUploadTutoFragment.newInstance(mOnRestartTutoPhoto, null, getString(R.string.tuto_create_unauthorized), REQUEST_CANCEL_CONTINUE_UPLOAD).
                        show(getFragmentManager(), CancelUploadTutoFragment.TAG);
            }
            else {
                createTutorialPhoto();
            }
        }
    };

    private View.OnClickListener mOnCreateTutorialVideoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (UploadPostService.isBeingUploaded) {
                CancelUploadTutoFragment.newInstance(mOnRestartTutoVideo, null, getString(R.string.tuto_create_unauthorized), REQUEST_CANCEL_CONTINUE_UPLOAD).
                        show(getFragmentManager(), CancelUploadTutoFragment.TAG);
            }
            else {
                createTutorialVideo();
            }
        }
    };

    /**
     * onDismiss ignores resultCode: whenever the dialog calls it, a cancel request is broadcast
     * and photo tutorial creation continues.
     */
    private CancelUploadTutoFragment.OnChooseListener mOnRestartTutoPhoto = new CancelUploadTutoFragment.OnChooseListener() {

        @Override
        public void onDismiss(int resultCode) {
            BroadcastHelper.sendCancelUploadRequest();
            createTutorialPhoto();
        }
    };

    private CancelUploadTutoFragment.OnChooseListener mOnRestartTutoVideo = new CancelUploadTutoFragment.OnChooseListener() {

        @Override
        public void onDismiss(int resultCode) {
            BroadcastHelper.sendCancelUploadRequest();
            createTutorialVideo();
        }
    };

    /**
     * A saved draft is offered back only when its mode matches: a photo draft leads to a
     * confirmation dialog answered in onConfirm, while a video draft is cleared and a new photo
     * tutorial screen opens. The Bundle carries the post type so onConfirm knows which mode to
     * open.
     */
    private void createTutorialPhoto() {

        CreatePostRequest draft = DraftManager.getInstance().getPostRequest();

        if (draft != null && draft.isPhotoMode) {

            Bundle b = new Bundle();
            b.putSerializable(ARG_POST_TYPE, Post.Type.PHOTOS_TUTORIAL);

            ConfirmationDialogFragment.newInstance(FeedFragment.this, R.string.tuto_create_continue_draft, REQUEST_USE_DRAFT, b).
                    show(getFragmentManager(), ConfirmationDialogFragment.TAG);
        }
        else {

            if (draft != null) {
                DraftManager.getInstance().clear();
            }

            CreateTutoActivity.startActivity(getActivity(), true);
        }
    }

    /**
     * Mirror of createTutorialPhoto for video: a draft with isPhotoMode false is offered back, and
     * a photo draft is cleared before opening the video screen.
     */
    private void createTutorialVideo() {

        CreatePostRequest draft = DraftManager.getInstance().getPostRequest();

        if (draft != null && !draft.isPhotoMode) {

            Bundle b = new Bundle();
            b.putSerializable(ARG_POST_TYPE, Post.Type.VIDEOS_TUTORIAL);

            ConfirmationDialogFragment.newInstance(FeedFragment.this, R.string.tuto_create_continue_draft, REQUEST_USE_DRAFT, b).
                    show(getFragmentManager(), ConfirmationDialogFragment.TAG);
        }
        else {

            if (draft != null) {
                DraftManager.getInstance().clear();
            }

            CreateTutoActivity.startActivity(getActivity(), false);
        }
    }

    /**
     * mFeedType is updated before refresh so that onCreateLoader builds the FeedLoader with the
     * new type. The selected button's label is made bold and the other set back to normal.
     */
    private RadioGroup.OnCheckedChangeListener mOnFeedTypeChangedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == R.id.feed_type_latest) {
                mFeedType = FeedType.GLOBAL;
                mViewHolder.feedTypeLatest.setText(TextHelper.getBoldText(mViewHolder.feedTypeLatest.getText().toString()));
                mViewHolder.feedTypeTrending.setText(TextHelper.getNormalText(mViewHolder.feedTypeTrending.getText().toString()));
                refresh(true);
            }
            else if (checkedId == R.id.feed_type_trending) {
                mFeedType = FeedType.TRENDING;
                mViewHolder.feedTypeLatest.setText(TextHelper.getNormalText(mViewHolder.feedTypeLatest.getText().toString()));
                mViewHolder.feedTypeTrending.setText(TextHelper.getBoldText(mViewHolder.feedTypeTrending.getText().toString()));
                refresh(true);
            }
        }
    };

    /**
     * Each handled type sends an analytics event and then opens its detail screen with the post
     * id. A type not listed in the switch does nothing, since there is no default branch.
     */
    private FeedAdapter.OnPostClickListener mOnPostClickListener = new FeedAdapter.OnPostClickListener() {

        @Override
        public void onPostClick(Post post) {

            DebugLog.d("Post Clicked : " + post.toString());

            switch (post.getType()) {

                case COMMON_POST :
                    AnalyticsHelper.sendEvent(getActivity(), "ViewPost", "View", "common_post");
                    CommonPostDetailsActivity.startActivity(getActivity(), post.getId());
                    break;

                case PHOTOS_TUTORIAL :
                case VIDEOS_TUTORIAL :
                    AnalyticsHelper.sendEvent(getActivity(), "ViewPost", "View",
                            post.getType() == Post.Type.PHOTOS_TUTORIAL ? "tutorial_photo" : "tutorial_video");
                    TutoDetailsActivity.startActivity(getActivity(), post.getId());
                    break;
            }
        }
    };

    /**
     * Replaces the matching post in the adapter with the copy sent in the broadcast. The same key
     * names both the Bundle extra and the Post stored inside it.
     */
    private BroadcastReceiver mPostUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getBundleExtra(BroadcastHelper.BROADCAST_POST_TO_UPDATE);
            Post p = (Post) b.getSerializable(BroadcastHelper.BROADCAST_POST_TO_UPDATE);

            mAdapter.update(p);
        }
    };

    /**
     * The post id is stored in the confirmation dialog's Bundle; onConfirm gets that Bundle back
     * and passes it unchanged as the report loader's args, where onCreateLoader reads ARG_POST_ID.
     */
    private FeedAdapter.OnReportClickListener mOnReportClickListener = new FeedAdapter.OnReportClickListener() {

        @Override
        public void onReportClick(Post post) {

            Bundle b = new Bundle();
            b.putString(ARG_POST_ID, post.getId());

            ConfirmationDialogFragment
                    .newInstance(FeedFragment.this,
                            R.string.post_report_message,
                            REQUEST_CONFIRMATION_REPORT,
                            b)
                    .show(getFragmentManager(), ConfirmationDialogFragment.TAG);
        }
    };

    private FeedAdapter.OnAuthorClickListener mOnAuthorClickListener = new FeedAdapter.OnAuthorClickListener() {
        
        @Override
        public void onAuthorClick(Author author) {
            ProfileActivity.startActivity(getActivity(), author.getId());
        }
    };

    /**
     * The current isLiked value picks the request: a liked post gets a delete, an unliked one a
     * create. The adapter changes only after the server succeeds, in the matching callbacks, which
     * also dismiss the progress.
     */
    private FeedAdapter.OnLikeClickListener mOnLikeClickListener = new FeedAdapter.OnLikeClickListener() {

        @Override
        public void onLikeClick(Post post) {

            showProgress();

            Bundle b = new Bundle();
            b.putString(ARG_POST_ID, post.getId());

            if (post.isLiked()) {
                getLoaderManager().restartLoader(DELETE_LIKE_LOADER_ID, b, mDeleteLikeLoaderCallbacks);
            }
            else {
                getLoaderManager().restartLoader(CREATE_LIKE_LOADER_ID, b, mCreateLikeLoaderCallbacks);
            }
        }
    };

    /**
     * A post not yet shared gets a choice between sharing inside the app through the share loader
     * and sharing externally. A post already shared goes straight to external sharing, with a
     * stats call first.
     */
    private FeedAdapter.OnLikeClickListener mOnShareClickListener = new FeedAdapter.OnLikeClickListener() {

        @Override
        public void onLikeClick(final Post post) {

            if (!post.isShared()) {

                Bundle b = new Bundle();
                b.putString(ARG_POST_ID, post.getId());

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        new String[] {
                                getString(R.string.post_share_choice_internal),
                                getString(R.string.post_share_choice_external) });

                // Item 0 is preselected and tapping a row calls onClick with its position: 0 runs
                // the internal share loader and 1 the external share. Each branch dismisses the
                // dialog itself because a single-choice list does not close on tap.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which){

                                    case 0 :
                                        Bundle b = new Bundle();
                                        b.putString(ARG_POST_ID, post.getId());
                                        // The type is kept so the success message after the share
                                        // loader can name the kind of post.
                                        b.putSerializable(ARG_POST_TYPE, post.getType());

                                        showProgress();
                                        getLoaderManager().restartLoader(SHARE_LOADER_ID, b, mSharePostLoaderCallbacks);
                                        dialog.dismiss();
                                        break;

                                    case 1 :
                                        StatsHelper.sendShareStat(post.getId());
                                        ShareUtils.share(getActivity(), post);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        })
                        .show();
            }
            else {
                StatsHelper.sendShareStat(post.getId());
                ShareUtils.share(getActivity(), post);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // The swipe gesture already shows its own spinner, so the big loading view is not used
            // here; onLoadFinished stops the spinner.
            refresh(false);
        }
    };

    /**
     * Resets to page 1: clears the pagination, shows the loading footer again in case the last
     * page had hidden it, installs a fresh endless scroll listener, and restarts the feed loader.
     * With showBigProgress the loading view covers the list until the result arrives.
     */
    private void refresh(boolean showBigProgress){

        mPagination = null;

        mAdapter.setFooterVisible(true);
        enableScrollListener();

        if (showBigProgress) {
            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        }

        getLoaderManager().restartLoader(FEED_LOADER_ID, null, mFeedLoaderCallbacks);
    }

    /**
     * Page number example: no pagination yet gives page 1; after a result whose current page is 2,
     * the next restart builds a FeedLoader for page 3.
     */
    private LoaderManager.LoaderCallbacks<List<Post>> mFeedLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            int page = 1;

            if (mPagination != null) {
                page =  mPagination.getCurrentPage() + 1;
            }

            return new FeedLoader(getActivity(), mFeedType, mUserId, page);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> result) {

            mViewHolder.swipeRefreshLayout.setRefreshing(false);

            // The casts assume each loader given to these callbacks is an
            // AbstractErrorHandlingLoader; any other loader would throw ClassCastException here.
            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            if (!hasErrors && result != null){

                // Stored before the checks below, because they and the next onCreateLoader both
                // read it.
                mPagination = ((AbstractErrorHandlingLoader) loader).getPagination();

                // The empty view is used only when the first page is empty; an empty later page
                // keeps the content already shown.
                if (result.isEmpty() && mPagination.isFirstPage()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                }
                else {

                    // The first page replaces the list, which is how a refresh drops old items;
                    // later pages are appended.
                    if (mPagination.isFirstPage()){
                        mAdapter.setItems(result);
                    }
                    else {
                        mAdapter.addItems(result);
                    }

                    // Hiding the footer marks the end of the feed; refresh turns it back on.
                    if (mPagination.isLastPage()) {
                        mAdapter.setFooterVisible(false);
                    }

                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                }
            }
            else {
                // When ErrorHelper handles the error as fatal it returns true and the error view
                // is skipped. Otherwise the error view replaces the list, even when only a later
                // page failed.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {

        }
    };

    private void enableScrollListener() {

        // onLoadMore ignores pageToLoad; the page comes from mPagination in onCreateLoader.
        // Nothing loads before the first result has set mPagination or after the last page.
        mViewHolder.list.setOnScrollListener(new EndlessRecyclerOnScrollListener(mViewHolder.list.getLayoutManager()) {

            @Override
            public void onLoadMore(int pageToLoad) {
                if (mPagination != null) {

                    if (!mPagination.isLastPage()){
                        getLoaderManager().restartLoader(FEED_LOADER_ID, null, mFeedLoaderCallbacks);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Le pull-to-refresh n'est actif que lorsque la liste est en haut
                int topRowVerticalPosition = (mViewHolder.list == null || mViewHolder.list.getChildCount() == 0) ? 0 : mViewHolder.list.getChildAt(0).getTop();
                mViewHolder.swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped with the view; onCreateView fills a new holder when the
        // view is recreated. The receiver registered in onActivityCreated goes with them.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostUpdateReceiver);
        // Cleared so that no code touches views from the destroyed layout.
        mViewHolder = null;
    }

    @Override
    public void onFragmentVisible() {

        DebugLog.d("onFragmentVisible : " + mFeedType);

        switch (mFeedType) {

            case GLOBAL :
            case TRENDING :
                AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_feed));
                break;

            case PERSONAL :
                AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_friends_feed));
                break;

            case GARDANOR_TUTORIALS :
                AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_gardanor_feed));
                break;

            case PERSONAL_TUTORIALS :
                AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_my_tutorials));
                break;

            case MEMBERS_TUTORIALS :
                AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_tutorials_feed));

                break;
        }
    }

    @Override
    public void onFragmentHidden() {

    }

    /**
     * Reporting gives no visible feedback on success; only the progress is dismissed.
     */
    private LoaderManager.LoaderCallbacks<Report> mReportPostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Report>() {

        @Override
        public Loader<Report> onCreateLoader(int id, Bundle args) {
            return new ReportPostLoader(getActivity(), args.getString(ARG_POST_ID));
        }

        @Override
        public void onLoadFinished(Loader<Report> loader, Report result) {

            dismissProgress();

            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            // An error is shown when the loader has errors or returned no Report, unless
            // ErrorHelper already handled it as fatal; a null result with no errors still shows an
            // error.
            if ((hasErrors || result == null) && !ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                showError(errors);
            }
        }

        @Override
        public void onLoaderReset(Loader<Report> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mCreateLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        // The loader returns Void, so the post id is kept here from onCreateLoader to know which
        // post to mark when the load finishes.
        private String mPostId;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            mPostId = args.getString(ARG_POST_ID);

            return new CreateLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();

            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            }
            else {
                // Only a successful request changes the adapter, so a failed like leaves the post
                // unliked.
                mAdapter.setLiked(mPostId, true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mDeleteLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        // Holds the post id from onCreateLoader, as the Void result carries none.
        private String mPostId;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            mPostId = args.getString(ARG_POST_ID);

            return new DeleteLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();

            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            }
            else {
                // The post is shown unliked only after the server has removed the like.
                mAdapter.setLiked(mPostId, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mSharePostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        // Id and type are kept from onCreateLoader because the Void result carries neither and
        // both are needed on success.
        String mPostId;
        Post.Type mType;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            mPostId = args.getString(ARG_POST_ID);
            mType = (Post.Type) args.getSerializable(ARG_POST_TYPE);

            return new SharePostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();

            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            }
            else {
                // The adapter records the new share for this post before the confirmation message
                // appears.
                mAdapter.addShare(mPostId);

                // Showing the dialog is posted to the handler because FragmentManager refuses
                // transactions inside onLoadFinished and throws IllegalStateException. The message
                // matches the shared post's type; any other type shows nothing.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mType == Post.Type.COMMON_POST) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_common_post), REQUEST_INFO_SUCCESS_SHARE)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);
                        }
                        else if (mType == Post.Type.PHOTOS_TUTORIAL) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_picture_tutorial), REQUEST_INFO_SUCCESS_SHARE)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);
                        }
                        else if (mType == Post.Type.VIDEOS_TUTORIAL) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_video_tutorial), REQUEST_INFO_SUCCESS_SHARE)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);
                        }
                    }
                });

            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * Report requests run only when confirmed, using the Bundle that came back from the dialog.
     * For a draft request, declining clears the draft, and the creation screen opens either way,
     * in photo mode when the stored type is PHOTOS_TUTORIAL. Other request codes are ignored.
     */
    @Override
    public void onConfirm(int requestCode, boolean confirm, Bundle bundle) {

        switch (requestCode) {

            case REQUEST_CONFIRMATION_REPORT :

                if (confirm) {

                    showProgress();
                    getLoaderManager().restartLoader(REPORT_POST_LOADER_ID, bundle, mReportPostLoaderCallbacks);
                }

                break;

            case REQUEST_USE_DRAFT :

                if (!confirm) {
                    DraftManager.getInstance().clear();
                }

                Post.Type postType = (Post.Type) bundle.getSerializable(ARG_POST_TYPE);

                CreateTutoActivity.startActivity(getActivity(), postType == Post.Type.PHOTOS_TUTORIAL);
                break;
        }
    }

    /**
     * Holds the view references found once in onCreateView, so later code does not search the
     * layout again; it is replaced with each new view.
     */
    private static class ViewHolder {

        ViewAnimator switcher;
        RecyclerView list;
        SwipeRefreshLayout swipeRefreshLayout;
        RadioGroup feedTypeSwitcher;
        RadioButton feedTypeLatest;
        RadioButton feedTypeTrending;
        View createButton;
        View createCommonPost;
        View createTutorialPhoto;
        View createTutorialVideo;
        View emptyRetry;
        View errorRetry;
    }
}
