/*
 * Request body for posting a comment, with the text nested under a comment object; the constructor
 * creates that object so setBody can fill it and chain.
 */
package com.gardanor.twistsecret.retrofit.model;

public class CommentRequest {

    public InnerComment comment;

    public CommentRequest() {
        comment = new InnerComment();
    }

    public CommentRequest setBody(String body) {
        comment.body = body;
        return this;
    }

    private static class InnerComment {

        public String body;

    }

}
