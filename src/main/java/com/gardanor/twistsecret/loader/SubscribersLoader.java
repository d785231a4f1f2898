/*
 * Loads one page of the subscribers of the user with the given id, and marks each subscriber the
 * current user also subscribes to. Both the subscriber list call and the follow-up subscriptions
 * lookup use read headers. Pagination from the first call is passed to setPagination before the
 * lookup runs. The User objects from the response are updated in place and returned.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.SubscribersResponse;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListRequest;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListResponse;

import java.util.ArrayList;
import java.util.List;

public class SubscribersLoader extends AbstractErrorHandlingLoader<List<User>> {

    /**
     * Id of the user whose subscribers are listed.
     */
    private String mId;
    /**
     * Page to fetch; the two-argument constructor uses 1.
     */
    private int mPage;

    public SubscribersLoader(Context context, String id, int page) {
        super(context);
        mId = id;
        mPage = page;
    }

    public SubscribersLoader(Context context, String id) {
        this(context, id, 1);
    }

    @Override
    public List<User> doLoadInBackground() throws Exception {
        SubscribersResponse subscribersResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getSubscribers(mId, mPage);
        setPagination(subscribersResponse.pagination);

        List<User> users = subscribersResponse.toUsers();
        // With no subscribers on this page, the lookup is skipped and the null or empty list is
        // returned as it is.
        if (users != null && !users.isEmpty()) {
            // Sized to the page, so each user adds exactly one id.
            List<String> userIds = new ArrayList<>(users.size());
            for (User user : users) {
                userIds.add(user.getId());
            }
            //SubscriptionsFromListRequest
            SubscriptionsFromListRequest subscriptionsFromListRequest = new SubscriptionsFromListRequest();
            subscriptionsFromListRequest.setUserIds(userIds);
            SubscriptionsFromListResponse subscriptionsFromListResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getMySubscriptionsFromList(subscriptionsFromListRequest);
            List<String> subscribedUserIds = subscriptionsFromListResponse.toUserIds();
            // A null or empty reply leaves every user's subscribed flag as toUsers set it.
            if (subscribedUserIds != null && !subscribedUserIds.isEmpty()) {
                for (User user : users) {
                    // For example, subscribers X and Y with a reply of [Y] set only Y's flag.
                    if (subscribedUserIds.contains(user.getId())) {
                        user.setSubscribed(true);
                    }
                }
            }
        }

        return users;
    }

}
