/*
 * Holds one page of likes with its pagination and converts each entry into a Like model, keeping
 * their order.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Like;
import com.gardanor.twistsecret.model.Pagination;

import java.util.ArrayList;
import java.util.List;

public class LikesResponse
{

	/********************************************************************************************** ATTRIBUTES ************************************************************************************/

	public List< LikeResponse > likes;
	public Pagination           pagination;

	/********************************************************************************** METHODS ******************************************************************************************/

	public List< Like > toLikes()
	{
		final List< Like > likes = new ArrayList< Like >();
		// The local list shadows the field, so the loop reads this.likes explicitly. The field
		// must be non-null, and each entry must carry its like object.
		for (final LikeResponse like : this.likes) {
			likes.add(like.toLike());
		}

		return likes;
	}
}
