/*
 * Data holder pairing a list of BadgesSection objects with a list of Badge objects, printable
 * through toString.
 */
package com.gardanor.twistsecret.model;

import java.util.List;

public class BadgesResponse {
    public List<BadgesSection> badgesSections;
    public List<Badge> myBadges;

    @Override
    public String toString() {
        return "BadgesResponse{" +
                "badgesSections=" + badgesSections +
                ", myBadges=" + myBadges +
                '}';
    }
}
