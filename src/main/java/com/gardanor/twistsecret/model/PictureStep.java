package com.gardanor.twistsecret.model;

/**
 * Step of a photo tutorial. The picture stays null when the server sent none.
 */
public class PictureStep extends Step {
    private Picture picture;

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }
}
