/*
 * Holds one page of comments plus its Pagination, which is deserialised directly as a model.
 * toComments converts each entry, returning an empty list when comments is absent; an entry
 * lacking its comment object becomes null.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.model.Pagination;

import java.util.ArrayList;
import java.util.List;

public class CommentsResponse {

    public Pagination pagination;
    public List<CommentResponse> comments;

    public List<Comment> toComments() {
        List<Comment> comments = new ArrayList<Comment>();
        if (this.comments != null) {
            for (CommentResponse comment : this.comments) {
                comments.add(comment.toComment());
            }
        }
        return comments;
    }

}
