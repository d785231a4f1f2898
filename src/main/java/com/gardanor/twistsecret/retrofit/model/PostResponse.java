/*
 * Maps a post payload held in a nested post field into a Post model. Scalar fields are copied
 * directly, while picture, previews, author and comments go through their own response converters.
 * Steps become picture steps or video steps depending on the post type. Absent nested objects are
 * skipped, which leaves the Post's own defaults in place.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.model.Picture;
import com.gardanor.twistsecret.model.PictureStep;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.VideoStep;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostResponse
{

	/***************************************************************************************** ATTRIBUTES ******************************************************************************************/

	public InnerPost post;

	/*************************************************************************************************** METHODS ****************************************************************************************/

	public Post toPost()
	{
		// post must be present in the payload, because this method has no null guard.
		return post.toPost();
	}

	/*************************************************************************************************** INNER CLASSES **************************************************************************************/

	private static class InnerPost
	{
		public AuthorResponse             author;
		public Date                       createdAt;
		public int                        commentsCount;
		public int                        likesCount;
		public int                        sharesCount;
		public int                        viewsCount;
		public String                     flag;
        public String                     id;
        public String                     body;
        public String                     near;
		public PictureResponse            picture;
		public String                     title;
        public String                     type;
        public List< CommentResponse >    comments;
        public List< String >             tags;
        public List< InnerPreview >       previews;
        public List< StepResponse >       steps;

		public Post toPost()
		{
            final Post post = new Post();

            // The type code is resolved once and reused below to choose how the steps are
            // converted. What findTypeByCode returns for an unknown or null code is decided by
            // Post.Type.
            final Post.Type type = Post.Type.findTypeByCode(this.type);
            post.setId(id);
            post.setType(type);
			post.setTitle(title);
			post.setBody(body);
			post.setViewsCount(viewsCount);
			post.setLikesCount(likesCount);
			post.setSharesCount(sharesCount);
			post.setCommentsCount(commentsCount);
			post.setCreationDate(createdAt);
            // Any non-null flag marks the post official; the text of the flag itself is not read.
            post.setOfficial(flag != null);
            post.setNear(near);

			// Add picture.
			if (null != picture) {
				post.setPicture(picture.toPicture());
			}

            // Add previews
            if (null != previews) {
                List< Picture > pictures = new ArrayList<>();
                for(InnerPreview preview : previews) {
                    pictures.add(preview.toPicture());
                }
                post.setPreviews(pictures);
            }

			// Add author.
			if (null != author) {
				post.setAuthor(author.toAuthor());
			}

            // Add tags
            post.setTags(tags);

			// Add comments
			if (null != comments) {
				// The local list shadows the field, so the loop reads this.comments explicitly.
				final List< Comment > comments = new ArrayList<Comment>();
				for(CommentResponse comment : this.comments) {
					comments.add(comment.toComment());
				}

				post.setComments(comments);
			}

			// Set specific step settings
			if ((type == Post.Type.PHOTOS_TUTORIAL) && (null != steps)) {
				final List< PictureStep > pictureSteps = new ArrayList< PictureStep >();
				for (final StepResponse step : steps) {
					pictureSteps.add(step.toPictureStep());
				}
				post.setPictureSteps(pictureSteps);
			}
			// This check and the previous one exclude each other, so at most one of the two step
			// lists is set.
			if ((type == Post.Type.VIDEOS_TUTORIAL) && (null != steps)) {
				final List< VideoStep > videoSteps = new ArrayList< VideoStep >();
				for (final StepResponse step : steps) {
					videoSteps.add(step.toVideoStep());
				}
				post.setVideoSteps(videoSteps);
			}
            return post;
		}

		private static class InnerPreview
		{
			public PictureResponse preview;

			public Picture toPicture()
			{
				// preview must be non-null for every entry in the previews list.
				return preview.toPicture();
			}
		}

	}
}
