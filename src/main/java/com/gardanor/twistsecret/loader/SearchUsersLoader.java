/*
 * Searches users for a query and page within one of three scopes, and marks which results the
 * current user is subscribed to. The Type given at construction chooses the search endpoint, and
 * the response's pagination goes to setPagination. For ALL and SUBSCRIBERS, a second read-header
 * call asks which of the returned user ids the current user subscribes to. For SUBSCRIPTIONS,
 * every result is marked subscribed without a second call.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.fragment.MembersListFragment.Type;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListRequest;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListResponse;
import com.gardanor.twistsecret.retrofit.model.UsersResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchUsersLoader extends AbstractErrorHandlingLoader<List<User>> {

    private String mQuery;
    /**
     * Scope of the search. It decides both the endpoint and how the subscription flags are filled
     * in.
     */
    private Type mType;
    private int mPage;

    public SearchUsersLoader(Context context, Type type, String query, int page) {
        super(context);
        mType = type;
        mQuery = query;
        mPage = page;
    }

    public SearchUsersLoader(Context context, Type type, String query) {
        this(context, type, query, 1);
    }

    @Override
    public List<User> doLoadInBackground() throws Exception {
        UsersResponse usersResponse = null;
        // Each case maps one Type to one search endpoint, with the same query and page and write
        // headers.
        switch (mType) {
            case ALL:
                usersResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).searchUsers(mQuery, mPage);
                break;
            case SUBSCRIBERS:
                usersResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).searchSubscribers(mQuery, mPage);
                break;
            case SUBSCRIPTIONS:
                usersResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).searchSubscriptions(mQuery, mPage);
                break;
            default:
                break;
        }
        setPagination(usersResponse.pagination);
        List<User> users = usersResponse.toUsers();
        // Null or empty results skip the flagging, so no lookup is sent with an empty id list.
        if (users != null && !users.isEmpty()) {
            // These two scopes can return users the current user does not follow, so their status
            // is asked from the server.
            if (mType == Type.ALL || mType == Type.SUBSCRIBERS) {
                // Sized to the page, so each user adds exactly one id in result order.
                List<String> userIds = new ArrayList<>(users.size());
                for (User user : users) {
                    userIds.add(user.getId());
                }
                //SubscriptionsFromListRequest
                SubscriptionsFromListRequest subscriptionsFromListRequest = new SubscriptionsFromListRequest();
                subscriptionsFromListRequest.setUserIds(userIds);
                SubscriptionsFromListResponse subscriptionsFromListResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getMySubscriptionsFromList(subscriptionsFromListRequest);
                List<String> subscribedUserIds = subscriptionsFromListResponse.toUserIds();
                if (subscribedUserIds != null && !subscribedUserIds.isEmpty()) {
                    for (User user : users) {
                        // Only matching users are set true; for example, results A, B, C with a
                        // reply of [A, C] leave B's flag unchanged.
                        if (subscribedUserIds.contains(user.getId())) {
                            user.setSubscribed(true);
                        }
                    }
                }
            } else {
                for (User user : users) {
                    user.setSubscribed(true);
                }
            }
        }

        return users;
    }

}
