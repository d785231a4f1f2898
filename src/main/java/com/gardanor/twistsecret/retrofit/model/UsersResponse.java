/*
 * Converts a parsed page of users into domain User objects in server order, through each
 * UserResponse's toUser. A missing users array gives an empty list, and pagination is passed
 * through as parsed.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.User;

import java.util.ArrayList;
import java.util.List;

public class UsersResponse {

    public List<UserResponse> users;

    public Pagination pagination;

    public List<User> toUsers() {
        List<User> result = new ArrayList<User>();

        if (users != null) {
            for (UserResponse user : this.users) {
                result.add(user.toUser());
            }
        }

        return result;
    }
}
