package com.gardanor.twistsecret.model;

import java.util.List;

/**
 * A titled group of badges. The badges stay null when the server sent none.
 */
public class BadgesSection {
    private String title;
    private List<Badge> badges;

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
    }

    @Override
    public String toString() {
        return "BadgesSection{" +
                "title='" + title + '\'' +
                ", badges=" + badges +
                '}';
    }
}
