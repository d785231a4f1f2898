/*
 * Loads a single post and adds the current user's state to it: liked flags on its comments, liked
 * and shared flags on the post, and a view count raised by one once the server accepts the view.
 * Each lookup is a separate authenticated request, made one after another. All flags are set on
 * the Post returned by toPost. A failure in any lookup leaves the load, while a failure of the
 * view count call is swallowed.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsResponse;
import com.gardanor.twistsecret.retrofit.model.LikedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedPostsResponse;
import com.gardanor.twistsecret.retrofit.model.PostResponse;
import com.gardanor.twistsecret.retrofit.model.SharedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.SharedPostsResponse;

import java.util.ArrayList;
import java.util.List;

public class PostLoader extends AbstractErrorHandlingLoader<Post> {

    private String mId;

    public PostLoader(Context context, String id) {
        super(context);
        mId = id;
    }

    @Override
    public Post doLoadInBackground() throws MyTwistErrorException {
        PostResponse postResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getPost(mId);
        Post post = postResponse.toPost();
        // Comment likes are looked up only when the post has at least one comment; a null or empty
        // list skips that request.
        if (post.getComments() != null && !post.getComments().isEmpty()) {
            // get liked comments
            List<Comment> comments = post.getComments();
            // Sized to the comment count, since one id is added per comment.
            List<String> commentIds = new ArrayList<>(comments.size());
            for (Comment comment : comments) {
                commentIds.add(comment.getId());
            }
            LikedCommentsRequest likedCommentsRequest = new LikedCommentsRequest()
                    .setCommentIds(commentIds);
            LikedCommentsResponse likedCommentsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .getLikedComments(likedCommentsRequest);
            List<String> likedComments = likedCommentsResponse.toLikedComments();
            // Comments missing from the liked list keep their existing flag; for comments c1 and
            // c2 with a reply of [c2], only c2 is set liked.
            if (likedComments != null && !likedComments.isEmpty()) {
                for (Comment comment : comments) {
                    if (likedComments.contains(comment.getId())) {
                        comment.setLiked(true);
                    }
                }
            }
        }
        // A one-element list holding the post id serves both the liked request and the shared
        // request.
        List<String> postIds = new ArrayList<>();
        postIds.add(post.getId());
        // get liked posts
        LikedPostsRequest likedPostsRequest = new LikedPostsRequest()
                .setPostIds(postIds);
        LikedPostsResponse likedPostsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getLikedPosts(likedPostsRequest);
        List<String> likedPosts = likedPostsResponse.toLikedPosts();
        if (likedPosts != null && !likedPosts.isEmpty()) {
            if (likedPosts.contains(post.getId())) {
                post.setLiked(true);
            }
        }

        // get shared posts
        SharedPostsRequest sharedPostsRequest = new SharedPostsRequest()
                .setPostIds(postIds);
        SharedPostsResponse sharedPostsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getSharedPosts(sharedPostsRequest);
        List<String> sharedPosts = sharedPostsResponse.toSharedPosts();
        if (sharedPosts != null && !sharedPosts.isEmpty()) {
            if (sharedPosts.contains(post.getId())) {
                post.setShared(true);
            }
        }

        try {
            // Called without the headers argument that the other requests pass. The local count is
            // raised only after the call returns, so a failed call leaves the count as the server
            // sent it.
            RetrofitManager.getInstance().getAuthenticatedRetrofitService().incrementPostViewsCount(mId);
            post.setViewsCount(post.getViewsCount() + 1);
        } catch (Exception e) {
            // if the call is not working, just skip it
        }
        return post;
    }
}
