package com.gardanor.twistsecret.model;

import java.io.Serializable;
import java.util.List;

/**
 * Session returned by a Facebook or Google+ sign-in. Missing fields stay null when the server sent
 * no list; a non-empty list means the profile must be completed first.
 */
public class SocialNetworkSession {
    private String token;
    private String userId;
    private String userEmail;
    private List<MissingField> missingFields;
    private SocialNetwork socialNetwork;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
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

    public List<MissingField> getMissingFields() {
        return missingFields;
    }

    public void setMissingFields(List<MissingField> missingFields) {
        this.missingFields = missingFields;
    }

    public void setSocialNetwork(SocialNetwork socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    @Override
    public String toString() {
        return "SocialNetworkSession{" +
                "token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", missingFields=" + missingFields +
                ", socialNetwork=" + socialNetwork +
                '}';
    }

    public enum SocialNetwork {
        FACEBOOK, GOOGLE_PLUS
    }

    /**
     * A profile field the server still needs, by its field name (email, nickname, first_name,
     * last_name, date_of_birth, gender, address).
     */
    public static class MissingField implements Serializable {
        private String field;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }
    }
}
