/*
 * Likes either a comment or a whole post, depending on whether a comment id is given. The one-id
 * constructor passes null, so it likes the post.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

public class CreateLikeLoader extends AbstractErrorHandlingLoader<Void> {

	private String mPostId;
	private String mCommentId;

	public CreateLikeLoader(Context context, String postId) {
		this(context, postId, null);
	}

	public CreateLikeLoader(Context context, String postId, String commentId) {
		super(context);
		mPostId = postId;
		mCommentId = commentId;
	}

	@Override
	public Void doLoadInBackground() throws MyTwistErrorException {
		// An empty comment id counts as missing, like null, so "" likes the post. Only post likes
		// send a LikePost analytics event, and only after the request returns.
		if (!TextUtils.isEmpty(mCommentId)) {
			RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).createCommentLike(mPostId, mCommentId);
		} else {
			RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).createPostLike(mPostId);
			AnalyticsHelper.sendEvent(getContext(), "LikePost", "Like", mPostId);
		}
		return null;
	}

}
