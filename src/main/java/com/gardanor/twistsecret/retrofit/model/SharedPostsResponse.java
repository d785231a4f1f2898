/*
 * Flattens the shares of a response into the post ids they name, keeping their order.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class SharedPostsResponse
{

	/******************************************************************************************** ATTRIBUTES ****************************************************************************************/

	public List< InnerSharedPost > shares;

	/***************************************************************************************************** METHODS **************************************************************************************/

	public List< String > toSharedPosts()
	{
		final List< String > sharedPosts = new ArrayList< String >();
		// A missing shares list gives an empty result rather than null. An entry without a postId
		// adds null to the list, and duplicate ids are kept.
		if (null != shares) {
			for (final InnerSharedPost sharedPost : shares) {
				sharedPosts.add(sharedPost.postId);
			}
		}
		return sharedPosts;
	}

	/***************************************************************************************************** INNER CLASSES *******************************************************************/

	private static class InnerSharedPost
	{
		public String postId;
	}
}
