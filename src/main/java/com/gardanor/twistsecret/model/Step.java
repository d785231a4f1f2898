package com.gardanor.twistsecret.model;

import java.io.Serializable;

/**
 * One step of a tutorial. Steps are shown in list order; the position is kept as the server sent it.
 */
public class Step implements Serializable {
    private String description;
    private int position;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
