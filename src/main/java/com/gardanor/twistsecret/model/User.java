/*
 * Mutable member holder with setters for every field and getters for most. The nested Address
 * holds the postal parts, and Gender maps the server's codes to two values. Equality and hashing
 * rest on the id only, so a user with a null id equals only itself.
 */
package com.gardanor.twistsecret.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A member. Two users are equal when their ids are, so the signed-in user restored from prefs
 * matches the same member parsed from a list. Subscribed is false until a loader or the UI sets it.
 */
public class User implements Serializable {
    private String id;
    private String nickname;
    private String firstName;
    private String lastName;
    /**
     * May be null: findGenderByCode returns null for an unknown code, and setGender stores
     * whatever it is given.
     */
    private Gender gender;
    /**
     * Email and language have setters but no getters, so within this class only toString reads
     * them.
     */
    private String email;
    private Language language;
    private boolean pushEnabled;
    private String summary;
    /**
     * getDateOfBirth returns this Date object itself, so mutating the result changes the user's
     * stored date.
     */
    private Date dateOfBirth;
    private Address address;
    /**
     * The counters are plain ints stored as set; setSubscribed does not change subscribersCount,
     * so a count of 10 stays 10 after a subscribe unless setSubscribersCount is also called.
     */
    private int subscribersCount;
    private int photoTutorialsCount;
    private int videoTutorialsCount;
    private int receivedViewsCount;
    private int receivedLikesCount;
    private int receivedCommentsCount;
    private int receivedSharesCount;
    /**
     * May be null when no avatar was set; getAvatar returns it as stored, with no fallback
     * picture.
     */
    private Picture avatar;
    private boolean subscribed;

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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public int getSubscribersCount() {
        return subscribersCount;
    }

    public void setSubscribersCount(int subscribersCount) {
        this.subscribersCount = subscribersCount;
    }

    public int getPhotoTutorialsCount() {
        return photoTutorialsCount;
    }

    public void setPhotoTutorialsCount(int photoTutorialsCount) {
        this.photoTutorialsCount = photoTutorialsCount;
    }

    public int getVideoTutorialsCount() {
        return videoTutorialsCount;
    }

    public void setVideoTutorialsCount(int videoTutorialsCount) {
        this.videoTutorialsCount = videoTutorialsCount;
    }

    public int getReceivedViewsCount() {
        return receivedViewsCount;
    }

    public void setReceivedViewsCount(int receivedViewsCount) {
        this.receivedViewsCount = receivedViewsCount;
    }

    public int getReceivedLikesCount() {
        return receivedLikesCount;
    }

    public void setReceivedLikesCount(int receivedLikesCount) {
        this.receivedLikesCount = receivedLikesCount;
    }

    public int getReceivedCommentsCount() {
        return receivedCommentsCount;
    }

    public void setReceivedCommentsCount(int receivedCommentsCount) {
        this.receivedCommentsCount = receivedCommentsCount;
    }

    public int getReceivedSharesCount() {
        return receivedSharesCount;
    }

    public void setReceivedSharesCount(int receivedSharesCount) {
        this.receivedSharesCount = receivedSharesCount;
    }

    public Picture getAvatar() {
        return avatar;
    }

    public void setAvatar(Picture avatar) {
        this.avatar = avatar;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public boolean equals(Object o) {
        // Reflexive even with a null id, since the same instance returns true before the id is
        // checked.
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        // Two distinct users that both lack an id compare unequal, while a user with id "42"
        // equals any other User with id "42", whatever their other fields hold.
        return id != null && id.equals(((User) o).id);
    }

    @Override
    public int hashCode() {
        // Equal users share a non-null id and therefore a hash, and every id-less user hashes to
        // 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints identity, names, gender, email, language, push and subscription fields; summary,
        // birth date, address, avatar and the other counters are left out.
        return "User{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender=" + gender +
                ", email='" + email + '\'' +
                ", language=" + language +
                ", pushEnabled=" + pushEnabled +
                ", subscribersCount=" + subscribersCount +
                ", subscribed=" + subscribed +
                '}';
    }

    /**
     * Postal address; line2 holds the city.
     */
    public static class Address implements Serializable {
        /**
         * All four parts are independent strings with no checks, and any of them may be null.
         */
        private String country;
        private String postalCode;
        private String line1;
        private String line2;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public String getLine1() {
            return line1;
        }

        public void setLine1(String line1) {
            this.line1 = line1;
        }

        public String getLine2() {
            return line2;
        }

        public void setLine2(String line2) {
            this.line2 = line2;
        }
    }

    /**
     * Codes as the server and the sign-up form's spinner give them: "1" for the first entry, "2"
     * for the second.
     */
    public enum Gender {
        /**
         * Only these two codes map to a value; any other, such as "0" or "3", gives null from
         * findGenderByCode.
         */
        MALE("1"), FEMALE("2");

        /**
         * No getter exposes the code; only findGenderByCode reads it.
         */
        private String mCode;

        Gender(String code) {
            mCode = code;
        }

        //region Find method
        public static Gender findGenderByCode(String code) {
            // An unknown or null code gives null rather than inventing a gender.
            for (Gender gender : values()) {
                // The call is made on the constant's non-null code, so a null argument just fails
                // to match; "2" skips MALE and returns FEMALE on the second pass.
                if (gender.mCode.equals(code)) {
                    return gender;
                }
            }
            return null;
        }
        //endregion
    }
}
