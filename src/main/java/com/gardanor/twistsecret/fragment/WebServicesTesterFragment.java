/*
 * Drives one hardcoded request per backend web-service operation from a single screen of buttons
 * and logs each outcome. A click shows a progress indicator and starts a support-library Loader
 * under that operation's own id. The paired LoaderCallbacks builds the loader with fixed arguments
 * and, when it finishes, dismisses the progress indicator and destroys the loader. It then logs
 * either the loader's WSError list or the returned data, plus pagination where the call has it.
 * Post creation also takes a picture from the camera or a picture or video from chooser dialogs,
 * sharing mPictureUri and mVideoUri with the create-post callbacks.
 */
package com.gardanor.twistsecret.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.CommonPostDetailsActivity;
import com.gardanor.twistsecret.activity.CreateCommonPostActivity;
import com.gardanor.twistsecret.activity.MainActivity;
import com.gardanor.twistsecret.fragment.dialog.ChoosePictureDialogFragment;
import com.gardanor.twistsecret.fragment.dialog.ChooseVideoDialogFragment;
import com.gardanor.twistsecret.helper.PictureHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.BadgesSectionsLoader;
import com.gardanor.twistsecret.loader.CommentsLoader;
import com.gardanor.twistsecret.loader.CreateCommentLoader;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.loader.DeleteLikeLoader;
import com.gardanor.twistsecret.loader.FeedLoader;
import com.gardanor.twistsecret.loader.LikedCommentsLoader;
import com.gardanor.twistsecret.loader.LikedPostsLoader;
import com.gardanor.twistsecret.loader.LikesLoader;
import com.gardanor.twistsecret.loader.LogoutLoader;
import com.gardanor.twistsecret.loader.MyBadgesLoader;
import com.gardanor.twistsecret.loader.MySubscriptionsFromListLoader;
import com.gardanor.twistsecret.loader.PostLoader;
import com.gardanor.twistsecret.loader.PostsByTagsLoader;
import com.gardanor.twistsecret.loader.ReportCommentLoader;
import com.gardanor.twistsecret.loader.ReportPostLoader;
import com.gardanor.twistsecret.loader.SearchCommonPostsLoader;
import com.gardanor.twistsecret.loader.SearchTutorialPostsLoader;
import com.gardanor.twistsecret.loader.SearchUsersLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.loader.SubscribeToUserLoader;
import com.gardanor.twistsecret.loader.SubscribersLoader;
import com.gardanor.twistsecret.loader.SubscriptionsLoader;
import com.gardanor.twistsecret.loader.UnsubscribeFromUserLoader;
import com.gardanor.twistsecret.loader.UpdatePasswordLoader;
import com.gardanor.twistsecret.loader.UpdateUserLoader;
import com.gardanor.twistsecret.loader.UserLoader;
import com.gardanor.twistsecret.loader.UsersLoader;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.Badge;
import com.gardanor.twistsecret.model.BadgesResponse;
import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.model.FeedType;
import com.gardanor.twistsecret.model.Like;
import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.PictureStepCreation;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.Report;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.VideoStepCreation;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.CommentRequest;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.retrofit.model.ReportRequest;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListRequest;
import com.gardanor.twistsecret.retrofit.model.UpdatePasswordRequest;
import com.gardanor.twistsecret.retrofit.model.UserRequest;
import com.gardanor.twistsecret.utils.DebugLog;
import com.gardanor.twistsecret.widget.AvatarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for both chooser dialogs: mOnChooseVideoClick and mOnChoosePictureClick
 * pass this fragment to newInstance, and the dialogs report back through onVideoRetrieved and
 * onPictureRetrieved. Every loader here belongs to this fragment's LoaderManager, so each id below
 * needs to be unique only among the loaders in this class.
 */
public class WebServicesTesterFragment extends BaseFragment implements ChooseVideoDialogFragment.OnVideoRetrievedListener, ChoosePictureDialogFragment.OnPictureRetrievedListener {

    /**
     * Each id is used in exactly three places: the click listener's initLoader call, and the
     * destroyLoader call in its own callbacks' onLoadFinished. If a callbacks object destroyed a
     * different id, its own loader would stay registered, and the next click would get the old
     * loader back instead of a new request.
     */
    private static final int GLOBAL_FEED_LOADER_ID = 0;
    private static final int TRENDING_FEED_LOADER_ID = 1;
    private static final int PERSONAL_FEED_LOADER_ID = 2;
    private static final int USER_FEED_LOADER_ID = 3;
    private static final int POST_LOADER_ID = 4;
    private static final int LIKES_LOADER_ID = 5;
    private static final int CREATE_LIKE_LOADER_ID = 6;
    private static final int DELETE_LIKE_LOADER_ID = 7;
    private static final int CREATE_POST_LOADER_ID = 8;
    private static final int LOGOUT_LOADER = 9;
    private static final int CREATE_COMMENT_LOADER = 10;
    private static final int COMMENTS_LOADER = 11;
    private static final int LIKED_POSTS_LOADER_ID = 12;
    private static final int LIKED_COMMENTS_LOADER_ID = 13;
    private static final int SHARE_POST_LOADER_ID = 14;
    private static final int POSTS_BY_TAGS_LOADER_ID = 15;
    private static final int BADGES_SECTIONS_LOADER_ID = 16;
    private static final int MY_BADGES_LOADER_ID = 17;
    private static final int USERS_LOADER_ID = 18;
    private static final int USER_LOADER_ID = 19;
    private static final int UPDATE_USER_LOADER_ID = 20;
    private static final int UPDATE_PASSWORD_LOADER_ID = 21;
    private static final int SUBSCRIBE_TO_USER_LOADER_ID = 22;
    private static final int UNSUBSCRIBE_FROM_USER_LOADER_ID = 23;
    private static final int SUBSCRIBERS_LOADER_ID = 24;
    private static final int SUBSCRIPTIONS_LOADER_ID = 25;
    private static final int MY_SUBSCRIPTIONS_FROM_LIST_LOADER_ID = 26;
    private static final int SEARCH_TUTORIAL_POSTS_LOADER_ID = 27;
    private static final int SEARCH_COMMON_POSTS_LOADER_ID = 28;
    private static final int SEARCH_USERS_LOADER_ID = 29;
    private static final int REPORT_POST_LOADER_ID = 30;
    private static final int REPORT_COMMENT_LOADER_ID = 31;

