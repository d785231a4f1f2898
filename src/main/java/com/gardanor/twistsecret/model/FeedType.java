/*
 * Each feed kind carries a fixed path string, returned by getQueryPath.
 */
package com.gardanor.twistsecret.model;

public enum FeedType {
    /**
     * USER's path holds a %s placeholder that must be filled, for example with String.format,
     * before use.
     */
    GLOBAL("global"), TRENDING("trending"), PERSONAL("personal"), USER("users/%s"), PERSONAL_TUTORIALS("personal_tutos"), MEMBERS_TUTORIALS("global_tutos"), GARDANOR_TUTORIALS("official_tutos");

    private String mQueryPath;

    FeedType(String queryPath) {
        mQueryPath = queryPath;
    }

    public String getQueryPath() {
        return mQueryPath;
    }

}
