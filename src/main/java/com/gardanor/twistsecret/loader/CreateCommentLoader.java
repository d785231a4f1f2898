/*
 * Posts a new comment on a post with the write headers, then records a CommentPost analytics event
 * and returns the server's comment. A failed request throws before the event, so no event is sent
 * for it.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.CommentRequest;
import com.gardanor.twistsecret.retrofit.model.CommentResponse;

public class CreateCommentLoader extends AbstractErrorHandlingLoader<Comment> {

	private String mPostId;
	private CommentRequest mCommentRequest;

	public CreateCommentLoader(Context context, String postId, CommentRequest commentRequest) {
		super(context);
		mPostId = postId;
		mCommentRequest = commentRequest;
	}

	@Override
	public Comment doLoadInBackground() throws Exception {
		CommentResponse commentResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).createComment(mPostId, mCommentRequest);
		AnalyticsHelper.sendEvent(getContext(), "CommentPost", "Post", mPostId);
		return commentResponse.toComment();
	}

}
