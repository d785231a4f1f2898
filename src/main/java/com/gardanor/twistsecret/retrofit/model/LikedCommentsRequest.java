/*
 * Holds the comment ids to send in a liked-comments request. It starts with an empty list and has
 * a chained setter.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class LikedCommentsRequest
{

	/*************************************************************************************** ATTRIBUTES ******************************************************************************************/

	public List< String > commentIds = new ArrayList< String >();

	/************************************************************************************** SETTERS **********************************************************************************************/

	public LikedCommentsRequest setCommentIds(final List< String > commentIds)
	{
		// Stores the caller's list itself rather than a copy, so later edits to that list show up
		// in this request. Passing null replaces the default empty list with null.
		this.commentIds = commentIds;
		return this;
	}
}
