/*
 * Shows a paged list of users in one of three modes fixed at creation, plus an optional text
 * search, using support-library loaders. onActivityCreated sets up the RecyclerView and loads the
 * first page. startLoader then picks the search loader when a search term is set, and otherwise
 * the loader for the mode. Each list callback reads the shared mPagination to request the next
 * page, stores the new pagination on success, and hands items to onUsersLoaded. Subscribe and
 * unsubscribe taps run one-shot loaders, update the adapter, and broadcast so that started
 * instances showing a different mode refresh.
 */
package com.gardanor.twistsecret.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.ProfileActivity;
import com.gardanor.twistsecret.adapter.MembersAdapter;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.SearchUsersLoader;
import com.gardanor.twistsecret.loader.SubscribeToUserLoader;
import com.gardanor.twistsecret.loader.SubscribersLoader;
import com.gardanor.twistsecret.loader.SubscriptionsLoader;
import com.gardanor.twistsecret.loader.UnsubscribeFromUserLoader;
import com.gardanor.twistsecret.loader.UsersLoader;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.util.AppUtils;
import com.gardanor.twistsecret.util.EndlessRecyclerOnScrollListener;
import com.gardanor.twistsecret.utils.DividerItemDecoration;

import java.util.List;

/**
 * Is a Fragment whose view state is held in mViewHolder between onCreateView and onDestroyView,
 * while the adapter and paging state live for the whole fragment instance.
 */
public class MembersListFragment extends BaseFragment {

    public static final String TAG = "MembersListFragment";

    /**
     * Picks the list loaded when no search term is set; it is also passed to the search loader and
     * sent as the source of refresh broadcasts.
     */
    public enum Type {
        ALL,
        SUBSCRIBERS,
        SUBSCRIPTIONS,
    }

    /**
     * Is the argument key under which newInstance stores the Type that onCreate reads back.
     */
    private static final String ARG_TYPE = "ARG_TYPE";

    /**
     * Is the bundle key carrying the tapped User into the subscribe or unsubscribe loader's
     * onCreateLoader.
     */
    private static final String ARG_USER = "ARG_USER";

    /**
     * Each loader has its own id, so restarting one through the LoaderManager never replaces
     * another; the subscribe and unsubscribe ids can therefore run alongside a list load.
     */
    private static final int ALL_USERS_LOADER_ID = 0;

    private static final int SUBSCRIBERS_LOADER_ID = 1;

    private static final int SUBSCRIPTIONS_LOADER_ID = 2;

    private static final int SUBSCRIBE_TO_USER_LOADER_ID = 3;

    private static final int UNSUBSCRIBE_FROM_USER_LOADER_ID = 4;

    private static final int SEARCH_USERS_LOADER_ID = 5;

    /**
     * VIEW_* values are child indices passed to switcher.setDisplayedChild, so they must follow
     * the order of the ViewAnimator's children in the layout.
     */
    private static final int VIEW_LOADING = 0;

    private static final int VIEW_CONTENT = 1;

    private static final int VIEW_EMPTY = 2;

    private static final int VIEW_ERROR = 3;

    private Type mType;

    /**
     * An empty value makes startLoader use the mode's loader, and a non-empty one routes every
     * load, including later pages, to the search loader.
     */
    private String mSearch;

    /**
     * A null value means the next load asks for page 1; otherwise it asks for getCurrentPage() +
     * 1, so after page 3 arrives the next request is page 4. It is set only on successful loads
     * and cleared by refresh and by a new search.
     */
    private Pagination mPagination;

    private MembersAdapter mAdapter;

    /**
     * Stores the type in the fragment arguments rather than a field, so onCreate can read it again
     * when the framework re-creates the fragment.
     */
    public static MembersListFragment newInstance(Type type) {
        MembersListFragment f = new MembersListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        f.setArguments(args);

        return f;
    }

    /**
     * Is non-null only between onCreateView and onDestroyView; every listener and loader callback
     * below dereferences it.
     */
    private ViewHolder mViewHolder;

    private static class ViewHolder {

        EditText search;

        View searchButton;

        ViewAnimator switcher;

        SwipeRefreshLayout swipeRefreshLayout;

        RecyclerView members;

