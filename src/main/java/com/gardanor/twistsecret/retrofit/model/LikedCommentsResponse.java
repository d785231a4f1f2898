/*
 * Flattens the likes of a response into the comment ids they name, keeping their order.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class LikedCommentsResponse
{

	/***************************************************************************************** ATTRIBUTES *****************************************************************************************/

	public List< InnerLikedComment > likes;

	/******************************************************************************************** METHODS ******************************************************************************************/

	public List< String > toLikedComments()
	{
		final List< String > likedComments = new ArrayList< String >();
		// A missing likes list gives an empty result rather than null. An entry without a
		// commentId adds null to the list, and duplicate ids are kept.
		if (null != likes) {
			for (final InnerLikedComment likedComment : likes) {
				likedComments.add(likedComment.commentId);
			}
		}
		return likedComments;
	}

	/********************************************************************************************* INNER CLASSES **********************************************************************************/

	private static class InnerLikedComment
	{
		public String commentId;
	}
}
