/*
 * Runs a paged search screen with three result kinds (members, common posts and tutorials), picked
 * through a radio group whose selection swaps in a fresh adapter of the matching class. Submitting
 * the field stores the query, resets paging and calls update, which restarts the loader for the
 * current kind. Each search callback shows the loading, content, empty or error child of a
 * ViewAnimator and then either builds the adapter or appends to it. The shared mPagination decides
 * which page the next request asks for, and endless scrolling, pull-to-refresh and retry all go
 * back through update. Like, share and subscribe taps run their own loaders and patch the current
 * adapter when they succeed, and a local broadcast refreshes posts changed elsewhere.
 */
package com.gardanor.twistsecret.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.CommonPostDetailsActivity;
import com.gardanor.twistsecret.activity.ProfileActivity;
import com.gardanor.twistsecret.activity.TutoDetailsActivity;
import com.gardanor.twistsecret.adapter.FeedAdapter;
import com.gardanor.twistsecret.adapter.MembersAdapter;
import com.gardanor.twistsecret.adapter.SearchMembersAdapter;
import com.gardanor.twistsecret.adapter.SearchPostsAdapter;
import com.gardanor.twistsecret.adapter.SearchTutosAdapter;
import com.gardanor.twistsecret.fragment.dialog.InformationDialogFragment;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.StatsHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.DeleteLikeLoader;
import com.gardanor.twistsecret.loader.SearchCommonPostsLoader;
import com.gardanor.twistsecret.loader.SearchTutorialPostsLoader;
import com.gardanor.twistsecret.loader.SearchUsersLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.loader.SubscribeToUserLoader;
import com.gardanor.twistsecret.loader.UnsubscribeFromUserLoader;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.util.AppUtils;
import com.gardanor.twistsecret.util.EndlessRecyclerOnScrollListener;
import com.gardanor.twistsecret.util.ShareUtils;
import com.gardanor.twistsecret.utils.DebugLog;

import java.util.List;

/**
 * The view is built in onCreateView and wired in onActivityCreated, which relies on mViewHolder
 * already being filled. Every listener and loader callback below reads the same mAdapter, mType
 * and mPagination fields.
 */
public class SearchFragment extends BaseFragment {

    public static final String TAG = "SearchFragment";


    private static final String ARG_USER = "ARG_USER";
    /**
     * Bundle key for the Post.Type handed to the share loader, so the success callback can pick
     * the right confirmation text.
     */
    private static final String ARG_POST_TYPE = "ARG_POST_TYPE";

    /**
     * Bundle key for the user id that the subscribe and unsubscribe loaders read in
     * onCreateLoader.
     */
    public static final String ARG_USER_ID = "ARG_USER_ID";
    private static final int REQUEST_INFO_SUCCESS_SHARE = 0;
    /**
     * Bundle key for the post id used by the like, unlike and share loaders.
     */
    private static final String ARG_POST_ID = "ARG_POST_ID";
    /**
     * Argument key read in onCreateView to preset mType.
     */
    public static final String SEARCH_TYPE = "SEARCH_TYPE";
    /**
     * Bundle key that carries the query from update to whichever search loader is restarted.
     */
    public static final String SEARCH_WORD = "SEARCH_WORD";
    /**
     * Loader ids must differ within this fragment's LoaderManager, because restartLoader with an
     * id that is already in use replaces that loader. Two quick like taps on the same id therefore
     * leave only the second request running, while a like and a share can run side by side.
     */
    private static final int SUBSCRIBE_TO_USER_LOADER_ID = 22;
    private static final int UNSUBSCRIBE_FROM_USER_LOADER_ID = 23;
    private static final int SEARCH_COMMON_POSTS_LOADER_ID = 28;
    private static final int SEARCH_TUTORIAL_POSTS_LOADER_ID = 27;
    private static final int SEARCH_USERS_LOADER_ID = 29;
    private static final int CREATE_LIKE_LOADER_ID = 2;
    private static final int DELETE_LIKE_LOADER_ID = 3;
    private static final int SHARE_LOADER_ID = 7;

    // Children of the view switcher
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_EMPTY = 2;
    private static final int VIEW_ERROR = 3;

    /**
     * Paging state shared by all three search callbacks. Null means the next request asks for page
     * 1. Otherwise the next request asks for getCurrentPage() + 1. It is cleared on a new search,
     * refresh, retry and after the last page.
     */
    Pagination mPagination;
    /**
     * Current query. It starts as "" in onCreateView, so update sends no request until the user
     * submits a non-empty text. Changing tabs clears the field but keeps this value.
     */
    private String mRecherche;

