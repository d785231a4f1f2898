/*
 * Turns a parsed page of subscribers into domain users and carries the pagination alongside.
 * toUsers keeps the server's order and returns an empty list, not null, when the reply has no
 * subscribers array.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.User;

import java.util.ArrayList;
import java.util.List;

public class SubscribersResponse {

    public List<UserResponse> subscribers;

    public Pagination pagination;

    public List<User> toUsers() {
        List<User> users = new ArrayList<User>();

        if (subscribers != null) {
            for (UserResponse response : subscribers) {
                users.add(response.toUser());
            }
        }

        return users;
    }
}
