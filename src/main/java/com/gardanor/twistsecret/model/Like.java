/*
 * Holds only the liker's Author, which can be set but has no getter; toString prints it as
 * Like{author=...}.
 */
package com.gardanor.twistsecret.model;

/**
 * A like, by its author.
 */
public class Like {
    private Author author;

    public void setAuthor(Author author) {
        this.author = author;
    }

    @Override
    public String toString() {
        return "Like{" +
                "author=" + author +
                '}';
    }
}
