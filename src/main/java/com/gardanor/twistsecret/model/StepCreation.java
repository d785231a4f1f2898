package com.gardanor.twistsecret.model;

import java.io.File;

/**
 * Step being created. For a video step the picture is its preview image.
 */
public class StepCreation {
    private String description;
    private File picture;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public File getPicture() {
        return picture;
    }

    public void setPicture(File picture) {
        this.picture = picture;
    }
}
