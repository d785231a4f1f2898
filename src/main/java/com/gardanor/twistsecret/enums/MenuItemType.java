/*
 * Identifies each navigation menu entry, from the news feeds to the profile.
 */
package com.gardanor.twistsecret.enums;

public enum MenuItemType {
    NEWSFEED,
    FRIENDSFEED,
    MEMBERS,
    BADGES,
    CREATIONS,
    MYCREATIONS,
    SEARCH,
    INFO,
    PROFILE
}
