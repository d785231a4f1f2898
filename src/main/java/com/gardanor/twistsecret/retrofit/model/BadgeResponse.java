/*
 * Converts one badge from a server reply into a Badge model; a missing picture is skipped, leaving
 * the Badge's picture unset rather than failing.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Badge;

public class BadgeResponse {

    public String id;
    public String title;
    public String description;
    public PictureResponse picture;

    public Badge toBadge() {
        Badge badge = new Badge();
        badge.setId(id);
        badge.setTitle(title);
        badge.setDescription(description);
        if (picture != null) {
            badge.setPicture(picture.toPicture());
        }
        return badge;
    }

}
