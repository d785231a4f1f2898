/*
 * Shows a user's profile on a tablet: a counters area, a header fragment and a feed fragment.
 * onCreate decides whether the profile is the logged-in user's own. That flag picks the feed type,
 * which UserLoader constructor to use, and whether onStart sends an analytics screen hit. The user
 * load switches the view to the content or to an error view with a retry button that reloads. Each
 * successful load fills the counters and then posts a transaction that puts in a fresh
 * UserHeaderFragment.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.UserLoader;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.FeedType;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.utils.DebugLog;

public class TabletProfileFragment extends BaseFragment{

    /**
     * Also used as the tag of the UserHeaderFragment that setValues adds.
     */
    public static final String TAG = "TabletProfileFragment";

    private static final String ARG_USER_ID = "ARG_USER_ID";
    /**
     * Child indexes of the switcher ViewAnimator.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_ERROR = 2;

    private static final int USER_LOADER_ID = 0;

    private ViewHolder mViewHolder;
    private String mUserId;
    private boolean mIsOwnProfile;

    /**
     * A null or empty id makes onCreate treat the profile as the logged-in user's own.
     */
    public static TabletProfileFragment newInstance(String userId) {
        TabletProfileFragment fragment = new TabletProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    public static TabletProfileFragment newInstance() {
        return newInstance(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUserId.equals runs only for a non-empty id, and in that case the logged-in user from
        // UserManager is read to compare ids.
        mUserId = getArguments().getString(ARG_USER_ID);
        // if there is no user id passed as arg or someone passed the own user id, the profile is the logged user one
        mIsOwnProfile = TextUtils.isEmpty(mUserId) || mUserId.equals(UserManager.getInstance().getUser().getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_profile_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);

        mViewHolder.photoTutorialsCount = (TextView) v.findViewById(R.id.profile_photo_tuto_count);
        mViewHolder.videoTutorialsCount = (TextView) v.findViewById(R.id.profile_video_tuto_count);
        mViewHolder.viewsCount = (TextView) v.findViewById(R.id.profile_view_count);
        mViewHolder.likesCount = (TextView) v.findViewById(R.id.profile_like_count);
        mViewHolder.commentsCount = (TextView) v.findViewById(R.id.profile_comment_count);
        mViewHolder.sharesCount = (TextView) v.findViewById(R.id.profile_share_count);

        mViewHolder.errorRetry = v.findViewById(R.id.error_retry);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The feed is added only on first creation, because after recreation the fragment manager
        // restores the earlier feed. The feed goes into this fragment's own FragmentManager, not a
        // child manager.
        if (savedInstanceState == null) {
            FeedFragment fragment = mIsOwnProfile ? FeedFragment.newInstance(FeedType.PERSONAL, true) : FeedFragment.newInstance(FeedType.USER, mUserId, true);
            getFragmentManager().beginTransaction().replace(R.id.feed_fragment_container, fragment, FeedFragment.TAG).commit();
        }

        mViewHolder.errorRetry.setOnClickListener(mRetryClick);
        // The loading view is shown before every load, including the first one.
        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        getLoaderManager().restartLoader(USER_LOADER_ID, null, mUserLoaderCallbacks);
    }

    private View.OnClickListener mRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
            getLoaderManager().restartLoader(USER_LOADER_ID, null, mUserLoaderCallbacks);
        }
    };

    private LoaderManager.LoaderCallbacks<User> mUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<User>() {
        @Override
        public Loader<User> onCreateLoader(int id, Bundle args) {
            // The own profile uses the constructor with no id; any other profile passes mUserId.
            return mIsOwnProfile ? new UserLoader(getActivity()) : new UserLoader(getActivity(), mUserId);
        }

        @Override
        public void onLoadFinished(Loader<User> loader, User user) {
            // On any error only the error view is shown, and its retry button restarts this same
            // loader.
            if (((AbstractErrorHandlingLoader)loader).hasErrors()) {
                DebugLog.e("Error");
                mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
            } else {
                setValues(user);
                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            }
        }

        @Override
        public void onLoaderReset(Loader<User> loader) {}
    };

    /**
     * Each tutorial line is a bold label with the count in brackets; for label L and count 3 it
     * reads as bold L followed by " (3)".
     */
    private void setValues(final User user) {
        mViewHolder.photoTutorialsCount.setText(
                Html.fromHtml("<b>" + getString(R.string.tuto_photo) + "</b> ("
                        + String.valueOf(user.getPhotoTutorialsCount()) + ")"));
        mViewHolder.videoTutorialsCount.setText(
                Html.fromHtml("<b>" + getString(R.string.tuto_video) + "</b> (" +
                        String.valueOf(user.getVideoTutorialsCount()) + ")"));

        // The received counters are shown as plain decimal strings.
        mViewHolder.viewsCount.setText(String.valueOf(user.getReceivedViewsCount()));
        mViewHolder.likesCount.setText(String.valueOf(user.getReceivedLikesCount()));
        mViewHolder.commentsCount.setText(String.valueOf(user.getReceivedCommentsCount()));
        mViewHolder.sharesCount.setText(String.valueOf(user.getReceivedSharesCount()));

        // The header transaction is posted because fragment transactions cannot be committed
        // inside onLoadFinished. By then the fragment may be gone, or its state saved; a
        // recreated profile loads the user again and puts its own header in.
        getHandler().post(new Runnable() {
            @Override
            public void run(){
                if (!isAdded()) {
                    return;
                }
                UserHeaderFragment fragment = UserHeaderFragment.newInstance(false, user);
                // Each successful load, including one after a retry, replaces the header with one
                // built from the newest user.
                getFragmentManager().beginTransaction().replace(R.id.profile_fragment_content_container, fragment, TabletProfileFragment.TAG).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen hit is sent on every start, but only for the own profile.
        if (mIsOwnProfile) {
            AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_my_profile));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views; the retry listener and loader callbacks must not run once the view
        // is destroyed.
        mViewHolder = null;
    }

    private static class ViewHolder {
        ViewAnimator switcher;

        TextView photoTutorialsCount;
        TextView videoTutorialsCount;
        TextView viewsCount;
        TextView likesCount;
        TextView commentsCount;
        TextView sharesCount;

        View errorRetry;
    }
}
