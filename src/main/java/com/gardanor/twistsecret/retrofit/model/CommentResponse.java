/*
 * Converts a single comment reply into a Comment model. A missing comment field yields null. An
 * absent likesCount stays 0 because the field is a primitive int.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Comment;

import java.util.Date;

public class CommentResponse {

    public InnerComment comment;

    public Comment toComment() {
        return comment != null ? comment.toComment() : null;
    }

    private static class InnerComment {

        public String id;
        public String body;
        public int likesCount;
        public Date createdAt;
        public AuthorResponse author;

        public Comment toComment() {
            Comment comment = new Comment();
            comment.setId(id);
            comment.setBody(body);
            comment.setLikesCount(likesCount);
            comment.setCreationDate(createdAt);
            // The author is dereferenced without a null check, so every comment reply must include
            // an author or this throws NullPointerException.
            comment.setAuthor(author.toAuthor());
            return comment;
        }

    }

}
