/*
 * Loads one page of the users that the given user subscribes to, using read headers. The
 * response's pagination goes to setPagination, and every returned user is marked subscribed.
 * Unlike the subscriber and search loaders, this one makes no second request to check subscription
 * status.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsResponse;

import java.util.List;

public class SubscriptionsLoader extends AbstractErrorHandlingLoader<List<User>> {

    /**
     * Id of the user whose subscriptions are listed.
     */
    private String mId;
    private int mPage;

    public SubscriptionsLoader(Context context, String id, int page) {
        super(context);
        mId = id;
        mPage = page;
    }

    public SubscriptionsLoader(Context context, String id) {
        this(context, id, 1);
    }

    @Override
    public List<User> doLoadInBackground() throws Exception {
        SubscriptionsResponse subscriptionsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getSubscriptions(mId, mPage);
        setPagination(subscriptionsResponse.pagination);

        List<User> users = subscriptionsResponse.toUsers();
        // Every user on the page gets setSubscribed(true), with no per-user check.
        for (User user : users) {
            user.setSubscribed(true);
        }

        return users;
    }

}
