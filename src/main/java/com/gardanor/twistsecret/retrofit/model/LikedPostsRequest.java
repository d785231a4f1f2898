/*
 * Holds the post ids to send in a liked-posts request. It starts with an empty list and has a
 * chained setter.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class LikedPostsRequest
{

	/************************************************************************************************* ATTRIBUTES *********************************************************************************/

	public List< String > postIds = new ArrayList< String >();

	/**************************************************************************************************** PUBLIC SETTERS & GETTERS ****************************************************************/

	public LikedPostsRequest setPostIds(final List< String > postIds)
	{
		// Stores the caller's list itself rather than a copy, so later edits to that list show up
		// in this request. Passing null replaces the default empty list with null.
		this.postIds = postIds;
		return this;
	}
}
