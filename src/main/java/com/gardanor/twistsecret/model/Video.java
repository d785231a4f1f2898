package com.gardanor.twistsecret.model;

import java.io.Serializable;

/**
 * A video on the server, by its URL.
 */
public class Video implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
