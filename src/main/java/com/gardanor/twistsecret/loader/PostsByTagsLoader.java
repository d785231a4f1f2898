/*
 * Fetches one page of posts for a list of tags through the authenticated service, using read
 * headers. The tags are joined into a single comma-separated string before the request is sent.
 * The response's pagination is passed to setPagination, and then the converted posts are returned.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.PostsResponse;

import java.util.List;

public class PostsByTagsLoader extends AbstractErrorHandlingLoader<List<Post>> {

    /**
     * Page number sent with the request; the two-argument constructor uses 1.
     */
    private int mPage;
    private List<String> mTags;

    public PostsByTagsLoader(Context context, List<String> tags, int page) {
        super(context);
        mTags = tags;
        mPage = page;
    }

    public PostsByTagsLoader(Context context, List<String> tags) {
        this(context, tags, 1);
    }

    @Override
    public List<Post> doLoadInBackground() throws Exception {
        PostsResponse postsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getPostsByTags(getFormattedTags(), mPage);
        setPagination(postsResponse.pagination);
        return postsResponse.toPosts();
    }

    /**
     * Joins the tags with commas and no spaces, so ["cat","dog"] becomes "cat,dog" and an empty
     * list gives an empty string. The isFirst flag keeps a comma from starting the result.
     */
    private String getFormattedTags() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;

        for (String tag : mTags) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(',');
            }
            sb.append(tag);
        }
        return sb.toString();
    }

}
