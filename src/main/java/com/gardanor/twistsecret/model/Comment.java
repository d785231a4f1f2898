/*
 * Mutable comment holder with a getter and setter for each of its six fields. toString prints all
 * six and embeds the author through the author's own toString.
 */
package com.gardanor.twistsecret.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a post. Liked is false until a loader or the UI sets it.
 */
public class Comment implements Serializable {
    private String id;
    private String body;
    /**
     * setLiked does not touch this count, so a count of 4 stays 4 after a like unless
     * setLikesCount is called too.
     */
    private int likesCount;
    private Date creationDate;
    private Author author;
    private boolean liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * Returns the stored Date object itself, not a copy, so changing the result changes this
     * comment's date.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", body='" + body + '\'' +
                ", likesCount=" + likesCount +
                ", creationDate=" + creationDate +
                ", author=" + author +
                ", liked=" + liked +
                '}';
    }
}
