/*
 * A StepCreation that additionally keeps the File of a filtered picture, set and read through
 * plain accessors.
 */
package com.gardanor.twistsecret.model;

import java.io.File;

public class PictureStepCreation extends StepCreation {
    private File filteredPicture;

    public File getFilteredPicture() {
        return filteredPicture;
    }

    public void setFilteredPicture(File filteredPicture) {
        this.filteredPicture = filteredPicture;
    }
}
