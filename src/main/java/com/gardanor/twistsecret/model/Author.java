package com.gardanor.twistsecret.model;

import java.io.Serializable;

/**
 * Author of a post, comment or like. The id is a user id; the avatar stays null when the server
 * sent none.
 */
public class Author implements Serializable {
    private String id;
    private String nickname;
    private Picture avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Picture getAvatar() {
        return avatar;
    }

    public void setAvatar(Picture avatar) {
        this.avatar = avatar;
    }
}
