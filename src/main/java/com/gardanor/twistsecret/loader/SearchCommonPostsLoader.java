/*
 * Searches common posts for a query and page, then marks the results the current user has liked or
 * shared. Three authenticated calls with read headers run in a fixed order: first the search, then
 * a liked-posts lookup, then a shared-posts lookup. Both lookups take the ids of the posts the
 * search returned. Pagination from the search goes to setPagination before the lookups run, and
 * the same Post objects are updated in place and returned.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.LikedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedPostsResponse;
import com.gardanor.twistsecret.retrofit.model.PostsResponse;
import com.gardanor.twistsecret.retrofit.model.SharedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.SharedPostsResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchCommonPostsLoader extends AbstractErrorHandlingLoader<List<Post>> {

    /**
     * Page to fetch; the two-argument constructor starts at 1.
     */
    private int mPage;
    private String mQuery;

    public SearchCommonPostsLoader(Context context, String query, int page) {
        super(context);
        mQuery = query;
        mPage = page;
    }

    public SearchCommonPostsLoader(Context context, String query) {
        this(context, query, 1);
    }

    @Override
    public List<Post> doLoadInBackground() throws Exception {
        PostsResponse postsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).searchCommonPosts(mQuery, mPage);
        setPagination(postsResponse.pagination);

        List<Post> posts = postsResponse.toPosts();
        // A null or empty result skips both lookups, so no request is ever sent with an empty id
        // list.
        if (posts != null && !posts.isEmpty()) {
            // Holds one id per post, in result order, and the same list feeds both lookups.
            List<String> postIds = new ArrayList<>();
            for (Post post : posts) {
                postIds.add(post.getId());
            }

            //liked posts
            LikedPostsRequest likedPostsRequest = new LikedPostsRequest();
            likedPostsRequest.setPostIds(postIds);

            LikedPostsResponse likedPostsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getLikedPosts(likedPostsRequest);
            List<String> likedPosts = likedPostsResponse.toLikedPosts();
            // Only setLiked(true) is ever called, so posts missing from the reply keep whatever
            // liked value toPosts gave them.
            if (likedPosts != null && !likedPosts.isEmpty()) {
                for (Post post : posts) {
                    // contains scans the list, so this pass costs posts times ids; for example, 20
                    // posts and 5 liked ids make up to 100 comparisons.
                    if (likedPosts.contains(post.getId())) {
                        post.setLiked(true);
                    }
                }
            }

            //shared posts
            SharedPostsRequest sharePostRequest = new SharedPostsRequest();
            sharePostRequest.setPostIds(postIds);

            SharedPostsResponse sharePostResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getSharedPosts(sharePostRequest);
            List<String> sharePosts = sharePostResponse.toSharedPosts();
            // Works like the liked pass: matching ids set the shared flag to true, and all other
            // posts are left as they are.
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