    /**
     * Request codes live apart from loader ids, so this value of 1 does not clash with
     * TRENDING_FEED_LOADER_ID, which is also 1. Only onActivityResult reads request codes, and it
     * only handles this one.
     */
    private static final int REQUEST_TAKE_PICTURE = 1;

    /**
     * Bundle key under which onSaveInstanceState stores mPictureUri and onCreate reads it back.
     */
    private static final String STATE_PICTURE_URI = "STATE_PICTURE_URI";

    /**
     * Picture used by the photo create-post path. It is set by the camera launch or by the picture
     * dialog, and reset to null when the camera returns without RESULT_OK. onCreateLoader
     * dereferences it whenever mVideoUri is null.
     */
    private Uri mPictureUri;
    /**
     * Picture path is the default, and a non-null value here overrides it. This is set by
     * onVideoRetrieved and cleared in the create-post onLoadFinished, so only one create-post load
     * uses it. It is not written to the saved state, unlike mPictureUri.
     */
    private Uri mVideoUri;
    /**
     * Found in onCreateView and given its default image in onActivityCreated. That order works
     * because the framework calls onCreateView before onActivityCreated, so the field is set by
     * then.
     */
    private AvatarView mAvatarView;

    /**
     * Restores only the camera target. When savedInstanceState is null, the fragment is new and
     * mPictureUri keeps its default of null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may still be in front when the fragment is recreated.
        if (savedInstanceState != null) {
            // getParcelable returns null when the key is missing, so a state saved while no
            // picture was pending gives back a null uri.
            mPictureUri = savedInstanceState.getParcelable(STATE_PICTURE_URI);
        }
    }

    /**
     * Saves mPictureUri even when it is null, so onCreate can restore either case.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PICTURE_URI, mPictureUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.web_services_tester_fragment, container, false);

        // Each button gets a listener field declared further down. Instance field initializers all
        // run during construction, before onCreateView, so none of these listeners is null here.
        v.findViewById(R.id.get_global_feed).setOnClickListener(mOnGetGlobalFeedClick);
        v.findViewById(R.id.get_trending_feed).setOnClickListener(mOnGetTrendingFeedClick);
        v.findViewById(R.id.get_personal_feed).setOnClickListener(mOnGetPersonalFeedClick);
        v.findViewById(R.id.get_user_feed).setOnClickListener(mOnGetUserFeedClick);
        v.findViewById(R.id.get_post).setOnClickListener(mOnGetPostClick);
        v.findViewById(R.id.get_likes).setOnClickListener(mOnGetLikesClick);
        v.findViewById(R.id.create_like).setOnClickListener(mOnCreateLikeClick);
        v.findViewById(R.id.delete_like).setOnClickListener(mOnDeleteLikeClick);
        v.findViewById(R.id.create_post).setOnClickListener(mOnCreatePostClick);
        v.findViewById(R.id.logout).setOnClickListener(mOnLogoutClick);
        v.findViewById(R.id.create_comment).setOnClickListener(mOnCreateCommentClick);
        v.findViewById(R.id.get_comments).setOnClickListener(mOnGetCommentsClick);
        v.findViewById(R.id.get_liked_posts).setOnClickListener(mOnGetLikedPostsClick);
        v.findViewById(R.id.get_liked_comments).setOnClickListener(mOnGetLikedCommentsClick);
        v.findViewById(R.id.share_post).setOnClickListener(mOnSharePostClick);
        v.findViewById(R.id.get_posts_by_tags).setOnClickListener(mOnGetPostsByTagsClick);
        v.findViewById(R.id.get_badges_sections).setOnClickListener(mOnGetBadgesSectionsClick);
        v.findViewById(R.id.get_my_badges).setOnClickListener(mOnGetMyBadgesClick);
        v.findViewById(R.id.get_users).setOnClickListener(mOnGetUsersClick);
        v.findViewById(R.id.get_user).setOnClickListener(mOnGetUserClick);
        v.findViewById(R.id.update_user).setOnClickListener(mOnUpdateUserClick);
        v.findViewById(R.id.update_password).setOnClickListener(mOnUpdatePasswordClick);
        v.findViewById(R.id.subscribe_to_user).setOnClickListener(mOnSubscribeToUserClick);
        v.findViewById(R.id.unsubscribe_from_user).setOnClickListener(mOnUnsubscribeFromUserClick);
        v.findViewById(R.id.get_subscribers).setOnClickListener(mOnGetSubscribersClick);
        v.findViewById(R.id.get_subscriptions).setOnClickListener(mOnGetSubscriptionsClick);
        v.findViewById(R.id.get_my_subscriptions_from_list).setOnClickListener(mOnGetMySubscriptionsFromListClick);
        v.findViewById(R.id.search_tutorial_posts).setOnClickListener(mOnSearchTutorialPostsClick);
        v.findViewById(R.id.search_common_posts).setOnClickListener(mOnSearchCommonPostsClick);
        v.findViewById(R.id.search_users).setOnClickListener(mOnSearchUsersClick);
        v.findViewById(R.id.report_post).setOnClickListener(mOnReportPostClick);
        v.findViewById(R.id.report_comment).setOnClickListener(mOnReportCommentClick);
        // The last five buttons start no loader: three open activities and two show chooser
        // dialogs, so they never show or dismiss the progress indicator.
        v.findViewById(R.id.show_post).setOnClickListener(mOnShowPostClick);
        v.findViewById(R.id.create_post_interface).setOnClickListener(mOnCreatePostInterfaceClick);
        v.findViewById(R.id.main_activity).setOnClickListener(mOnMainActivityClick);
        v.findViewById(R.id.choose_video).setOnClickListener(mOnChooseVideoClick);
        v.findViewById(R.id.choose_picture).setOnClickListener(mOnChoosePictureClick);

        // The cast assumes the layout's avatar_view element is an AvatarView, and it fails with
        // ClassCastException otherwise.
        mAvatarView = (AvatarView) v.findViewById(R.id.avatar_view);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default drawable is loaded once per activity creation, so a recreated fragment loads
        // it again.
        mAvatarView.loadImage(R.drawable.avatar_default);
    }

    /**
     * super is called first so the base fragment's own handling of the result runs before this
     * class's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_TAKE_PICTURE is handled, and any other request code falls through with
        // nothing done.
        switch (requestCode) {
            case REQUEST_TAKE_PICTURE:
                // On success the camera wrote its image to the uri that mOnCreatePostClick stored.
                // On any other result code, mPictureUri is cleared so a stale target is never
                // uploaded.
                if (resultCode == Activity.RESULT_OK) {

                    // mPictureUri was set when the camera was launched, and kept in the saved
                    // state, so it still holds the capture target when the result arrives.
                    DebugLog.d("Picture Uri : " + mPictureUri.getPath());

                    // Posting to the handler makes showProgress and initLoader run in a later
                    // message, after onActivityResult has returned, instead of inside the result
                    // delivery itself.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                            // The create-post loader reads mPictureUri, or mVideoUri if a video
                            // choice is still pending, when onCreateLoader runs.
                            getLoaderManager().initLoader(CREATE_POST_LOADER_ID, null, mCreatePostLoaderCallbacks);
                        }
                    });

                } else {
                    // Clearing the field means onCreateLoader would throw if a picture post were
                    // attempted next without a new picture being set.
                    mPictureUri = null;
                }

                break;
        }
    }

    @Override
    public void onVideoRetrieved(Uri uri, ChooseVideoDialogFragment.OnVideoRetrievedListener.Source source) {

        // uri.getPath() is only the path part of the uri. onCreateLoader later builds a File from
        // that same path.
        DebugLog.d("onVideoRetrieved : " + uri.getPath() + " - " + source);

        // Must be set before initLoader, because onCreateLoader checks this field to choose the
        // video branch.
        mVideoUri = uri;

        // This starts the same create-post loader as the camera and picture paths, which builds
        // a video tutorial while mVideoUri is set. As with the picture path, a create-post load
        // already running under this id is reused rather than restarted.
        getLoaderManager().initLoader(CREATE_POST_LOADER_ID, null, mCreatePostLoaderCallbacks);
    }

    @Override
    public void onPictureRetrieved(Uri uri, ChoosePictureDialogFragment.OnPictureRetrievedListener.Source source) {

        // mVideoUri is left as it is here, so if a video choice is still pending, onCreateLoader
        // builds a video post instead of a photo post.
        mPictureUri = uri;

        // No showProgress call comes before this load, yet onLoadFinished still calls
        // dismissProgress when it completes.
        getLoaderManager().initLoader(CREATE_POST_LOADER_ID, null, mCreatePostLoaderCallbacks);
    }

    /**
     * All loader buttons follow the same pattern: show progress, then initLoader with a null args
     * Bundle. All request parameters are fixed inside onCreateLoader, so args is never read.
     */
    private View.OnClickListener mOnGetGlobalFeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // initLoader creates a loader through onCreateLoader only when no loader with this id
            // exists. Because onLoadFinished destroys the loader, each later click creates a new
            // one and sends a new request. A click while a request is still running reuses the
            // loader already running.
            getLoaderManager().initLoader(GLOBAL_FEED_LOADER_ID, null, mGlobalFeedLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetTrendingFeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // The same as the global feed button, but under id 1 with the trending callbacks.
            getLoaderManager().initLoader(TRENDING_FEED_LOADER_ID, null, mTrendingFeedLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetPersonalFeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Uses id 2, whose callbacks ask for the personal feed.
            getLoaderManager().initLoader(PERSONAL_FEED_LOADER_ID, null, mPersonalFeedLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetUserFeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Uses id 3. Its onCreateLoader needs a current user in UserManager at the time the
            // loader is created.
            getLoaderManager().initLoader(USER_FEED_LOADER_ID, null, mUserFeedLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetPostClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Fetches one post by the fixed id set in mPostLoaderCallbacks.
            getLoaderManager().initLoader(POST_LOADER_ID, null, mPostLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetLikesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Lists likes on the fixed post id used by several callbacks below.
            getLoaderManager().initLoader(LIKES_LOADER_ID, null, mLikesLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnCreateLikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Sends a like carrying both a post id and a comment id, as set in
            // mCreateLikeLoaderCallbacks.
            getLoaderManager().initLoader(CREATE_LIKE_LOADER_ID, null, mCreateLikeLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnDeleteLikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Removes a like from the fixed post id, which is the same post the create-like call
            // uses.
            getLoaderManager().initLoader(DELETE_LIKE_LOADER_ID, null, mDeleteLikeLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnCreatePostClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Shows no progress and starts no loader. PictureHelper.takePicture launches the
            // camera with REQUEST_TAKE_PICTURE and returns the target uri, and the load starts
            // only once onActivityResult sees RESULT_OK.
            mPictureUri = PictureHelper.takePicture(WebServicesTesterFragment.this, REQUEST_TAKE_PICTURE);
        }
    };

    private View.OnClickListener mOnLogoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // The logout id constant lacks the _ID suffix that most ids here have, but it is used
            // the same way.
            getLoaderManager().initLoader(LOGOUT_LOADER, null, mLogoutLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnCreateCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Posts a comment with a fixed body on the fixed post id.
            getLoaderManager().initLoader(CREATE_COMMENT_LOADER, null, mCreateCommentLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetCommentsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Lists comments on the same post that create-comment writes to, so running create
            // then get shows the new comment in the logged list.
            getLoaderManager().initLoader(COMMENTS_LOADER, null, mCommentsLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetLikedPostsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Sends three fixed post ids, and the loader returns a list of strings that is logged
            // as it is.
            getLoaderManager().initLoader(LIKED_POSTS_LOADER_ID, null, mLikedPostsLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetLikedCommentsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Sends two fixed comment ids through the same kind of List<String> round trip as
            // liked posts.
            getLoaderManager().initLoader(LIKED_COMMENTS_LOADER_ID, null, mLikedCommentsLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnSharePostClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Shares the fixed post id, and the call returns no data (Void).
            getLoaderManager().initLoader(SHARE_POST_LOADER_ID, null, mSharePostLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetPostsByTagsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Queries by two fixed tags, and the result is logged with its pagination.
            getLoaderManager().initLoader(POSTS_BY_TAGS_LOADER_ID, null, mPostsByTagsLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetBadgesSectionsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Gets a single BadgesResponse object instead of a list.
            getLoaderManager().initLoader(BADGES_SECTIONS_LOADER_ID, null, mBadgesSectionsLoaderCallbacks);
        }
    };

    private View.OnClickListener mOnGetMyBadgesClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Lists the badges of the current session's user. No user id is passed.
            getLoaderManager().initLoader(MY_BADGES_LOADER_ID, null, mMyBadgesLoaderCallbacks);
        }
    };

    private OnClickListener mOnGetUsersClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Lists users with pagination and takes no arguments.
            getLoaderManager().initLoader(USERS_LOADER_ID, null, mUsersLoaderCallbacks);
        }
    };

    private OnClickListener mOnGetUserClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Gets one User, and UserLoader is built with no id.
            getLoaderManager().initLoader(USER_LOADER_ID, null, mUserLoaderCallbacks);
        }
    };

    private OnClickListener mOnUpdatePasswordClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Sends a fixed current and new password pair, and the call returns no data.
            getLoaderManager().initLoader(UPDATE_PASSWORD_LOADER_ID, null, mUpdatePasswordLoaderCallbacks);
        }
    };

    private OnClickListener mOnUpdateUserClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Sends a UserRequest with only the nickname set.
            getLoaderManager().initLoader(UPDATE_USER_LOADER_ID, null, mUpdateUserLoaderCallbacks);
        }
    };

    private OnClickListener mOnSubscribeToUserClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Subscribes to one fixed user id. Unsubscribe and subscribers use a different fixed
            // id.
            getLoaderManager().initLoader(SUBSCRIBE_TO_USER_LOADER_ID, null, mSubscribeToUserLoaderCallbacks);
        }
    };

    private OnClickListener mOnUnsubscribeFromUserClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Unsubscribes from the fixed user id that the subscribers call also queries.
            getLoaderManager().initLoader(UNSUBSCRIBE_FROM_USER_LOADER_ID, null, mUnsubscribeFromUserLoaderCallbacks);
        }
    };

    private OnClickListener mOnGetSubscribersClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Lists the subscribers of a fixed user id, with pagination.
            getLoaderManager().initLoader(SUBSCRIBERS_LOADER_ID, null, mSubscribersLoaderCallbacks);
        }
    };

    private OnClickListener mOnGetSubscriptionsClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Lists the subscriptions of the current UserManager user, with pagination.
            getLoaderManager().initLoader(SUBSCRIPTIONS_LOADER_ID, null, mSubscriptionsLoaderCallbacks);
        }
    };

    private OnClickListener mOnGetMySubscriptionsFromListClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showProgress();
            // Sends three fixed user ids in a SubscriptionsFromListRequest and logs the
            // List<String> that comes back.
            getLoaderManager().initLoader(MY_SUBSCRIPTIONS_FROM_LIST_LOADER_ID, null, mMySubscriptionsFromListLoaderCallbacks);
        }
    };

    private OnClickListener mOnShowPostClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens the detail activity on a fixed post id directly, without any web-service call
            // from this fragment.
            CommonPostDetailsActivity.startActivity(getActivity(), "posts-common-0b6f3bdc-2322-4c3b-b3c0-c94900d37a26");
        }
    };

    private OnClickListener mOnCreatePostInterfaceClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens the post-creation screen, whose own flow is separate from the create-post
            // loader here.
            CreateCommonPostActivity.startActivity(getActivity());
        }
    };

    private OnClickListener mOnSearchTutorialPostsClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Searches tutorial posts for a fixed phrase. Unlike the feeds, its success branch
            // does not log pagination.
            getLoaderManager().initLoader(SEARCH_TUTORIAL_POSTS_LOADER_ID, null, mSearchTutorialPostsLoaderCallbacks);
        }
    };

    private OnClickListener mOnSearchCommonPostsClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Searches common posts for a fixed query word.
            getLoaderManager().initLoader(SEARCH_COMMON_POSTS_LOADER_ID, null, mSearchCommonPostsLoaderCallbacks);
        }
    };

    private OnClickListener mOnMainActivityClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Launches the main activity from this test screen, and this fragment stays in the
            // back stack.
            MainActivity.startActivity(getActivity());
        }
    };

    private OnClickListener mOnChooseVideoClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The dialog is shown with its TAG constant. Once a video is picked, the dialog calls
            // onVideoRetrieved on this fragment, which starts the create-post loader.
            ChooseVideoDialogFragment.newInstance(WebServicesTesterFragment.this).show(getFragmentManager(), ChooseVideoDialogFragment.TAG);
        }
    };

    private OnClickListener mOnChoosePictureClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Shows the picture chooser, which reports back through onPictureRetrieved and leads
            // to a photo post.
            ChoosePictureDialogFragment.newInstance(WebServicesTesterFragment.this).show(getFragmentManager(), ChoosePictureDialogFragment.TAG);
        }
    };

    private OnClickListener mOnSearchUsersClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Searches users with a fixed name string across MembersListFragment.Type.ALL.
            getLoaderManager().initLoader(SEARCH_USERS_LOADER_ID, null, mSearchUsersLoaderCallbacks);
        }
    };

    private OnClickListener mOnReportPostClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Reports a fixed post id with a fixed message, and a Report object comes back.
            getLoaderManager().initLoader(REPORT_POST_LOADER_ID, null, mReportPostLoaderCallbacks);
        }
    };

    private OnClickListener mOnReportCommentClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgress();
            // Reports a fixed comment id with a fixed message, using the same Report result type
            // as the post report.
            getLoaderManager().initLoader(REPORT_COMMENT_LOADER_ID, null, mReportCommentLoaderCallbacks);
        }
    };

    /**
     * Every callbacks object below follows the same template: onCreateLoader builds a loader with
     * fixed inputs, onLoadFinished tears the loader down and logs errors or results, and
     * onLoaderReset does nothing because no result is kept in a field.
     */
    private LoaderCallbacks<List<Post>> mGlobalFeedLoaderCallbacks = new LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            // FeedType selects the feed. GLOBAL, TRENDING and PERSONAL take no user id, while
            // USER, further down, also passes one.
            return new FeedLoader(getActivity(), FeedType.GLOBAL);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {

            // Progress is dismissed before anything else, so the indicator goes away on both the
            // error and the success path.
            dismissProgress();
            // Destroying the loader here, inside its own completion callback, is what lets the
            // next click of this button create a new loader. Without it, initLoader would hand
            // back the finished loader and deliver its old result again.
            getLoaderManager().destroyLoader(GLOBAL_FEED_LOADER_ID);

            // The cast relies on the loader from onCreateLoader being an
            // AbstractErrorHandlingLoader, and it throws ClassCastException otherwise. The loader
            // instance passed in can still be read after destroyLoader has run on the line above.
            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Post>>) loader).getErrors();

            // A null list and an empty list both count as success. Only a non-empty list is logged
            // as an error, and the data is not logged then.
            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                // On the success path data.toString() is called directly, so this relies on the
                // loader giving non-null data whenever it reports no errors.
                DebugLog.d("Global Feed : " + data.toString());

                // Pagination is read from the same loader and is optional. A null value just skips
                // the log line below.
                Pagination pagination = ((AbstractErrorHandlingLoader<List<Post>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        // There is nothing to release: results are only logged, and no adapter or field holds the
        // loader's data.
        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {
        }
    };

    private LoaderCallbacks<List<Post>> mTrendingFeedLoaderCallbacks = new LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            // Same template as the global feed. Only FeedType.TRENDING and the id destroyed below
            // differ.
            return new FeedLoader(getActivity(), FeedType.TRENDING);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {

            dismissProgress();
            // Must match TRENDING_FEED_LOADER_ID, the id that mOnGetTrendingFeedClick started.
            getLoaderManager().destroyLoader(TRENDING_FEED_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Post>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Trending Feed : " + data.toString());

                Pagination pagination = ((AbstractErrorHandlingLoader<List<Post>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {
        }
    };

    private LoaderCallbacks<List<Post>> mPersonalFeedLoaderCallbacks = new LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            // FeedType.PERSONAL takes no user id, unlike the USER feed below.
            return new FeedLoader(getActivity(), FeedType.PERSONAL);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {

            dismissProgress();
            // Tears down the personal feed loader so the next click sends a new request.
            getLoaderManager().destroyLoader(PERSONAL_FEED_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Post>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Personal Feed : " + data.toString());

                Pagination pagination = ((AbstractErrorHandlingLoader<List<Post>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {
        }
    };

    private LoaderCallbacks<List<Post>> mUserFeedLoaderCallbacks = new LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            // Chained without null checks, so this needs UserManager to hold a current user with
            // an id when the loader is created. Otherwise it throws a NullPointerException while
            // the progress indicator is showing.
            String userId = UserManager.getInstance().getUser().getId();

            return new FeedLoader(getActivity(), FeedType.USER, userId);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {

            dismissProgress();
            // Tears down the user feed loader under USER_FEED_LOADER_ID.
            getLoaderManager().destroyLoader(USER_FEED_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Post>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("User Feed : " + data.toString());

                Pagination pagination = ((AbstractErrorHandlingLoader<List<Post>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {
        }
    };

    private LoaderCallbacks<Post> mPostLoaderCallbacks = new LoaderCallbacks<Post>() {

        @Override
        public Loader<Post> onCreateLoader(int id, Bundle args) {

            // A fixed post id, so this request always fetches the same post.
            String postId = "posts-phototutorial-b754b700-e2b5-45a9-86c9-fe5441370120";

            return new PostLoader(getActivity(), postId);
        }

        @Override
        public void onLoadFinished(Loader<Post> loader, Post data) {

            dismissProgress();
            // Destroys POST_LOADER_ID. This single-post result has no pagination step.
            getLoaderManager().destroyLoader(POST_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Post>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Post : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<Post> loader) {
        }
    };

    private LoaderCallbacks<List<Like>> mLikesLoaderCallbacks = new LoaderCallbacks<List<Like>>() {

        @Override
        public Loader<List<Like>> onCreateLoader(int id, Bundle args) {

            // The same fixed post id is used for likes, delete-like, comments, create-comment,
            // share and the first liked-post entry.
            String postId = "posts-common-a6ec993d-f568-4a8d-896e-9512cc9f2989";

            return new LikesLoader(getActivity(), postId);
        }

        @Override
        public void onLoadFinished(Loader<List<Like>> loader, List<Like> data) {

            dismissProgress();
            // Destroys LIKES_LOADER_ID. The likes list is paginated like the feeds.
            getLoaderManager().destroyLoader(LIKES_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Like>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Likes : " + data.toString());

                // The likes list is the only like-related call here that logs pagination.
                Pagination pagination = ((AbstractErrorHandlingLoader<List<Like>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Like>> loader) {
        }
    };

    private LoaderCallbacks<Void> mCreateLikeLoaderCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // Like creation is given both this post id and the comment id below. Delete-like is
            // given only the post id.
            String postId = "posts-common-a6ec993d-f568-4a8d-896e-9512cc9f2989";

            String commentId = "comment-0d36cfff-3e39-4193-9d0e-7bb015f91428";

            return new CreateLikeLoader(getActivity(), postId, commentId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // With a Void result there is no data to log. Success is logged only when the error
            // list is null or empty.
            getLoaderManager().destroyLoader(CREATE_LIKE_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Like Created !");
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }

    };

    private LoaderCallbacks<Void> mDeleteLikeLoaderCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            String postId = "posts-common-a6ec993d-f568-4a8d-896e-9512cc9f2989";

            // Only the post id is passed, so this call targets a like on the post itself.
            return new DeleteLikeLoader(getActivity(), postId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // Destroys DELETE_LIKE_LOADER_ID, so delete-like can be run again after create-like.
            getLoaderManager().destroyLoader(DELETE_LIKE_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Like Deleted !");
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }

    };

    /**
     * Builds a PHOTOS_TUTORIAL post titled "Photo Post" with a fixed body and two picture steps
     * taken from mPictureUri, or, after a video choice, a VIDEOS_TUTORIAL post with one step of
     * mVideoUri. The created Post is logged on success.
     */
    private LoaderCallbacks<Post> mCreatePostLoaderCallbacks = new LoaderCallbacks<Post>() {

        @Override
        public Loader<Post> onCreateLoader(int id, Bundle args) {

            // The video branch returns early, so a pending video always wins over mPictureUri. Its
            // single step is described as "description 0".
            if (mVideoUri != null) {
                VideoStepCreation step = new VideoStepCreation();
                step.setDescription("description 0");
                // new File is given mVideoUri.getPath(), so only the path part of the chosen uri
                // reaches the request.
                step.setVideo(new File(mVideoUri.getPath()));
                return new CreatePostLoader(getActivity(), Post.Type.VIDEOS_TUTORIAL, new CreatePostRequest().setTitle("Video Post")
                        .setBody("Look at this great video mPost").setVideoSteps(Collections.singletonList(step)));
            }

            String title = "Photo Post";
            String body = "Look at this great photo mPost";

            // Two steps, both using the same picture
            List<PictureStepCreation> steps = new ArrayList<>();

            // With i running from 0 to 1, the steps are described as "description 0" and
            // "description 1".
            for (int i = 0; i < 2; i++) {

                PictureStepCreation step = new PictureStepCreation();
                step.setDescription("description " + i);
                // mPictureUri must be non-null here, because its path is dereferenced directly.
                // The camera result and the picture dialog start this loader after setting it.
                // Each step gets a File built from that one path.
                step.setPicture(new File(mPictureUri.getPath()));

                steps.add(step);
            }

            CreatePostRequest createPostRequest = new CreatePostRequest().setTitle(title).setBody(body).setPictureSteps(steps);

            // The post type passed here matches the picture steps, just as VIDEOS_TUTORIAL matches
            // the video steps in the other branch.
            return new CreatePostLoader(getActivity(), Post.Type.PHOTOS_TUTORIAL, createPostRequest);
        }

        @Override
        public void onLoadFinished(Loader<Post> loader, Post data) {

            dismissProgress();
            // The camera path, both dialog paths and this teardown all use CREATE_POST_LOADER_ID,
            // so destroying it lets any of them start a new upload.
            getLoaderManager().destroyLoader(CREATE_POST_LOADER_ID);
            // Clearing the video uri whether the call failed or succeeded means the next
            // create-post load goes to the picture branch. mPictureUri is not cleared, so a later
            // picture post still finds the last picture.
            mVideoUri = null;

            List<WSError> errors = ((AbstractErrorHandlingLoader<Post>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Post Created : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<Post> loader) {
        }

    };

    private LoaderCallbacks<Void> mLogoutLoaderCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // Logout takes no arguments apart from the context.
            return new LogoutLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // Destroys LOGOUT_LOADER. Any later call that reads the current user through
            // UserManager depends on what the logout loader did to that state.
            getLoaderManager().destroyLoader(LOGOUT_LOADER);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Logout Completed !");
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }

    };

    private LoaderCallbacks<Comment> mCreateCommentLoaderCallbacks = new LoaderCallbacks<Comment>() {

        @Override
        public Loader<Comment> onCreateLoader(int id, Bundle args) {

            String postId = "posts-common-a6ec993d-f568-4a8d-896e-9512cc9f2989";

            // CommentRequest sets only the body, and the post id travels as a separate loader
            // argument.
            CommentRequest commentRequest = new CommentRequest().setBody("This is my comment body");

            return new CreateCommentLoader(getActivity(), postId, commentRequest);
        }

        @Override
        public void onLoadFinished(Loader<Comment> loader, Comment data) {

            dismissProgress();
            // Destroys CREATE_COMMENT_LOADER. The created Comment is logged through its toString.
            getLoaderManager().destroyLoader(CREATE_COMMENT_LOADER);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Comment>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Comment Created : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<Comment> loader) {
        }

    };

    private LoaderCallbacks<List<Comment>> mCommentsLoaderCallbacks = new LoaderCallbacks<List<Comment>>() {

        @Override
        public Loader<List<Comment>> onCreateLoader(int id, Bundle args) {

            // Reads comments from the same post that create-comment writes to.
            String postId = "posts-common-a6ec993d-f568-4a8d-896e-9512cc9f2989";

            return new CommentsLoader(getActivity(), postId);
        }

        @Override
        public void onLoadFinished(Loader<List<Comment>> loader, List<Comment> data) {

            dismissProgress();
            // Destroys COMMENTS_LOADER before checking errors, like every other callbacks object
            // here.
            getLoaderManager().destroyLoader(COMMENTS_LOADER);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Comment>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Comments : " + data.toString());

                // Comments are paginated. A null pagination is skipped like in the feed callbacks.
                Pagination pagination = ((AbstractErrorHandlingLoader<List<Comment>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Comment>> loader) {
        }

    };

    private LoaderCallbacks<List<String>> mLikedPostsLoaderCallbacks = new LoaderCallbacks<List<String>>() {

        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {

            // Three fixed post ids, kept in insertion order, are sent. The result type is
            // List<String>, so it is printed straight away with no model objects.
            List<String> likedPosts = new ArrayList<>();
            likedPosts.add("posts-common-a6ec993d-f568-4a8d-896e-9512cc9f2989");
            likedPosts.add("posts-common-a4a45df9-9a42-4f08-a3d7-efb10ee3f293");
            likedPosts.add("posts-common-36fa0a23-27be-4393-bc5f-320a2962cb37");

            return new LikedPostsLoader(getActivity(), likedPosts);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> data) {

            dismissProgress();
            // Destroys LIKED_POSTS_LOADER_ID.
            getLoaderManager().destroyLoader(LIKED_POSTS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<String>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Liked Posts : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {
        }

    };

    private LoaderCallbacks<List<String>> mLikedCommentsLoaderCallbacks = new LoaderCallbacks<List<String>>() {

        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {

            // The list is named likedPosts but holds two comment ids, and it goes to
            // LikedCommentsLoader.
            List<String> likedPosts = new ArrayList<>();
            likedPosts.add("comment-4bebee33-a077-4d1e-945f-6b626409289a");
            likedPosts.add("comment-0d36cfff-3e39-4193-9d0e-7bb015f91428");

            return new LikedCommentsLoader(getActivity(), likedPosts);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> data) {

            dismissProgress();
            // Destroys LIKED_COMMENTS_LOADER_ID. The success log prints the returned strings.
            getLoaderManager().destroyLoader(LIKED_COMMENTS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<String>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Liked Comments : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {
        }

    };

    private LoaderCallbacks<Void> mSharePostLoaderCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            String postId = "posts-common-a6ec993d-f568-4a8d-896e-9512cc9f2989";

            // Sharing passes only the post id and gets no data back.
            return new SharePostLoader(getActivity(), postId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // Destroys SHARE_POST_LOADER_ID, so the share can be sent again with another click.
            getLoaderManager().destroyLoader(SHARE_POST_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Post Shared !");
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }

    };

    private LoaderCallbacks<List<Post>> mPostsByTagsLoaderCallbacks = new LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            // Two fixed tags are sent in this order. Changing the query means editing this list,
            // because the args Bundle is always null.
            List<String> tags = new ArrayList<>();
            tags.add("curly");
            tags.add("blond");

            return new PostsByTagsLoader(getActivity(), tags);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {

            dismissProgress();
            // Destroys POSTS_BY_TAGS_LOADER_ID. Pagination is logged on success, as for the feeds.
            getLoaderManager().destroyLoader(POSTS_BY_TAGS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Post>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Posts : " + data.toString());

                Pagination pagination = ((AbstractErrorHandlingLoader<List<Post>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {
        }
    };

    private LoaderCallbacks<BadgesResponse> mBadgesSectionsLoaderCallbacks = new LoaderCallbacks<BadgesResponse>() {

        @Override
        public Loader<BadgesResponse> onCreateLoader(int id, Bundle args) {

            // Takes no arguments and gives back a BadgesResponse instead of a list.
            return new BadgesSectionsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<BadgesResponse> loader, BadgesResponse data) {

            dismissProgress();
            // Destroys BADGES_SECTIONS_LOADER_ID.
            getLoaderManager().destroyLoader(BADGES_SECTIONS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<BadgesResponse>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Badges Response : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<BadgesResponse> loader) {

        }

    };

    private LoaderCallbacks<List<Badge>> mMyBadgesLoaderCallbacks = new LoaderCallbacks<List<Badge>>() {

        @Override
        public Loader<List<Badge>> onCreateLoader(int id, Bundle args) {

            // No user id is given, so the loader decides whose badges to fetch.
            return new MyBadgesLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Badge>> loader, List<Badge> data) {

            dismissProgress();
            // Destroys MY_BADGES_LOADER_ID. This list result logs no pagination.
            getLoaderManager().destroyLoader(MY_BADGES_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Badge>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("My Badges : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Badge>> loader) {

        }
    };

    private LoaderCallbacks<List<User>> mUsersLoaderCallbacks = new LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {

            // Lists users with no filter. The result is paginated, unlike the search-users call.
            return new UsersLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> data) {

            dismissProgress();
            // Destroys USERS_LOADER_ID.
            getLoaderManager().destroyLoader(USERS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Users : " + data.toString());

                Pagination pagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
        }
    };

    private LoaderCallbacks<User> mUserLoaderCallbacks = new LoaderCallbacks<User>() {

        @Override
        public Loader<User> onCreateLoader(int id, Bundle args) {

            // Built with only the context. mUpdateUserLoaderCallbacks below also returns a User,
            // from an update instead of a fetch.
            return new UserLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<User> loader, User data) {

            dismissProgress();
            // Destroys USER_LOADER_ID.
            getLoaderManager().destroyLoader(USER_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<User>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("User : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<User> loader) {
        }
    };

    private LoaderCallbacks<User> mUpdateUserLoaderCallbacks = new LoaderCallbacks<User>() {

        @Override
        public Loader<User> onCreateLoader(int id, Bundle args) {

            // Only the nickname is set on the request, so no other profile field is sent with a
            // value from this screen.
            UserRequest userRequest = new UserRequest().setNickname("testtest");

            return new UpdateUserLoader(getActivity(), userRequest);
        }

        @Override
        public void onLoadFinished(Loader<User> loader, User data) {

            dismissProgress();
            // Destroys UPDATE_USER_LOADER_ID. The updated User the service returns is logged.
            getLoaderManager().destroyLoader(UPDATE_USER_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<User>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("User Updated : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<User> loader) {
        }
    };

    private LoaderCallbacks<Void> mUpdatePasswordLoaderCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // The current and new password are fixed strings, so a run succeeds only when the
            // account's real current password matches the first one.
            UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest().setCurrentPassword("XXXX").setNewPassword("YYYY");

            return new UpdatePasswordLoader(getActivity(), updatePasswordRequest);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // Destroys UPDATE_PASSWORD_LOADER_ID. A Void result means success is logged as a fixed
            // message.
            getLoaderManager().destroyLoader(UPDATE_PASSWORD_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Password Updated !");
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    };

    private LoaderCallbacks<Void> mSubscribeToUserLoaderCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // This fixed user id is used only for subscribing. The unsubscribe and subscribers
            // calls share a different one.
            String userId = "user-bb004a29-fa2c-4aff-a764-bb7885a78379";

            return new SubscribeToUserLoader(getActivity(), userId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // Destroys SUBSCRIBE_TO_USER_LOADER_ID.
            getLoaderManager().destroyLoader(SUBSCRIBE_TO_USER_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Subscribed To User !");
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    };

    private LoaderCallbacks<Void> mUnsubscribeFromUserLoaderCallbacks = new LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // The same id as mSubscribersLoaderCallbacks, so running unsubscribe and then get
            // subscribers works on the same user.
            String userId = "user-07e4e974-402d-4343-a021-2b83f7d0c3d6";

            return new UnsubscribeFromUserLoader(getActivity(), userId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // Destroys UNSUBSCRIBE_FROM_USER_LOADER_ID.
            getLoaderManager().destroyLoader(UNSUBSCRIBE_FROM_USER_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Unsubscribed From User !");
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    };

    private LoaderCallbacks<List<User>> mSubscribersLoaderCallbacks = new LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {

            // Lists who follows this fixed user. The subscriptions call below uses the current
            // user's id instead.
            String userId = "user-07e4e974-402d-4343-a021-2b83f7d0c3d6";

            return new SubscribersLoader(getActivity(), userId);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> data) {

            dismissProgress();
            // Destroys SUBSCRIBERS_LOADER_ID. This result is paginated.
            getLoaderManager().destroyLoader(SUBSCRIBERS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Subscribers : " + data.toString());

                Pagination pagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
        }
    };

    private LoaderCallbacks<List<User>> mSubscriptionsLoaderCallbacks = new LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {

            // Like the user feed, this needs a current user in UserManager when the loader is
            // created, or it throws a NullPointerException.
            String userId = UserManager.getInstance().getUser().getId();

            return new SubscriptionsLoader(getActivity(), userId);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> data) {

            dismissProgress();
            // Destroys SUBSCRIPTIONS_LOADER_ID. Pagination is logged if the loader has any.
            getLoaderManager().destroyLoader(SUBSCRIPTIONS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Subscriptions : " + data.toString());

                Pagination pagination = ((AbstractErrorHandlingLoader<List<User>>) loader).getPagination();

                if (pagination != null) {
                    DebugLog.d("Pagination : " + pagination.toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
        }
    };

    private LoaderCallbacks<List<String>> mMySubscriptionsFromListLoaderCallbacks = new LoaderCallbacks<List<String>>() {

        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {

            // The first of the three fixed ids is the user targeted by unsubscribe and
            // subscribers, so the result shows whether that unsubscribe took effect.
            List<String> userIds = new ArrayList<>();
            userIds.add("user-07e4e974-402d-4343-a021-2b83f7d0c3d6");
            userIds.add("user-3c2354d7-7580-458d-94f6-56062fc8305e");
            userIds.add("user-9905ed78-20b8-4ad7-bb9f-f84ac65bbb6d");

            // The ids go in a request body object instead of as a plain loader argument, unlike
            // the liked-post and liked-comment lists.
            SubscriptionsFromListRequest subscriptionsFromListRequest = new SubscriptionsFromListRequest().setUserIds(userIds);

            return new MySubscriptionsFromListLoader(getActivity(), subscriptionsFromListRequest);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> data) {

            dismissProgress();
            // Destroys MY_SUBSCRIPTIONS_FROM_LIST_LOADER_ID and logs the returned strings.
            getLoaderManager().destroyLoader(MY_SUBSCRIPTIONS_FROM_LIST_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<String>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("My Subscriptions : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {

        }
    };

    private LoaderCallbacks<List<Post>> mSearchTutorialPostsLoaderCallbacks = new LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            // The search text is fixed. The success branch logs results but never reads
            // pagination, though the loader may supply it.
            String search = "Twist Secret";

            return new SearchTutorialPostsLoader(getActivity(), search);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {

            dismissProgress();
            // Destroys SEARCH_TUTORIAL_POSTS_LOADER_ID.
            getLoaderManager().destroyLoader(SEARCH_TUTORIAL_POSTS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Post>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Posts : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {

        }
    };

    private LoaderCallbacks<List<Post>> mSearchCommonPostsLoaderCallbacks = new LoaderCallbacks<List<Post>>() {

        @Override
        public Loader<List<Post>> onCreateLoader(int id, Bundle args) {

            // Searches common posts for a fixed lowercase word.
            String search = "test";

            return new SearchCommonPostsLoader(getActivity(), search);
        }

        @Override
        public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {

            dismissProgress();
            // Destroys SEARCH_COMMON_POSTS_LOADER_ID. The log label "Posts" is the same as the tag
            // and tutorial search callbacks.
            getLoaderManager().destroyLoader(SEARCH_COMMON_POSTS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<Post>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Posts : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Post>> loader) {

        }
    };

    private LoaderCallbacks<List<User>> mSearchUsersLoaderCallbacks = new LoaderCallbacks<List<User>>() {

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {

            String search = "Alexis";

            // MembersListFragment.Type.ALL sets the scope of the search, and the fixed string is
            // the query.
            return new SearchUsersLoader(getActivity(), MembersListFragment.Type.ALL, search);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> data) {

            dismissProgress();
            // Destroys SEARCH_USERS_LOADER_ID. The log label "Users" is the same as the unfiltered
            // users call.
            getLoaderManager().destroyLoader(SEARCH_USERS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<List<User>>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Users : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {

        }
    };

    private LoaderCallbacks<Report> mReportPostLoaderCallbacks = new LoaderCallbacks<Report>() {

        @Override
        public Loader<Report> onCreateLoader(int id, Bundle args) {

            // The reported post id is fixed. It differs from the post id used by the like, comment
            // and share calls.
            String reportObjectId = "posts-common-c0d31788-471d-4068-abe2-b47311d68f49";

            // Only the message is set on the ReportRequest. The reported post id goes to the
            // loader as a separate argument.
            ReportRequest reportRequest = new ReportRequest().setMessage("Cette coiffure me choque!");

            return new ReportPostLoader(getActivity(), reportObjectId, reportRequest);
        }

        @Override
        public void onLoadFinished(Loader<Report> loader, Report data) {

            dismissProgress();
            // Destroys REPORT_POST_LOADER_ID. The created Report is logged on success.
            getLoaderManager().destroyLoader(REPORT_POST_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Report>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Report : " + data.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<Report> loader) {

        }
    };

    private LoaderCallbacks<Report> mReportCommentLoaderCallbacks = new LoaderCallbacks<Report>() {

        @Override
        public Loader<Report> onCreateLoader(int id, Bundle args) {

            // The reported comment id is fixed and differs from the comment ids used by
            // create-like and liked comments.
            String reportObjectId = "comment-17aec13a-8cb2-48fc-8a35-604569aa06c3";

            ReportRequest reportRequest = new ReportRequest().setMessage("Ce commentaire me choque!");

            // ReportCommentLoader takes the same argument shape as ReportPostLoader: context,
            // object id, request.
            return new ReportCommentLoader(getActivity(), reportObjectId, reportRequest);
        }

        @Override
        public void onLoadFinished(Loader<Report> loader, Report data) {

            dismissProgress();
            // Destroys REPORT_COMMENT_LOADER_ID, the last id in the list, so every loader button
            // in this fragment tears down its own loader on completion.
            getLoaderManager().destroyLoader(REPORT_COMMENT_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<Report>) loader).getErrors();

            if (errors != null && !errors.isEmpty()) {

                DebugLog.e(errors.toString());

            } else {

                DebugLog.d("Report : " + data.toString());
            }
        }

        // Left empty like the others, because the Report is only logged and never kept.
        @Override
        public void onLoaderReset(Loader<Report> loader) {

        }
    };

}
