/*
 * Loads a user profile and marks whether the current account is subscribed to it. With an id it
 * fetches that user, otherwise the signed-in user. A second call then asks which ids in a
 * one-element list the account follows. Only the signed-in user's result replaces the one cached
 * in UserManager.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListRequest;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListResponse;
import com.gardanor.twistsecret.retrofit.model.UserResponse;

import java.util.ArrayList;
import java.util.List;

public class UserLoader extends AbstractErrorHandlingLoader<User> {

    /**
     * Null or empty means the signed-in user; both branches below treat the two alike.
     */
    private String mUserId;

    public UserLoader(Context context, String userId) {
        super(context);
        mUserId = userId;
    }

    public UserLoader(Context context) {
        this(context, null);
    }

    @Override
    public User doLoadInBackground() throws Exception {
        UserResponse response;

        //User
        if (!TextUtils.isEmpty(mUserId)) {
            response = RetrofitManager.getInstance()
                    .getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .getUser(mUserId);
        } else {
            response = RetrofitManager.getInstance()
                    .getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getUser();
        }

        User user = response.toUser();

        //Subscriptions from list
        List<String> userIds = new ArrayList<>(1);
        // The list holds just this user's id, so any non-empty answer means the account follows
        // this user; for example, a reply containing one id sets the flag.
        userIds.add(user.getId());
        SubscriptionsFromListRequest subscriptionsFromListRequest = new SubscriptionsFromListRequest().setUserIds(userIds);
        SubscriptionsFromListResponse subscriptionsFromListResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getMySubscriptionsFromList(subscriptionsFromListRequest);

        List<String> subscribedUserIds = subscriptionsFromListResponse.toUserIds();
        if (subscribedUserIds != null && !subscribedUserIds.isEmpty()) {
            user.setSubscribed(true);
        }

        // A loaded profile of another user is returned without touching the cached current user.
        if (TextUtils.isEmpty(mUserId)) {
            UserManager.getInstance().setUser(user);
        }
        return user;
    }
}
