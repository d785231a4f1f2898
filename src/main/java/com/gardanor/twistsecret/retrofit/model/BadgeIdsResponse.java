/*
 * Holds the badge id list from the server; getMyBadgeIds returns a new empty list when the field
 * was absent, never null.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class BadgeIdsResponse {

    private List<String> badgeIds;

    public List<String> getMyBadgeIds() {
        return badgeIds != null ? badgeIds : new ArrayList<String>();
    }

}
