/*
 * Loads one page of comments for an id, page 1 by default, and stores that page's pagination on
 * the base loader. It then asks the server which of those comments the user liked and flags them.
 * The two requests run in order, and the second runs only when the page has comments.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.CommentsResponse;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsResponse;

import java.util.ArrayList;
import java.util.List;

public class CommentsLoader extends AbstractErrorHandlingLoader<List<Comment>> {

	private String mId;
	private int mPage;

	public CommentsLoader(Context context, String id) {
		this(context, id, 1);
	}

	public CommentsLoader(Context context, String id, int page) {
		super(context);
		mId = id;
		mPage = page;
	}

	@Override
	public List<Comment> doLoadInBackground() throws Exception {
		CommentsResponse commentsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getComments(mId, mPage);
		// Pagination is stored before the liked lookup, so it stays set even if that later request
		// fails.
		setPagination(commentsResponse.pagination);
		List<Comment> comments = commentsResponse.toComments();
		if (comments != null && !comments.isEmpty()) {
			// Only this page's ids are collected, so the liked lookup covers exactly the comments
			// returned.
			List<String> commentIds = new ArrayList<String>(comments.size());
			for (Comment comment : comments) {
				commentIds.add(comment.getId());
			}

			LikedCommentsRequest likedCommentsRequest = new LikedCommentsRequest().setCommentIds(commentIds);
			LikedCommentsResponse likedCommentsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getLikedComments(likedCommentsRequest);
			List<String> likedComments = likedCommentsResponse.toLikedComments();
			// A null or empty liked list leaves every comment unliked. For example, comments a, b
			// and c with liked [b] mark only b.
			if (likedComments != null && !likedComments.isEmpty()) {
				for (Comment comment : comments) {
					if (likedComments.contains(comment.getId())) {
						comment.setLiked(true);
					}
				}
			}
		}

		return comments;
	}

}
