/*
 * Sends the given post ids to the authenticated liked-posts request with read headers and returns
 * the ids from toLikedPosts. FeedLoader and PostLoader make the same request inline and guard its
 * result against null and empty.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.LikedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedPostsResponse;

import java.util.List;

public class LikedPostsLoader extends AbstractErrorHandlingLoader<List<String>> {

    /**
     * Stored by reference and sent unchanged in the request.
     */
    private List<String> mPostIds;

    public LikedPostsLoader(Context context, List<String> postIds) {
        super(context);
        mPostIds = postIds;
    }

    @Override
    public List<String> doLoadInBackground() throws Exception {
        LikedPostsRequest likedPostsRequest = new LikedPostsRequest()
                .setPostIds(mPostIds);
        LikedPostsResponse likedPostsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getLikedPosts(likedPostsRequest);
        return likedPostsResponse.toLikedPosts();
    }
}
