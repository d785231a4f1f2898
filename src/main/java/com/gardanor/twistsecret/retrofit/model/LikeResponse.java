/*
 * Unwraps a like payload held in a nested like field into a Like model. The author is the only
 * value this conversion sets.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Like;

public class LikeResponse
{

	/************************************************************************************** ATTRIBUTES ***************************************************************************************/

	public InnerLike like;

	/******************************************************************************************* METHODS ********************************************************************************/

	public Like toLike()
	{
		// like must be present in the payload, because this method has no null guard; the actual
		// mapping is done by InnerLike.
		return like.toLike();
	}

	/***************************************************************************************** INNER CLASSES ***************************************************************************/

	private static class InnerLike
	{

		/************************************************************************************* ATTRIBUTES *****************************************************************************************/

		public AuthorResponse author;

		/*********************************************************************************************** METHODS *************************************************************************************/

		public Like toLike()
		{
			final Like like = new Like();
			// An absent author leaves the Like without an author instead of failing, so a like
			// with no author still converts.
			if (null != author) {
				like.setAuthor(author.toAuthor());
			}

			return like;
		}
	}
}
