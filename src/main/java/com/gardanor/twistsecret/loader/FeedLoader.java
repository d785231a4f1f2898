/*
 * Loads one page of a feed and marks each returned post as liked or shared by the current user.
 * The feed call comes first, and its pagination is handed to setPagination. The ids of the page's
 * posts then drive two follow-up requests, one for liked posts and one for shared posts. The flags
 * are set on the same Post objects that are returned.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.FeedType;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.FeedResponse;
import com.gardanor.twistsecret.retrofit.model.LikedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedPostsResponse;
import com.gardanor.twistsecret.retrofit.model.SharedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.SharedPostsResponse;

import java.util.ArrayList;
import java.util.List;

public class FeedLoader extends AbstractErrorHandlingLoader<List<Post>> {

    private FeedType mFeedType;
    private String mUserId;
    private int mPage;

    public FeedLoader(Context context, FeedType feedType, String userId, int page) {
        super(context);
        mFeedType = feedType;
        mUserId = userId;
        mPage = page;
    }

    /**
     * The convenience constructors default the page to 1 and the user id to null; a null user id
     * only matters for the USER feed type.
     */
    public FeedLoader(Context context, FeedType feedType) {
        this(context, feedType, null, 1);
    }

    public FeedLoader(Context context, FeedType feedType, int page) {
        this(context, feedType, null, page);
    }

    public FeedLoader(Context context, FeedType feedType, String userId) {
        this(context, feedType, userId, 1);
    }

    @Override
    public List<Post> doLoadInBackground() throws MyTwistErrorException {
        String queryPath = mFeedType.getQueryPath();
        if (mFeedType == FeedType.USER) {
            // Only the USER feed fills its path template with the user id; for instance, a
            // template "users/%s/posts" with id "42" becomes "users/42/posts". Other feed types
            // use their query path unchanged.
            queryPath = String.format(queryPath, mUserId);
        }
        FeedResponse feedResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getFeed(queryPath, mPage);
        setPagination(feedResponse.pagination);
        List<Post> posts = feedResponse.toPosts();
        // A null or empty page skips both follow-up requests and returns the posts as they came,
        // null included.
        if (posts != null && !posts.isEmpty()) {
            // get liked posts
            List<String> postIds = new ArrayList<String>();
            for (Post post : posts) {
                postIds.add(post.getId());
            }
            LikedPostsRequest likedPostsRequest = new LikedPostsRequest()
                    .setPostIds(postIds);
            LikedPostsResponse likedPostsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .getLikedPosts(likedPostsRequest);
            // Each post is checked with contains against the returned id list: for posts a, b and
            // c and a liked list of [b], only b gets liked set to true.
            List<String> likedPosts = likedPostsResponse.toLikedPosts();
            if (likedPosts != null && !likedPosts.isEmpty()) {
                for (Post post : posts) {
                    if (likedPosts.contains(post.getId())) {
                        post.setLiked(true);
                    }
                }
            }

            // get shared posts
            SharedPostsRequest sharePostRequest = new SharedPostsRequest()
                    .setPostIds(postIds);
            SharedPostsResponse sharePostResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .getSharedPosts(sharePostRequest);
            // The same postIds list is reused for the shared request, so both lookups cover
            // exactly the posts on this page.
            List<String> sharePosts = sharePostResponse.toSharedPosts();
            if (sharePosts != null && !sharePosts.isEmpty()) {
                for (Post post : posts) {
                    if (sharePosts.contains(post.getId())) {
                        post.setShared(true);
                    }
                }
            }
        }
        return posts;
    }
}
