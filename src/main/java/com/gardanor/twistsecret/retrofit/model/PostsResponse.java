/*
 * Holds one page of posts with its pagination and converts the entries into Post objects, keeping
 * their order.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.Post;

import java.util.ArrayList;
import java.util.List;

public class PostsResponse
{

	/********************************************************************************************* ATTRIBUTES **********************************************************************************/

	public List< PostResponse > posts;
	public Pagination           pagination;

	/**************************************************************************************************** METHODS ****************************************************************************************/

	public List< Post > toPosts()
	{
		final List< Post > posts = new ArrayList<Post>();
		// A missing posts list gives an empty result rather than failing. Each entry must still
		// carry its post object for PostResponse.toPost.
		if (null != this.posts) {
			for (final PostResponse post : this.posts) {
				posts.add(post.toPost());
			}
		}
		return posts;
	}
}
