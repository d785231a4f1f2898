/*
 * Loads one page of the users who liked a post, or a comment of that post when a comment id is
 * given. The reply's pagination is handed to setPagination before the likes are returned.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Like;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.LikesResponse;

import java.util.List;

public class LikesLoader extends AbstractErrorHandlingLoader<List<Like>> {

    private String mPostId;
    private String mCommentId;
    private int mPage;

    public LikesLoader(Context context, String postId, String commentId, int page) {
        super(context);
        mPostId = postId;
        mCommentId = commentId;
        mPage = page;
    }

    /**
     * The post-only constructors pass a null comment id, and the constructors without a page start
     * at page 1.
     */
    public LikesLoader(Context context, String postId, int page) {
        this(context, postId, null, page);
    }

    public LikesLoader(Context context, String postId) {
        this(context, postId, null, 1);
    }

    public LikesLoader(Context context, String postId, String commentId) {
        this(context, postId, commentId, 1);
    }

    @Override
    public List<Like> doLoadInBackground() throws MyTwistErrorException {
        LikesResponse likesResponse;
        // isEmpty covers both null and "", so either value requests post likes; the post id is
        // sent in both branches.
        if (!TextUtils.isEmpty(mCommentId)) {
            likesResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .getCommentLikes(mPostId, mCommentId, mPage);
        } else {
            likesResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .getPostLikes(mPostId, mPage);
        }
        // Pagination is set from whichever branch ran, before the likes are converted.
        setPagination(likesResponse.pagination);
        return likesResponse.toLikes();
    }
}
