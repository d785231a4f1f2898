/*
 * Request body for the password-reset call, holding only an email; setEmail returns this so calls
 * can be chained.
 */
package com.gardanor.twistsecret.retrofit.model;

public class AskNewPasswordRequest {

    private String email;

    public AskNewPasswordRequest() {
    }

    public AskNewPasswordRequest setEmail(String email) {
        this.email = email;
        return this;
    }

}
