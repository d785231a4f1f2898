/*
 * Removes the current user's like from either a comment or a post through the authenticated
 * service with write headers, choosing the target by whether a comment id was given.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

public class DeleteLikeLoader extends AbstractErrorHandlingLoader<Void> {

    private String mPostId;
    private String mCommentId;

    public DeleteLikeLoader(Context context, String postId, String commentId) {
        super(context);
        mPostId = postId;
        mCommentId = commentId;
    }

    /**
     * Post-only form: it passes a null comment id, which sends the load down the post branch.
     */
    public DeleteLikeLoader(Context context, String postId) {
        this(context, postId, null);
    }

    @Override
    public Void doLoadInBackground() throws MyTwistErrorException {
        // TextUtils.isEmpty treats null and "" alike, so either value deletes the post like
        // instead.
        if (!TextUtils.isEmpty(mCommentId)) {
            RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders())
                    .deleteCommentLike(mPostId, mCommentId);
        } else {
            RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders())
                    .deletePostLike(mPostId);
        }
        return null;
    }
}
