package com.gardanor.twistsecret.model;

import java.io.Serializable;

/**
 * A picture on the server, by its URL and pixel size.
 */
public class Picture implements Serializable {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