        View emptyRetry;

        View errorRetry;

    }

    /**
     * Field initializers have already built the listener objects, so they can be handed to the
     * adapter here. The adapter is made once per fragment instance, not once per view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mType = (Type) getArguments().getSerializable(ARG_TYPE);

        mAdapter = new MembersAdapter();
        mAdapter.setOnMemberClickListener(mOnMemberClickListener);
        mAdapter.setOnSubscribeClickListener(mOnSubscribeClickListener);
    }

    /**
     * Only finds views here; listeners, layout manager and the first load are set up in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.members_list_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.search = (EditText) v.findViewById(R.id.search);
        mViewHolder.searchButton = v.findViewById(R.id.search_button);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mViewHolder.members = (RecyclerView) v.findViewById(R.id.members);
        mViewHolder.emptyRetry = v.findViewById(R.id.empty_retry);
        mViewHolder.errorRetry = v.findViewById(R.id.error_retry);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.members.setHasFixedSize(true);

        // Tablets get a grid whose column count comes from a resource; phones get a vertical list
        // with a divider decoration.
        if (AppManager.getInstance().isTablet()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                    getResources().getInteger(R.integer.members_list_items_count_per_line));

            mViewHolder.members.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mViewHolder.members.setLayoutManager(layoutManager);
            mViewHolder.members.addItemDecoration(new DividerItemDecoration(getResources()
                    .getDrawable(R.drawable.transparent_medium_divider), false, false));
        }

        // Must run after setLayoutManager, because the endless-scroll listener is built with the
        // layout manager current at that moment.
        enableScrollListener();
        mViewHolder.members.setAdapter(mAdapter);

        mViewHolder.swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mViewHolder.searchButton.setOnClickListener(mOnSearchButtonClick);
        mViewHolder.emptyRetry.setOnClickListener(mRetryClick);
        mViewHolder.errorRetry.setOnClickListener(mRetryClick);

        // Clears any search, so the first load always uses the mode's own loader.
        mSearch = "";
        startLoader();
    }

    /**
     * Clears mPagination so the next load is page 1, which onUsersLoaded treats as a replacement
     * of all items. It restores the footer and scroll listener that the last page may have
     * removed, and leaves the switcher on whatever child it shows.
     */
    private void refresh() {
        mViewHolder.swipeRefreshLayout.setRefreshing(true);
        mPagination = null;

        mAdapter.setFooterVisible(true);
        enableScrollListener();
        startLoader();
    }

