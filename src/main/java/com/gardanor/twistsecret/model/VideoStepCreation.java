/*
 * A StepCreation that also carries a video File, with plain accessors.
 */
package com.gardanor.twistsecret.model;

import java.io.File;

public class VideoStepCreation extends StepCreation {
    private File video;

    public File getVideo() {
        return video;
    }

    public void setVideo(File video) {
        this.video = video;
    }
}
