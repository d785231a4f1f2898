/*
 * Has the same shape as the subscribers reply but reads the subscriptions array. Each UserResponse
 * becomes a User through its own toUser and order is kept. A missing array yields an empty list,
 * and pagination is exposed unchanged.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.User;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsResponse {

    public List<UserResponse> subscriptions;

    public Pagination pagination;

    public List<User> toUsers() {
        List<User> users = new ArrayList<User>();

        if (subscriptions != null) {
            for (UserResponse response : subscriptions) {
                users.add(response.toUser());
            }
        }

        return users;
    }
}
