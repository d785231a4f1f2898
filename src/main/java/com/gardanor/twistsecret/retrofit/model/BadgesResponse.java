/*
 * Converts the server's badge list into Badge models in server order, returning an empty list
 * rather than null when the badges field is absent.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Badge;

import java.util.ArrayList;
import java.util.List;

public class BadgesResponse {

    public List<BadgeResponse> badges;

    public List<Badge> toBadges() {
        List<Badge> badges = new ArrayList<Badge>();
        if (this.badges != null) {
            for (BadgeResponse badgeResponse : this.badges) {
                badges.add(badgeResponse.toBadge());
            }
        }
        return badges;
    }

}
