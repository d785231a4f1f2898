/*
 * Shows a user's profile: counters for tutorials and received views, likes, comments and shares, a
 * user header, and that user's feed. The user id comes from fragment arguments, and the
 * own-profile flag derived from it selects the feed type, the loader constructor and whether an
 * analytics screen view is sent. onActivityCreated embeds the feed on first creation, shows the
 * loading child of a ViewAnimator and restarts the user loader. The load result switches to the
 * content or error child, and the retry view restarts the same loader. setValues fills the
 * counters and posts the header fragment replacement through the handler.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.UserLoader;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.FeedType;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class ProfileFragment extends BaseFragment {
    private static final String ARG_USER_ID = "ARG_USER_ID";

    private static final int USER_LOADER_ID = 0;

    public static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Child indexes passed to setDisplayedChild on the switcher, so they must follow the order of
     * the ViewAnimator's children in profile_fragment.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_ERROR = 2;

    private static class ViewHolder {
        TextView photoTutorialsCount;
        TextView videoTutorialsCount;
        TextView viewsCount;
        TextView likesCount;
        TextView commentsCount;
        TextView sharesCount;
        View errorRetry;
        ViewAnimator switcher;
    }

    private ViewHolder mViewHolder;

    private boolean mIsOwnProfile;
    private String mUserId;

    /**
     * The id is kept in the arguments bundle so it survives fragment recreation; a null id is
     * allowed and later counts as the own profile.
     */
    public static ProfileFragment newInstance(String userId) {
        ProfileFragment f = new ProfileFragment();

        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        f.setArguments(args);

        return f;
    }

    /**
     * Own-profile variant: stores a null id.
     */
    public static ProfileFragment newInstance() {
        return newInstance(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are always set when the fragment is built through either newInstance.
        mUserId = getArguments().getString(ARG_USER_ID);
        // An empty or missing id, or one equal to UserManager's current user id, means own
        // profile; for example newInstance() gives null and so own, and newInstance("42") is own
        // only when the current user's id is "42".
        mIsOwnProfile = TextUtils.isEmpty(mUserId)
                || mUserId.equals(UserManager.getInstance().getUser().getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.profile_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.photoTutorialsCount = (TextView) v.findViewById(R.id.photo_tutorials_count);
        mViewHolder.videoTutorialsCount = (TextView) v.findViewById(R.id.video_tutorials_count);
        mViewHolder.viewsCount = (TextView) v.findViewById(R.id.views_count);
        mViewHolder.likesCount = (TextView) v.findViewById(R.id.likes_count);
        mViewHolder.commentsCount = (TextView) v.findViewById(R.id.comments_count);
        mViewHolder.sharesCount = (TextView) v.findViewById(R.id.shares_count);
        mViewHolder.errorRetry = v.findViewById(R.id.error_retry);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on first creation, because after recreation the fragment manager restores the feed
        // fragment itself, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            FeedFragment fragment;
            if (mIsOwnProfile) {
                fragment = FeedFragment.newInstance(FeedType.PERSONAL, true);
            } else {
                fragment = FeedFragment.newInstance(FeedType.USER, mUserId, true);
            }

            getFragmentManager().beginTransaction()
                    .replace(R.id.feed_fragment_container, fragment, FeedFragment.TAG).commit();
        }

        mViewHolder.errorRetry.setOnClickListener(mRetryClick);

        // restartLoader, not initLoader, so every view creation discards any earlier result and
        // fetches the user again.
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
            // The own profile uses the loader constructor without an id, and another user's
            // profile passes mUserId.
            return mIsOwnProfile ? new UserLoader(getActivity()) : new UserLoader(getActivity(),
                    mUserId);
        }

        @Override
        public void onLoadFinished(Loader<User> loader, final User user) {
            // Both casts rely on UserLoader being an AbstractErrorHandlingLoader.
            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            if (hasErrors) {
                // The error page with its retry view is shown only when ErrorHelper returns false;
                // when it returns true the switcher is left unchanged.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
                }
            } else {
                setValues(user);
                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            }
        }

        @Override
        public void onLoaderReset(Loader<User> loader) {
            // Empty
        }
    };

    private void setValues(final User user) {
        mViewHolder.photoTutorialsCount.setText(String.valueOf(user.getPhotoTutorialsCount()));
        mViewHolder.videoTutorialsCount.setText(String.valueOf(user.getVideoTutorialsCount()));
        mViewHolder.viewsCount.setText(String.valueOf(user.getReceivedViewsCount()));
        mViewHolder.likesCount.setText(String.valueOf(user.getReceivedLikesCount()));
        mViewHolder.commentsCount.setText(String.valueOf(user.getReceivedCommentsCount()));
        mViewHolder.sharesCount.setText(String.valueOf(user.getReceivedSharesCount()));

        // The header transaction is posted instead of committed here, because this runs inside
        // onLoadFinished, where the support fragment framework refuses to commit fragment
        // transactions.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                UserHeaderFragment fragment = UserHeaderFragment.newInstance(false, user);

                getFragmentManager().beginTransaction()
                        .replace(R.id.profile_fragment_content_container, fragment, TAG).commit();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics are sent only for the own profile, on every start.
        if (mIsOwnProfile) {
            AnalyticsHelper.sendScreenViewHit(getActivity(),
                    getString(R.string.analytics_screen_name_my_profile));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mViewHolder = null;
    }
}
