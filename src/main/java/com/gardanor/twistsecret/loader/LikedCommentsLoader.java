/*
 * Sends the given comment ids to the authenticated liked-comments request with read headers and
 * returns the ids that the reply lists as liked. The result is whatever toLikedComments yields,
 * which PostLoader treats as possibly null or empty.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsResponse;

import java.util.List;

public class LikedCommentsLoader extends AbstractErrorHandlingLoader<List<String>> {

    /**
     * Passed into the request as given; the list is not copied here.
     */
    private List<String> mCommentIds;

    public LikedCommentsLoader(Context context, List<String> commentIds) {
        super(context);
        mCommentIds = commentIds;
    }

    @Override
    public List<String> doLoadInBackground() throws Exception {
        LikedCommentsRequest likedCommentsRequest = new LikedCommentsRequest()
                .setCommentIds(mCommentIds);
        LikedCommentsResponse likedCommentsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getLikedComments(likedCommentsRequest);
        return likedCommentsResponse.toLikedComments();
    }
}