    /**
     * Serves both the empty and error retry buttons, switching to the loading view before
     * reloading from page 1.
     */
    private View.OnClickListener mRetryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
            refresh();
        }

    };

    private View.OnClickListener mOnSearchButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty text box sends the next load back to the mode list, because startLoader
            // tests mSearch with TextUtils.isEmpty.
            mSearch = mViewHolder.search.getText().toString();
            mPagination = null;
            // As in refresh, paging may have been turned off at the last page of the list before.
            mAdapter.setFooterVisible(true);
            enableScrollListener();

            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
            startLoader();

            AppUtils.hideKeyboard(mViewHolder.searchButton.getWindowToken());
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh();
        }

    };

    /**
     * Opens the tapped user's profile by id.
     */
    private MembersAdapter.OnMemberClickListener mOnMemberClickListener = new MembersAdapter.OnMemberClickListener() {

        @Override
        public void onMemberClick(User user) {
            ProfileActivity.startActivity(getActivity(), user.getId());
        }

    };

    /**
     * Shows progress, then chooses unsubscribe or subscribe from the user's current flag.
     * restartLoader is used so that each tap builds a new loader for the new user, even if an
     * earlier one exists under the same id.
     */
    private MembersAdapter.OnSubscribeClickListener mOnSubscribeClickListener = new MembersAdapter.OnSubscribeClickListener() {

        @Override
        public void onSubscribeClick(User user) {
            showProgress();

            Bundle args = new Bundle();
            args.putSerializable(ARG_USER, user);

            if (user.isSubscribed()) {
                getLoaderManager().restartLoader(UNSUBSCRIBE_FROM_USER_LOADER_ID, args, mUnsubscribeFromUserLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(SUBSCRIBE_TO_USER_LOADER_ID, args, mSubscribeToUserLoaderCallbacks);
            }
        }

    };

    private LoaderManager.LoaderCallbacks<List<User>> mAllUsersLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {
            // Page numbers start at 1; a later page follows from the last stored pagination when
            // the scroll listener calls startLoader.
            int page = 1;

            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }

            return new UsersLoader(getActivity(), page);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> users) {
            // Success needs both no loader errors and a non-null list. An empty result shows the
            // empty view only on the first page; an empty later page goes to onUsersLoaded and may
            // end paging. On failure ErrorHelper gets first chance, and only when it returns false
            // is the error view shown, replacing any pages already on screen. mPagination is left
            // unchanged on failure.
            mViewHolder.swipeRefreshLayout.setRefreshing(false);

            boolean hasErrors = ((AbstractErrorHandlingLoader<List<User>>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (!hasErrors && users != null) {
                mPagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                if (users.isEmpty() && mPagination.isFirstPage()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                } else {
                    onUsersLoaded(users);
                }
            } else {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
            // Do nothing.
        }

    };

    /**
     * Same flow as mAllUsersLoaderCallbacks, but the loader lists the subscribers of the user held
     * by UserManager.
     */
    private LoaderManager.LoaderCallbacks<List<User>> mSubscribersLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {
            int page = 1;

            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }

            return new SubscribersLoader(getActivity(),
                    UserManager.getInstance().getUser().getId(), page);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> users) {
            mViewHolder.swipeRefreshLayout.setRefreshing(false);

            boolean hasErrors = ((AbstractErrorHandlingLoader<List<User>>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (!hasErrors && users != null) {
                mPagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                if (users.isEmpty() && mPagination.isFirstPage()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                } else {
                    onUsersLoaded(users);
                }
            } else {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
            // Do nothing.
        }

    };

    /**
     * Same flow as mAllUsersLoaderCallbacks, but the loader lists the subscriptions of the user
     * held by UserManager.
     */
    private LoaderManager.LoaderCallbacks<List<User>> mSubscriptionsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {
            int page = 1;

            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }

            return new SubscriptionsLoader(getActivity(),
                    UserManager.getInstance().getUser().getId(), page);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> users) {
            mViewHolder.swipeRefreshLayout.setRefreshing(false);

            boolean hasErrors = ((AbstractErrorHandlingLoader<List<User>>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (!hasErrors && users != null) {
                mPagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                if (users.isEmpty() && mPagination.isFirstPage()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                } else {
                    onUsersLoaded(users);
                }
            } else {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
            // Do nothing.
        }

    };

    /**
     * Same flow as mAllUsersLoaderCallbacks, but the loader is given the mode and the current
     * search term with the page.
     */
    private LoaderManager.LoaderCallbacks<List<User>> mSearchUsersLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {
            int page = 1;

            if (mPagination != null) {
                page = mPagination.getCurrentPage() + 1;
            }

            return new SearchUsersLoader(getActivity(), mType, mSearch, page);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> users) {
            mViewHolder.swipeRefreshLayout.setRefreshing(false);

            boolean hasErrors = ((AbstractErrorHandlingLoader<List<User>>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (!hasErrors && users != null) {
                mPagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                if (users.isEmpty() && mPagination.isFirstPage()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                } else {
                    onUsersLoaded(users);
                }
            } else {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
            // Do nothing.
        }

    };

    private LoaderManager.LoaderCallbacks<Void> mSubscribeToUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        // Keeps the user from onCreateLoader until onLoadFinished; a second tap before the first
        // finishes overwrites it.
        private User mUser;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            mUser = (User) args.getSerializable(ARG_USER);
            return new SubscribeToUserLoader(getActivity(), mUser.getId());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            // Destroys the one-shot loader so its result is not delivered again later, for example
            // when the fragment restarts.
            getLoaderManager().destroyLoader(SUBSCRIBE_TO_USER_LOADER_ID);
            dismissProgress();

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                mAdapter.setSubscribed(mUser.getId(), true);
                // Tags the broadcast with this fragment's mode so that its own receiver ignores it
                // while other modes refresh.
                BroadcastHelper.sendRefreshMembersLists(mType);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            // Do nothing.
        }

    };

    private LoaderManager.LoaderCallbacks<Void> mUnsubscribeFromUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        private User mUser;

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            mUser = (User) args.getSerializable(ARG_USER);
            return new UnsubscribeFromUserLoader(getActivity(), mUser.getId());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            getLoaderManager().destroyLoader(UNSUBSCRIBE_FROM_USER_LOADER_ID);
            dismissProgress();

            boolean hasErrors = ((AbstractErrorHandlingLoader<Void>) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // In the subscriptions list an unsubscribed user no longer belongs, so the row is
                // removed instead of having its flag cleared.
                if (mType == Type.SUBSCRIPTIONS) {
                    mAdapter.remove(mUser);
                } else {
                    mAdapter.setSubscribed(mUser.getId(), false);
                }

                BroadcastHelper.sendRefreshMembersLists(mType);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            // Do nothing.
        }

    };

    /**
     * Receives broadcasts only between onStart and onStop, so a stopped fragment misses them until
     * it is next reloaded.
     */
    private BroadcastReceiver mOnRefreshMembersListsBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Type source = (Type) intent.getSerializableExtra(BroadcastHelper.BROADCAST_REFRESH_MEMBERS_LISTS_SOURCE);

            if (source != mType) {
                refresh();
            }
        }

    };

    /**
     * A first page replaces the adapter's items and later pages are appended. On the last page the
     * footer is hidden and the scroll listener removed, so no further page is requested until
     * refresh or a new search.
     */
    private void onUsersLoaded(List<User> users) {
        if (mPagination.isFirstPage()) {
            mAdapter.setItems(users);
        } else {
            mAdapter.addItems(users);
        }

        if (mPagination.isLastPage()) {
            mAdapter.setFooterVisible(false);
            disableScrollListener();
        }

        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
    }

    private void enableScrollListener() {
        // Replaces any previous listener with a new one. onLoadMore ignores pageToLoad and does
        // nothing until the first page has set mPagination, or once the last page is reached.
        mViewHolder.members.setOnScrollListener(new EndlessRecyclerOnScrollListener(mViewHolder.members.getLayoutManager()) {

            @Override
            public void onLoadMore(int pageToLoad) {
                if (mPagination != null && !mPagination.isLastPage()) {
                    startLoader();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pull-to-refresh is only allowed while the list is scrolled to the top.
                int i = mViewHolder.members != null && mViewHolder.members.getChildCount() != 0 ? mViewHolder.members.getChildAt(0).getTop() : 0;
                // A list with no children yields 0, so pull-to-refresh stays enabled when the list
                // is empty.
                mViewHolder.swipeRefreshLayout.setEnabled(i >= 0);
            }

        });
    }

    private void disableScrollListener() {
        // Removing the listener also stops updating the swipe-refresh enabled state on scroll.
        mViewHolder.members.setOnScrollListener(null);
    }

    /**
     * restartLoader discards any running loader with the same id and calls onCreateLoader again,
     * which reads mPagination and mSearch at this moment; no args are needed for that reason.
     */
    private void startLoader() {
        if (!TextUtils.isEmpty(mSearch)) {
            getLoaderManager().restartLoader(SEARCH_USERS_LOADER_ID, null, mSearchUsersLoaderCallbacks);
        } else {
            switch (mType) {
                case ALL:
                    getLoaderManager().restartLoader(ALL_USERS_LOADER_ID, null, mAllUsersLoaderCallbacks);
                    break;
                case SUBSCRIBERS:
                    getLoaderManager().restartLoader(SUBSCRIBERS_LOADER_ID, null, mSubscribersLoaderCallbacks);
                    break;
                case SUBSCRIPTIONS:
                    getLoaderManager().restartLoader(SUBSCRIPTIONS_LOADER_ID, null, mSubscriptionsLoaderCallbacks);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses LocalBroadcastManager, so only refresh broadcasts sent inside this app's process
        // arrive here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnRefreshMembersListsBroadcastReceiver,
                new IntentFilter(BroadcastHelper.BROADCAST_REFRESH_MEMBERS_LISTS));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnRefreshMembersListsBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references; callbacks arriving after this point would find mViewHolder null.
        mViewHolder = null;
    }

}
