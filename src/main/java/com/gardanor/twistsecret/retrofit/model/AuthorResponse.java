/*
 * Converts an author from a server reply into an Author model, copying id and nickname and
 * converting the avatar only when one is present.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Author;

public class AuthorResponse {

    public String id;
    public String nickname;
    public PictureResponse avatar;

    public Author toAuthor() {
        Author author = new Author();
        author.setId(id);
        author.setNickname(nickname);
        if (avatar != null) {
            author.setAvatar(avatar.toPicture());
        }
        return author;
    }

}