    /**
     * Lets a tap on either the surrounding layout or the radio button itself select the tab. The
     * selection then goes through mOnSearchTypeChangedListener.
     */
    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.layout_menu_tutos:
                case R.id.search_menu_tutos:
                    mViewHolder.searchTypeSwitcher.check(R.id.search_menu_tutos);
                    break;
                case R.id.layout_menu_members:
                case R.id.search_menu_members:
                    mViewHolder.searchTypeSwitcher.check(R.id.search_menu_members);
                    break;
                case R.id.layout_menu_posts:
                case R.id.search_menu_posts:
                    mViewHolder.searchTypeSwitcher.check(R.id.search_menu_posts);
                    break;
            }
        }
    };
    /**
     * Used by both the empty and the error view: shows the spinner, drops paging so page 1 is
     * fetched again, and reruns the current query.
     */
    private View.OnClickListener mRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
            mPagination = null;
            update();
        }
    };
    /**
     * Pull-to-refresh restarts paging at page 1. It also re-adds the scroll listener, which was
     * removed when a previous load reached the last page.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mViewHolder.swipeRefreshLayout.setRefreshing(true);
            mPagination = null;
            enableScrollListener();
            update();
        }
    };

    /**
     * Switching tab sets mType and installs a new adapter of the matching class with its click
     * listeners. Members get member and subscribe listeners; posts and tutorials get post, like
     * and share listeners. No search runs here: the next one starts from search, refresh or retry.
     */
    private RadioGroup.OnCheckedChangeListener mOnSearchTypeChangedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            switch (checkedId) {
                case R.id.search_menu_tutos:
                    mType = Type.TUTOS;
                    mAdapter = new SearchTutosAdapter(getActivity());
                    ((SearchTutosAdapter) mAdapter).setOnPostClickListener(mOnPostClickListener);
                    ((SearchTutosAdapter) mAdapter).setOnLikeClickListener(mOnLikeClickListener);
                    ((SearchTutosAdapter) mAdapter).setOnShareClickListener(mOnShareClickListener);
                    break;
                case R.id.search_menu_posts:
                    mType = Type.POSTS;
                    mAdapter = new SearchPostsAdapter(getActivity());
                    ((SearchPostsAdapter) mAdapter).setOnPostClickListener(mOnPostClickListener);
                    ((SearchPostsAdapter) mAdapter).setOnLikeClickListener(mOnLikeClickListener);
                    ((SearchPostsAdapter) mAdapter).setOnShareClickListener(mOnShareClickListener);
                    break;
                case R.id.search_menu_members:
                    mType = Type.MEMBERS;
                    mAdapter = new SearchMembersAdapter(getActivity());
                    ((SearchMembersAdapter) mAdapter).setOnMemberClickListener(mOnMemberClickListener);
                    ((SearchMembersAdapter) mAdapter).setOnSubscribeClickListener(mOnSubscribeClickListener);
                    break;
            }

            // The content view is shown even if the previous tab was showing its empty or error
            // view.
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            AppUtils.hideKeyboard(mViewHolder.searchField.getWindowToken());
            mViewHolder.search.setAdapter(mAdapter);
            // Only the field is emptied; mRecherche keeps the last query, so a refresh on the new
            // tab reruns it for the new kind.
            mViewHolder.searchField.setText("");

        }
    };
    /**
     * Holds one adapter at a time, whose class matches the tab shown. Callbacks use instanceof on
     * it to ignore results or updates that belong to another tab.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Callbacks for the common-post search. The same loader id is reused for every page, so each
     * restartLoader replaces the previous page request.
     */
    private LoaderManager.LoaderCallbacks<List<Post>> mSearchCommonPostsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Post>>() {
        // Shadows the fragment's mRecherche. It keeps the query this loader was built with so
        // onLoadFinished can pass it to the adapter.
        String mRecherche;

        @Override
        public Loader<List<Post>> onCreateLoader(final int id, final Bundle args) {

            mRecherche = args.getString(SEARCH_WORD);

            // Page choice, for example: with no mPagination this asks for page 1; if the last
            // result reported current page 2, it asks for page 3.
            int page = 1;

            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }

            return new SearchCommonPostsLoader(getActivity(), mRecherche, page);
        }

        @Override
        public void onLoadFinished(final Loader<List<Post>> loader, final List<Post> posts) {
            dismissProgress();

            mViewHolder.swipeRefreshLayout.setRefreshing(false);
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            // A non-empty error list or a null result both lead to the error view. The earlier
            // setDisplayedChild(VIEW_CONTENT) is then overridden.
            if ((errors != null && !errors.isEmpty()) || posts == null) {
                DebugLog.e(errors.toString());
                mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);

            } else {
                DebugLog.d("Posts : " + posts.toString());


                // Unlike the tutorial and member callbacks, this checks the adapter class before
                // storing pagination. A result arriving after the user moved to another tab
                // therefore leaves mPagination untouched.
                if (mAdapter instanceof SearchPostsAdapter || mAdapter == null) {
                    mPagination = ((AbstractErrorHandlingLoader) loader).getPagination();

                    // Si résultat NUL
                    if (posts.isEmpty() && mPagination.isFirstPage()) {
                        mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);

                    } else {

                        // mAdapter is null only before any tab change, because the tab listener
                        // always installs an adapter. In that case the adapter is built from this
                        // first batch of posts.
                        if (mAdapter == null) {
                            mAdapter = new SearchPostsAdapter(posts, getActivity(), mRecherche);
                            mViewHolder.search.setAdapter(mAdapter);
                            ((SearchPostsAdapter) mAdapter).setOnPostClickListener(mOnPostClickListener);
                            ((SearchPostsAdapter) mAdapter).setOnLikeClickListener(mOnLikeClickListener);
                            ((SearchPostsAdapter) mAdapter).setOnShareClickListener(mOnShareClickListener);

                        } else {

                            ((SearchPostsAdapter) mAdapter).addItems(posts, mRecherche);
                            // Re-adds the endless listener after appending. This covers the case
                            // where the previous page ended the list and had removed it.
                            enableScrollListener();
                        }

                        // After the last page no more scroll loads happen. Pagination is reset, so
                        // a later update starts again from page 1.
                        if (mPagination.isLastPage()) {
                            disableScrollListener();
                            mPagination = null;
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<List<Post>> loader) {
        }
    };

    /**
     * Callbacks for the tutorial search, with the same paging scheme as the common-post callbacks.
     * Here pagination is stored before the adapter class is checked, so it is updated even when
     * another tab is showing.
     */
    private LoaderManager.LoaderCallbacks<List<Post>> mSearchTutorialPostsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Post>>() {
        String mRecherche;

        @Override
        public Loader<List<Post>> onCreateLoader(final int id, final Bundle args) {

            mRecherche = args.getString(SEARCH_WORD);

            int page = 1;

            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }

            return new SearchTutorialPostsLoader(getActivity(), mRecherche, page);
        }

        @Override
        public void onLoadFinished(final Loader<List<Post>> loader, final List<Post> posts) {
            dismissProgress();

            mViewHolder.swipeRefreshLayout.setRefreshing(false);
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if ((errors != null && !errors.isEmpty()) || posts == null) {
                DebugLog.e(errors.toString());
                mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);

            } else {
                DebugLog.d("Posts : " + posts.toString());

                // Stored for both the empty check below and the next page number computed in
                // onCreateLoader.
                mPagination = ((AbstractErrorHandlingLoader) loader).getPagination();

                // Si résultat NUL
                if (posts.isEmpty() && mPagination.isFirstPage()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);

                } else {
                    // Results are dropped if the user has since moved to a non-tutorial tab,
                    // though the empty view may already have been shown above.
                    if (mAdapter instanceof SearchTutosAdapter || mAdapter == null) {

                        if (mAdapter == null) {
                            mAdapter = new SearchTutosAdapter(posts, getActivity(), mRecherche);
                            mViewHolder.search.setAdapter(mAdapter);
                            ((SearchTutosAdapter) mAdapter).setOnPostClickListener(mOnPostClickListener);
                            ((SearchTutosAdapter) mAdapter).setOnLikeClickListener(mOnLikeClickListener);
                            ((SearchTutosAdapter) mAdapter).setOnShareClickListener(mOnShareClickListener);

                        } else {
                            ((SearchTutosAdapter) mAdapter).addItems(posts, mRecherche);
                            enableScrollListener();
                        }

                        if (mPagination.isLastPage()) {
                            disableScrollListener();
                            mPagination = null;
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<List<Post>> loader) {
        }
    };
    /**
     * Callbacks for the member search. They follow the same paging, empty and error handling as
     * the post searches and feed a SearchMembersAdapter.
     */
    private LoaderManager.LoaderCallbacks<List<User>> mSearchUsersLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<User>>() {
        String mRecherche;

        @Override
        public Loader<List<User>> onCreateLoader(final int id, final Bundle args) {
            int page = 1;
            mRecherche = args.getString(SEARCH_WORD);

            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }

            // The query and page are passed together with MembersListFragment.Type.ALL as the list
            // scope.
            return new SearchUsersLoader(getActivity(), MembersListFragment.Type.ALL, mRecherche, page);
        }

        @Override
        public void onLoadFinished(final Loader<List<User>> loader, final List<User> users) {
            dismissProgress();

            mViewHolder.swipeRefreshLayout.setRefreshing(false);
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if ((errors != null && !errors.isEmpty()) || users == null) {
                DebugLog.e(errors.toString());
                mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);

            } else {
                DebugLog.d("Users : " + users.toString());

                // Like the tutorial callbacks, pagination is stored before the adapter class
                // check.
                mPagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                // Si résultat NUL
                if (users.isEmpty() && mPagination.isFirstPage()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);

                } else {

                    // Member results only reach the adapter while the members tab is active;
                    // otherwise they are ignored.
                    if (mAdapter instanceof SearchMembersAdapter || mAdapter == null) {

                        if (mAdapter == null) {
                            mAdapter = new SearchMembersAdapter(users, getActivity(), mRecherche);
                            ((SearchMembersAdapter) mAdapter).setOnSubscribeClickListener(mOnSubscribeClickListener);
                            mViewHolder.search.setAdapter(mAdapter);
                            ((SearchMembersAdapter) mAdapter).setOnMemberClickListener(mOnMemberClickListener);

                        } else {
                            ((SearchMembersAdapter) mAdapter).addItems(users, mRecherche);
                            enableScrollListener();
                        }

                        if (mPagination.isLastPage()) {
                            disableScrollListener();
                            mPagination = null;
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<List<User>> loader) {
        }
    };
    /**
     * Toggles the follow state from the user's current flag: a subscribed user starts the
     * unsubscribe loader, and any other user starts the subscribe loader. A progress indicator is
     * shown until onLoadFinished.
     */
    private MembersAdapter.OnSubscribeClickListener mOnSubscribeClickListener = new MembersAdapter.OnSubscribeClickListener() {
        @Override
        public void onSubscribeClick(final User user) {
            Bundle args = new Bundle();
            args.putString(ARG_USER_ID, user.getId());

            if (user.isSubscribed()) {
                showProgress();
                getLoaderManager().restartLoader(UNSUBSCRIBE_FROM_USER_LOADER_ID, args, mUnsubscribeFromUserLoaderCallbacks);

            } else {
                showProgress();
                getLoaderManager().restartLoader(SUBSCRIBE_TO_USER_LOADER_ID, args, mSubscribeToUserLoaderCallbacks);
            }

        }
    };
    /**
     * Sends the subscribe request, then marks the user as subscribed in the members adapter on
     * success. Errors are only logged. This loader is not destroyed after finishing; the next tap
     * replaces it through restartLoader.
     */
    private LoaderManager.LoaderCallbacks<Void> mSubscribeToUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        String userId;

        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            // Kept in a field because onLoadFinished receives no arguments and needs the id to
            // update the right row.
            userId = args.getString(ARG_USER_ID);
            return new SubscribeToUserLoader(getActivity(), userId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();
            // Also switches the animator back to the list, whatever child was showing before.
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (errors != null && !errors.isEmpty()) {
                DebugLog.e(errors.toString());

            } else {
                DebugLog.d("Subscribed To User !");
                // The tab may have changed while the request ran.
                if (mAdapter instanceof SearchMembersAdapter) {
                    ((SearchMembersAdapter) mAdapter).setSubscribed(userId, true);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {
        }
    };
    /**
     * Mirror of the subscribe callbacks: on success it clears the subscribed flag for the stored
     * user id, and it only logs errors.
     */
    private LoaderManager.LoaderCallbacks<Void> mUnsubscribeFromUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        String userId;

        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            userId = args.getString(ARG_USER_ID);
            return new UnsubscribeFromUserLoader(getActivity(), userId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (errors != null && !errors.isEmpty()) {
                DebugLog.e(errors.toString());

            } else {
                DebugLog.d("Unsubscribed From User !");

                if (mAdapter instanceof SearchMembersAdapter) {
                    ((SearchMembersAdapter) mAdapter).setSubscribed(userId, false);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {
        }
    };
    /**
     * Opens the tapped member's profile by id.
     */
    private MembersAdapter.OnMemberClickListener mOnMemberClickListener = new MembersAdapter.OnMemberClickListener() {
        @Override
        public void onMemberClick(final User user) {
            ProfileActivity.startActivity(getActivity(), user.getId());
        }
    };

    /**
     * Sends an analytics view event and opens the details screen that matches the post type.
     * Common posts go to CommonPostDetailsActivity, and photo and video tutorials go to
     * TutoDetailsActivity. Any other type does nothing.
     */
    private FeedAdapter.OnPostClickListener mOnPostClickListener = new FeedAdapter.OnPostClickListener() {
        @Override
        public void onPostClick(final Post post) {

            switch (post.getType()) {
                case COMMON_POST:
                    AnalyticsHelper.sendEvent(getActivity(), "ViewPost", "View", "common_post");
                    CommonPostDetailsActivity.startActivity(getActivity(), post.getId());
                    break;
                case PHOTOS_TUTORIAL:
                case VIDEOS_TUTORIAL:
                    // The event label tells the two tutorial kinds apart: PHOTOS_TUTORIAL gives
                    // "tutorial_photo" and VIDEOS_TUTORIAL gives "tutorial_video".
                    AnalyticsHelper.sendEvent(getActivity(), "ViewPost", "View", (post.getType() == Post.Type.PHOTOS_TUTORIAL ? "tutorial_photo" : "tutorial_video"));
                    TutoDetailsActivity.startActivity(getActivity(), post.getId());
                    break;
            }

        }
    };
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    ViewHolder mViewHolder;

    /**
     * Applies an updated post from the local broadcast to the current adapter, but only when its
     * class matches the post type. A common post only reaches the posts adapter and a tutorial
     * only reaches the tutos adapter. Otherwise the broadcast is ignored.
     */
    private BroadcastReceiver mPostUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The post is a Serializable stored inside a bundle extra, and both the extra and the
            // inner entry use the same BROADCAST_POST_TO_UPDATE key.
            Post post = (Post) intent.getBundleExtra(BroadcastHelper.BROADCAST_POST_TO_UPDATE).getSerializable(BroadcastHelper.BROADCAST_POST_TO_UPDATE);
            if (post != null) {
                if (post.getType() == Post.Type.COMMON_POST && mAdapter instanceof SearchPostsAdapter) {
                    ((SearchPostsAdapter) mAdapter).update(post);
                } else if ((post.getType() == Post.Type.PHOTOS_TUTORIAL || post.getType() == Post.Type.VIDEOS_TUTORIAL) && mAdapter instanceof SearchTutosAdapter) {
                    ((SearchTutosAdapter) mAdapter).update(post);
                }
            }
        }
    };
    /**
     * Chooses delete or create from the post's current liked flag and sends its id to the matching
     * loader. The progress shown here is dismissed in that loader's onLoadFinished.
     */
    private FeedAdapter.OnLikeClickListener mOnLikeClickListener = new FeedAdapter.OnLikeClickListener() {
        @Override
        public void onLikeClick(final Post post) {
            showProgress();

            Bundle args = new Bundle();
            args.putString(ARG_POST_ID, post.getId());

            if (post.isLiked()) {
                getLoaderManager().restartLoader(DELETE_LIKE_LOADER_ID, args, mDeleteLikeLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CREATE_LIKE_LOADER_ID, args, mCreateLikeLoaderCallbacks);
            }

        }
    };
    /**
     * Creates a like. On success it flips the liked state in whichever post or tutorial adapter is
     * current, and on failure it hands the errors to ErrorHelper.
     */
    private LoaderManager.LoaderCallbacks<Void> mCreateLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        private String mPostId;

        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            mPostId = args.getString(ARG_POST_ID);
            return new CreateLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();

            // The finished loader is removed from the LoaderManager, so it is not kept and its
            // result is not delivered again to these callbacks.
            getLoaderManager().destroyLoader(CREATE_LIKE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                // ErrorHelper gets the first chance to act on the errors. Only when it reports
                // them as not fatal are they shown here through showError.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // A members adapter is current when the tab changed mid-request, and in that case
                // the like result is not applied to any list.
                if (mAdapter instanceof SearchPostsAdapter) {
                    ((SearchPostsAdapter) mAdapter).setLiked(mPostId, true);
                } else if (mAdapter instanceof SearchTutosAdapter) {
                    ((SearchTutosAdapter) mAdapter).setLiked(mPostId, true);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {

        }
    };

    /**
     * Removes a like, with the same cleanup and error handling as the create callbacks but setting
     * liked to false.
     */
    private LoaderManager.LoaderCallbacks<Void> mDeleteLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        private String mPostId;

        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            mPostId = args.getString(ARG_POST_ID);
            return new DeleteLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();

            getLoaderManager().destroyLoader(DELETE_LIKE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                if (mAdapter instanceof SearchPostsAdapter) {
                    ((SearchPostsAdapter) mAdapter).setLiked(mPostId, false);
                } else if (mAdapter instanceof SearchTutosAdapter) {
                    ((SearchTutosAdapter) mAdapter).setLiked(mPostId, false);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {

        }
    };

    /**
     * Typed as the like-click interface, whose onLikeClick is invoked here for share taps. A post
     * not yet shared offers a choice between internal and external sharing. A post already shared
     * goes straight to the external share.
     */
    private FeedAdapter.OnLikeClickListener mOnShareClickListener = new FeedAdapter.OnLikeClickListener() {
        @Override
        public void onLikeClick(final Post post) {

            if (!post.isShared()) {
                Bundle args = new Bundle();
                args.putString(ARG_POST_ID, post.getId());

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{
                        getString(R.string.post_share_choice_internal),
                        getString(R.string.post_share_choice_external),
                });

                // Both items are offered with the first one preselected. Tapping an item starts
                // its action at once and closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // which is the tapped row index: 0 is the internal share through
                                // SharePostLoader, carrying id and type; 1 records a share stat
                                // and opens the external share.
                                switch (which) {
                                    case 0:
                                        Bundle args = new Bundle();
                                        args.putString(ARG_POST_ID, post.getId());
                                        args.putSerializable(ARG_POST_TYPE, post.getType());
                                        showProgress();
                                        getLoaderManager().restartLoader(SHARE_LOADER_ID, args, mSharePostLoaderCallbacks);
                                        dialog.dismiss();

                                        break;
                                    case 1:
                                        StatsHelper.sendShareStat(post.getId());
                                        ShareUtils.share(getActivity(), post);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        })
                        .show();

            } else {
                // Already-shared posts skip the dialog: only the stat and the external share run.
                StatsHelper.sendShareStat(post.getId());
                ShareUtils.share(getActivity(), post);
            }
        }
    };
    /**
     * Runs the internal share. On success it increments the share count in the current post or
     * tutorial adapter and then shows a confirmation whose text depends on the post type.
     */
    private LoaderManager.LoaderCallbacks<Void> mSharePostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        String mPostId;
        Post.Type mType;

        @Override
        public Loader<Void> onCreateLoader(final int id, final Bundle args) {
            mPostId = args.getString(ARG_POST_ID);
            // The type is kept so onLoadFinished can choose the confirmation message after the
            // loader ends.
            mType = (Post.Type) args.getSerializable(ARG_POST_TYPE);
            return new SharePostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(final Loader<Void> loader, final Void data) {
            dismissProgress();

            getLoaderManager().destroyLoader(SHARE_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // Only post and tutorial adapters track shares; a members adapter at this point
                // gets no update.
                if (mAdapter instanceof SearchPostsAdapter) {
                    ((SearchPostsAdapter) mAdapter).addShare(mPostId);
                } else if (mAdapter instanceof SearchTutosAdapter) {
                    ((SearchTutosAdapter) mAdapter).addShare(mPostId);
                }
                // The dialog is posted to the handler instead of shown directly, because fragment
                // transactions are not allowed inside onLoadFinished. A type other than the three
                // listed shows no dialog.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (mType == Post.Type.COMMON_POST) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_common_post), 0)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);
                        } else if (mType == Post.Type.PHOTOS_TUTORIAL) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_picture_tutorial), 0)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);
                        } else if (mType == Post.Type.VIDEOS_TUTORIAL) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_video_tutorial), 0)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);

                        }
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(final Loader<Void> loader) {

        }
    };
    /**
     * Search kind used by update to choose the loader. It defaults to MEMBERS, matching the radio
     * button checked in onActivityCreated.
     */
    private Type mType = Type.MEMBERS;

    /**
     * No arguments are set here, so onCreateView keeps the MEMBERS default unless a caller
     * supplies a bundle with SEARCH_TYPE.
     */
    public static SearchFragment newInstance() {
        SearchFragment f = new SearchFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout, fills a new ViewHolder and wires the six tab views. Listeners that need
     * the layout manager are attached later in onActivityCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.search_fragment, container, false);

        // When arguments exist, SEARCH_TYPE overrides mType without changing which radio button is
        // checked.
        Bundle args = getArguments();
        if (args != null) {
            mType = (Type) args.getSerializable(SEARCH_TYPE);
        }

        mViewHolder = new ViewHolder();

        // Reset on every new view, so a rebuilt view starts without a query.
        mRecherche = "";

        mViewHolder.searchTypeSwitcher = (RadioGroup) v.findViewById(R.id.search_type_switcher);
        mViewHolder.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.searchField = (EditText) v.findViewById(R.id.search_field);
        mViewHolder.searchButton = (Button) v.findViewById(R.id.search_button);
        mViewHolder.search = (RecyclerView) v.findViewById(R.id.search_list);
        mViewHolder.emptyRetry = v.findViewById(R.id.empty_retry);
        mViewHolder.errorRetry = v.findViewById(R.id.error_retry);


        mViewHolder.layout_photo = v.findViewById(R.id.search_tuto_layout_photo);
        mViewHolder.layout_video = v.findViewById(R.id.search_tuto_layout_video);

        // The three layout containers and the three radio buttons share one click listener, which
        // maps either view to the same radio id.
        View layoutMenu = v.findViewById(R.id.layout_menu_posts);
        layoutMenu.setOnClickListener(mOnTabClickListener);

        layoutMenu = v.findViewById(R.id.layout_menu_tutos);
        layoutMenu.setOnClickListener(mOnTabClickListener);

        layoutMenu = v.findViewById(R.id.layout_menu_members);
        layoutMenu.setOnClickListener(mOnTabClickListener);

        View menuView = v.findViewById(R.id.search_menu_posts);
        menuView.setOnClickListener(mOnTabClickListener);

        menuView = v.findViewById(R.id.search_menu_tutos);
        menuView.setOnClickListener(mOnTabClickListener);

        menuView = v.findViewById((R.id.search_menu_members));
        menuView.setOnClickListener(mOnTabClickListener);

        return v;
    }

    /**
     * Sends the search request for mType with the stored query, and the page comes from
     * mPagination in onCreateLoader. Search, retry, refresh and the scroll listener all call it.
     */
    private void update() {
        // A non-empty query restarts the loader for the current kind. An empty one just stops the
        // refresh spinner and shows the list.
        if (!mRecherche.equals("")) {

            Bundle b = new Bundle();
            b.putString(SearchFragment.SEARCH_WORD, mRecherche);
            if (mType == Type.MEMBERS) {
                // les membres
                getLoaderManager().restartLoader(SEARCH_USERS_LOADER_ID, b, mSearchUsersLoaderCallbacks);
            } else if (mType == Type.POSTS) {
                // les common posts
                getLoaderManager().restartLoader(SEARCH_COMMON_POSTS_LOADER_ID, b, mSearchCommonPostsLoaderCallbacks);
            } else if (mType == Type.TUTOS) {
                //les tutos
                getLoaderManager().restartLoader(SEARCH_TUTORIAL_POSTS_LOADER_ID, b, mSearchTutorialPostsLoaderCallbacks);
            }

            // Hidden again here so refresh and scroll loads also close an open keyboard.
            AppUtils.hideKeyboard(mViewHolder.searchField.getWindowToken());

        } else {
            // No request for an empty query: the content is shown again.
            if (mViewHolder.swipeRefreshLayout.isRefreshing()) {
                mViewHolder.swipeRefreshLayout.setRefreshing(false);
            }
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
        }
    }

    /**
     * Finishes wiring the views created in onCreateView, installs the header fragment and
     * registers the post-update receiver.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The members button is checked before the change listener is attached, so no callback
        // fires and mAdapter stays null until a tab change or the first result.
        mViewHolder.searchTypeSwitcher.check(R.id.search_menu_members);
        mViewHolder.searchTypeSwitcher.setOnCheckedChangeListener(mOnSearchTypeChangedListener);

        // Set before enableScrollListener, because the endless listener is built from the
        // RecyclerView's layout manager.
        mViewHolder.layoutManager = new LinearLayoutManager(getActivity());
        mViewHolder.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mViewHolder.layoutManager.scrollToPosition(0);
        mViewHolder.search.setLayoutManager(mViewHolder.layoutManager);

        enableScrollListener();

        mViewHolder.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                search();
            }
        });

        mViewHolder.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Evaluated as (event != null and key is ENTER) or action is DONE, so either a
                // hardware Enter or the keyboard's Done button starts the search.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                }

                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });

        mViewHolder.swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

        mViewHolder.emptyRetry.setOnClickListener(mRetryClick);
        mViewHolder.errorRetry.setOnClickListener(mRetryClick);

        // The header fragment is swapped in through a posted runnable, so the transaction runs
        // after this callback returns. On phones it gets true as its first argument and on tablets
        // false.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SimpleHeaderFragment fragment = SimpleHeaderFragment.newInstance(!AppManager.getInstance().isTablet(), false, R.drawable.ico_search_black);
                getFragmentManager().beginTransaction().replace(R.id.search_fragment_content_container, fragment, SimpleHeaderFragment.TAG).commit();
            }
        });


        // Registration happens on every onActivityCreated, paired with the unregister in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostUpdateReceiver, new IntentFilter(BroadcastHelper.BROADCAST_UPDATE_POST));
    }

    /**
     * Reads the typed query, logs it to analytics, shows the loading view and resets paging so
     * page 1 is requested.
     */
    private void search() {
        mRecherche = mViewHolder.searchField.getText().toString();

        AnalyticsHelper.sendEvent(getActivity(), "Search", "Results", mRecherche);

        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        mPagination = null;

        // The field is cleared after the query is copied into mRecherche, so the text is no longer
        // visible while results load.
        mViewHolder.searchField.setText("");

        update();
    }

    /**
     * Installs a new endless listener each time it is called, replacing the old one. Loading more
     * only happens while pagination exists and is not on its last page, so it stops after the last
     * page.
     */
    private void enableScrollListener() {
        mViewHolder.search.setOnScrollListener(new EndlessRecyclerOnScrollListener(mViewHolder.search.getLayoutManager()) {
            @Override
            public void onLoadMore(final int pageToLoad) {
                // Each qualifying scroll end shows progress and reruns update, which asks for
                // mPagination.getCurrentPage() + 1.
                if (mPagination != null && !mPagination.isLastPage()) {

                    showProgress();
                    update();
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pull-to-refresh is only enabled while the first attached child is not scrolled
                // above the top. For example, a top of -40 after scrolling disables it, and 0 or
                // an empty list (treated as 0) enables it.
                int firstChildTop = mViewHolder.search == null || mViewHolder.search.getChildCount() == 0 ? 0 : mViewHolder.search.getChildAt(0).getTop();

                mViewHolder.swipeRefreshLayout.setEnabled(firstChildTop >= 0);
            }
        });
    }

    /**
     * Removing the listener also stops the swipe-refresh toggling above, until
     * enableScrollListener runs again.
     */
    private void disableScrollListener() {
        mViewHolder.search.setOnScrollListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are rebuilt in onCreateView, so the holder is dropped along with them, and the
        // receiver registered in onActivityCreated goes too.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostUpdateReceiver);
        mViewHolder = null;
    }

    /**
     * A screen-view hit is sent every time the fragment starts, not only on first creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenViewHit(getActivity(), "SearchResultsScreen");

    }

    /**
     * Search kinds; each maps to one loader id in update and one adapter class in the tab
     * listener.
     */
    public enum Type {MEMBERS, TUTOS, POSTS}

    /**
     * View references found in onCreateView, plus the layout manager set in onActivityCreated. The
     * whole holder is replaced on each new view.
     */
    private static class ViewHolder {
        private RadioGroup searchTypeSwitcher;
        private ViewAnimator switcher;
        private RecyclerView search;
        private LinearLayoutManager layoutManager;
        private EditText searchField;
        private SwipeRefreshLayout swipeRefreshLayout;
        View emptyRetry;
        View errorRetry;

        View layout_photo;
        View layout_video;
        private Button searchButton;
    }


}
