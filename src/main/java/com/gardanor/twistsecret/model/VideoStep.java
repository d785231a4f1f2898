package com.gardanor.twistsecret.model;

/**
 * Step of a video tutorial: the video and its thumbnail, each null when the server sent none.
 */
public class VideoStep extends Step {
    private Picture thumbnail;
    private Video video;

    public Picture getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Picture thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
