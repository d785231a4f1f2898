/*
 * Copies a picture's url, height and width into a Picture model; missing dimensions stay 0, the
 * int default.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Picture;

public class PictureResponse
{
	public int    height, width;
	public String url;

	public Picture toPicture()
	{
		final Picture picture = new Picture();
		picture.setUrl(url);
		picture.setHeight(height);
		picture.setWidth(width);

		return picture;
	}
}
