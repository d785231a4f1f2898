/*
 * Parsed video reference whose only field, the url, is copied into a new domain Video.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Video;

public class VideoResponse {

    private String url;

    public Video toVideo() {
        Video video = new Video();
        video.setUrl(url);

        return video;
    }
}
