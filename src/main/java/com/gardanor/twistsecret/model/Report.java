/*
 * Write-only holder: each of the four fields has a setter and is read back only by toString.
 */
package com.gardanor.twistsecret.model;

/**
 * A report as the server recorded it. The comment id is null for a post report.
 */
public class Report {
    private String userId;
    private String postId;
    private String commentId;
    private String message;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Each string is wrapped in quotes, so a post report with no comment id prints
        // commentId='null'.
        return "Report{" +
                "userId='" + userId + '\'' +
                ", postId='" + postId + '\'' +
                ", commentId='" + commentId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
