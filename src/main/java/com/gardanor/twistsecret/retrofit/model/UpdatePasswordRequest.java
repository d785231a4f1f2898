/*
 * Password-change request body with chainable setters. Gson's SerializedName writes the fields
 * under the JSON keys "current" and "new" instead of their Java names.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class UpdatePasswordRequest {

    @SerializedName("current")
    public String currentPassword;

    @SerializedName("new")
    public String newPassword;

    public UpdatePasswordRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public UpdatePasswordRequest setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
        return this;
    }
}
