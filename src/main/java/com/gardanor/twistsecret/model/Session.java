package com.gardanor.twistsecret.model;

import java.io.Serializable;

/**
 * Credentials of the signed-in user, sent as the X-User-Token and X-User-Email headers. The e-mail
 * can be null after a social sign-in that did not give one.
 */
public class Session implements Serializable {
    private String token;
    private String userId;
    private String userEmail;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * The server authenticates by the token alone, so a session is valid when it holds one.
     */
    public boolean isValid() {
        return token != null && !token.isEmpty();
    }
}
