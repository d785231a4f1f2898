/*
 * Request body carrying a list of user ids; setUserIds returns this so it can be chained after
 * construction.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.List;

public class SubscriptionsFromListRequest {

    private List<String> userIds;

    public SubscriptionsFromListRequest setUserIds(List<String> userIds) {
        this.userIds = userIds;
        return this;
    }
}
