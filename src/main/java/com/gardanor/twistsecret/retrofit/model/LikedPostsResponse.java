/*
 * Flattens the likes of a response into the post ids they name, keeping their order.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class LikedPostsResponse
{

	/******************************************************************************************* ATTRIBUTES *******************************************************************************************/

	public List< InnerLikedPost > likes;

	/******************************************************************************************** METHODS **********************************************************************************************/

	public List< String > toLikedPosts()
	{
		final List< String > likedPosts = new ArrayList< String >();
		// A missing likes list gives an empty result rather than null. An entry without a postId
		// adds null to the list, and duplicate ids are kept.
		if (null != likes) {
			for (final InnerLikedPost likedPost : likes) {
				likedPosts.add(likedPost.postId);
			}
		}
		return likedPosts;
	}

	/***************************************************************************************** INNER CLASSES *****************************************************************************************/

	private static class InnerLikedPost
	{
		public String postId;
	}
}
