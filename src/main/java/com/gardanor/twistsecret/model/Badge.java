/*
 * Holds one badge's id, title, description and picture plus an owned flag. toString prints all
 * five fields and quotes the three strings, so a missing title shows as title='null'.
 */
package com.gardanor.twistsecret.model;

/**
 * A badge. Owned is set by the loader when the user holds it.
 */
public class Badge {
    private String id;
    private String title;
    private String description;
    private Picture picture;
    /**
     * Defaults to false and only setOwned changes it. The class has no getter for it, so toString
     * is where its value appears.
     */
    private boolean owned;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    @Override
    public String toString() {
        return "Badge{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", picture=" + picture +
                ", owned=" + owned +
                '}';
    }
}
