/*
 * Describes one error, either returned by the web service or built locally for a failed call: a
 * Code, an optional key, a list of Kind values and a message. Gson fills it from JSON, choosing
 * enum constants through their @SerializedName strings. Each enum constant also carries an Android
 * string resource id for text shown to the user. MyErrorHandler in RetrofitManager creates these
 * directly for network and unexpected failures and sets only the code.
 */
package com.gardanor.twistsecret.model;

import com.gardanor.twistsecret.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WSError {
    private Code code;
    private String key;
    private List<Kind> kinds;
    private String message;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public List<Kind> getKinds() {
        return kinds;
    }

    public void setKinds(List<Kind> kinds) {
        this.kinds = kinds;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ", key='" + key + '\'' +
                ", kinds=" + kinds +
                ", message='" + message + '\'' +
                '}';
    }

    public enum Kind {
        @SerializedName("invalid")
        INVALID(R.string.error_kind_invalid),
        @SerializedName("missing_field")
        MISSING_FIELD(R.string.error_kind_missing_field),
        @SerializedName("already_exists")
        ALREADY_EXISTS(R.string.error_kind_already_exists),
        @SerializedName("too_short")
        TOO_SHORT(R.string.error_kind_too_short);

        private int mMessage;

        Kind(int message) {
            mMessage = message;
        }

        public int getMessage() {
            return mMessage;
        }
    }

    public enum Code {
        UNEXPECTED(0),
        NETWORK_UNAVAILABLE(R.string.error_network_unavailable),
        @SerializedName("passwordless_account")
        PASSWORDLESS_ACCOUNT(0),
        @SerializedName("not_found")
        NOT_FOUND(0),
        @SerializedName("parameter_missing")
        PARAMETER_MISSING(0),
        @SerializedName("incorrect_password")
        INCORRECT_PASSWORD(0),
        @SerializedName("invalid_image_scale")
        INVALID_IMAGE_SCALE(0),
        @SerializedName("account_already_linked_with_provider")
        ACCOUNT_ALREADY_LINKED_WITH_PROVIDER(R.string.login_error_account_already_link_with_social_media),
        @SerializedName("outdated_token")
        OUTDATED_TOKEN(0),
        @SerializedName("user_doesnt_exist")
        USER_DOESNT_EXIST(0),
        @SerializedName("invalid_token")
        INVALID_TOKEN(0),
        @SerializedName("request_error")
        REQUEST_ERROR(0),
        @SerializedName("invalid_object")
        INVALID_OBJECT(0),
        @SerializedName("incomplete_profile")
        INCOMPLETE_PROFILE(0),
        @SerializedName("invalid_attribute")
        INVALID_ATTRIBUTE(0),
        @SerializedName("incorrect_email_or_password")
        INCORRECT_EMAIL_OR_PASSWORD(R.string.login_error_incorrect_email_or_password),
        @SerializedName("email_not_confirmed")
        EMAIL_NOT_CONFIRMED(R.string.error_email_not_confirmed);

        /**
         * 0 is not a valid Android resource id, so codes built with 0 have no user message of
         * their own, and callers must check for it before a lookup.
         */
        private int mUserMessage;

        Code(int userMessage) {
            mUserMessage = userMessage;
        }

        public int getUserMessage() {
            return mUserMessage;
        }

    }
}
