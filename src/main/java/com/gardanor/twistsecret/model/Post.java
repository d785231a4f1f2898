/*
 * Mutable post holder: setters fill it, getters expose most fields, and the nested Type enum turns
 * a wire code into a post kind with its collection path. Equality and hashing use the id alone, so
 * a post whose id is null equals only itself and hashes to 0.
 */
package com.gardanor.twistsecret.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A post: a common post, or a photo or video tutorial with its steps. Two posts are equal when
 * their ids are, so copies parsed from different responses match. Liked and shared are false
 * until a loader or the UI sets them.
 */
public class Post implements Serializable {
    private String id;
    /**
     * Holds whatever Type was set; findTypeByCode never yields null, but setType stores null as
     * readily as any value.
     */
    private Type type;
    private String title;
    private String body;
    /**
     * The four counters are plain ints kept as set; setLiked and setShared leave likesCount and
     * sharesCount unchanged.
     */
    private int viewsCount;
    private int likesCount;
    private int sharesCount;
    private int commentsCount;
    private Date creationDate;
    private boolean official;
    private String near;
    private Picture picture;
    /**
     * Pictures besides the main one; the setter stores the list reference as given and the getter
     * returns that same list.
     */
    private List<Picture> previews;
    private Author author;
    /**
     * Has a setter but no getter, so within this class only toString reads the tags.
     */
    private List<String> tags;
    private List<Comment> comments;
    private List<PictureStep> pictureSteps;
    private List<VideoStep> videoSteps;
    private boolean liked;
    private boolean shared;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getSharesCount() {
        return sharesCount;
    }

    public void setSharesCount(int sharesCount) {
        this.sharesCount = sharesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    public String getNear() {
        return near;
    }

    public void setNear(String near) {
        this.near = near;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public List<Picture> getPreviews() {
        return previews;
    }

    public void setPreviews(List<Picture> previews) {
        this.previews = previews;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Set only for a photo tutorial.
     */
    public List<? extends Step> getPictureSteps() {
        // The wildcard return type lets callers read the items as Step but not add to the list
        // through this reference, while the setter still takes List<PictureStep>.
        return pictureSteps;
    }

    public void setPictureSteps(List<PictureStep> pictureSteps) {
        this.pictureSteps = pictureSteps;
    }

    /**
     * Set only for a video tutorial.
     */
    public List<? extends Step> getVideoSteps() {
        // Same Step-typed view as getPictureSteps, here over the stored List<VideoStep>.
        return videoSteps;
    }

    public void setVideoSteps(List<VideoStep> videoSteps) {
        this.videoSteps = videoSteps;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance counts as equal even when its id is null, which keeps equals
        // reflexive.
        if (this == o) {
            return true;
        }
        // instanceof also admits subclasses of Post and is false for a null argument.
        if (!(o instanceof Post)) {
            return false;
        }
        // A null id makes this post unequal to every other object, even to another post with a
        // null id.
        return id != null && id.equals(((Post) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal posts share a non-null id and therefore a hash, and every
        // id-less post hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints id, type, title, body, the counters, date, official, near, tags and the two
        // flags; the pictures, author, comments and steps are left out.
        return "Post{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", viewsCount=" + viewsCount +
                ", likesCount=" + likesCount +
                ", sharesCount=" + sharesCount +
                ", commentsCount=" + commentsCount +
                ", creationDate=" + creationDate +
                ", official=" + official +
                ", near='" + near + '\'' +
                ", tags=" + tags +
                ", liked=" + liked +
                ", shared=" + shared +
                '}';
    }

    /**
     * The code is the post's type on the wire; the query path names its collection in
     * POST /posts/{queryPath}.json.
     */
    public enum Type {
        /**
         * Each constant pairs its wire code with its collection path; for example PHOTOS_TUTORIAL
         * has code tutorial_photo and path tutorial_photo_posts.
         */
        COMMON_POST("common_post", "common_posts"), PHOTOS_TUTORIAL("tutorial_photo", "tutorial_photo_posts"), VIDEOS_TUTORIAL("tutorial_video", "tutorial_video_posts");

        private String mCode;
        private String mQueryPath;

        Type(String code, String queryPath) {
            mCode = code;
            // Only getQueryPath exposes the path; within this enum the code is read only by
            // findTypeByCode.
            mQueryPath = queryPath;
        }

        public String getQueryPath() {
            return mQueryPath;
        }

        //region Find method
        public static Type findTypeByCode(String code) {
            // Exact, case-sensitive match. An unknown or null code falls back to COMMON_POST, so
            // the screens that switch on the type never receive null.
            for (Type type : values()) {
                // equals is called on the constant's code rather than on the argument, so a null
                // code cannot throw and simply matches nothing; "tutorial_video" returns
                // VIDEOS_TUTORIAL, while "Tutorial_Video" matches nothing and returns COMMON_POST.
                if (type.mCode.equals(code)) {
                    return type;
                }
            }
            return COMMON_POST;
        }
        //endregion
    }
}
