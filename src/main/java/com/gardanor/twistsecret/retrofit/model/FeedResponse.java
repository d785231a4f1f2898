/*
 * Holds one page of the feed with its pagination and converts the entries into Post objects,
 * keeping their order.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.Post;

import java.util.ArrayList;
import java.util.List;

public class FeedResponse
{

	/*************************************************************************************** ATTRIBUTES ******************************************************************************************/

	public List< PostResponse > feed;
	public Pagination           pagination;

	/*********************************************************************************************** METHODS *************************************************************************************/

	public List< Post > toPosts()
	{
		final List< Post > posts = new ArrayList< Post >();
		// feed must be non-null here. An empty list gives an empty result, and each entry is
		// converted through PostResponse.toPost.
		for (final PostResponse post : feed) {
			posts.add(post.toPost());
		}

		return posts;
	}
}
