/*
 * The kinds of content a search can target: members, tutorials or posts.
 */
package com.gardanor.twistsecret.enums;

public enum SearchType {
    MEMBERS,
    TUTORIALS,
    POSTS
}
