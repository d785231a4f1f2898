/*
 * Flattens a parsed list of subscription entries into plain user id strings, in order. A missing
 * subscriptions array gives an empty list, and an entry without a userId adds a null.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsFromListResponse {

    private static class InnerUserId {
        public String userId;
    }

    public List<InnerUserId> subscriptions;

    public List<String> toUserIds() {
        List<String> userIds = new ArrayList<String>();

        if (subscriptions != null) {
            for (InnerUserId subscription : subscriptions) {
                userIds.add(subscription.userId);
            }
        }

        return userIds;
    }
}
