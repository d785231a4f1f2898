/*
 * Maps a news item's type string to one of three kinds, with TEXT as the fallback.
 */
package com.gardanor.twistsecret.enums;

public enum NewsType {

    TEXT,
    TUTO_PHOTO,
    TUTO_VIDEO;

    public static NewsType fromString(String typeString) {
        // Matching is exact and case-sensitive. Any other string, including an empty one, yields
        // TEXT, and a null typeString throws NullPointerException from equals.
        if (typeString.equals("tutorial_photo")) {
            return TUTO_PHOTO;
        }
        else if (typeString.equals("tutorial_video")) {
            return TUTO_VIDEO;
        }
        else {
            return TEXT;
        }
    }
}
