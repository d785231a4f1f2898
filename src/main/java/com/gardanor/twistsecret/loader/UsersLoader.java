/*
 * Fetches one page of users and records its pagination through the base loader. It then asks in a
 * single request which of those users the current account follows and flags them. An empty or null
 * page skips the second request and is returned as is.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListRequest;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListResponse;
import com.gardanor.twistsecret.retrofit.model.UsersResponse;

import java.util.ArrayList;
import java.util.List;

public class UsersLoader extends AbstractErrorHandlingLoader<List<User>> {

    /**
     * Page number sent to the server; the context-only constructor uses 1.
     */
    private int mPage;

    public UsersLoader(Context context, int page) {
        super(context);
        mPage = page;
    }

    public UsersLoader(Context context) {
        this(context, 1);
    }

    @Override
    public List<User> doLoadInBackground() throws Exception {
        UsersResponse usersResponse = RetrofitManager.getInstance()
                .getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getUsers(mPage);

        // Recorded before any user check, so pagination is set even when the page is empty.
        setPagination(usersResponse.pagination);
        List<User> users = usersResponse.toUsers();

        if (users != null && !users.isEmpty()) {

            List<String> userIds = new ArrayList<>(users.size());
            for (User user : users) {
                userIds.add(user.getId());
            }
            SubscriptionsFromListRequest subscriptionsFromListRequest = new SubscriptionsFromListRequest().setUserIds(userIds);
            SubscriptionsFromListResponse subscriptionsFromListResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getMySubscriptionsFromList(subscriptionsFromListRequest);

            List<String> subscribedUserIds = subscriptionsFromListResponse.toUserIds();
            if (subscribedUserIds != null && !subscribedUserIds.isEmpty()) {
                // For example, page users a, b and c with a reply of b flag only b; users missing
                // from the reply are left unchanged.
                for (User user : users) {
                    if (subscribedUserIds.contains(user.getId())) {
                        user.setSubscribed(true);
                    }
                }
            }
        }

        return users;
    }
}
