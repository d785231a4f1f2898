/*
 * Opens the system chooser to share a post as plain text: an analytics event is sent first, then
 * the message is formatted from the author's nickname, a localized post type label and the store
 * link.
 */
package com.gardanor.twistsecret.util;

import android.content.Context;
import android.content.Intent;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.model.Post;

public class ShareUtils {

	public static void share(Context context, Post post) {
		// Analytics
		AnalyticsHelper.sendEvent(context, "SharePost", "Share", post.getId());
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		String playStoreUrl = context.getString(R.string.play_store_url);
		String authorNickname = "";
		String postType = "";
		String message;
		
		// Without an author the nickname stays an empty string rather than null, so formatting
		// still works.
		if(post.getAuthor() != null) {
			authorNickname = post.getAuthor().getNickname();
		}

		// A type not listed here leaves the label empty.
		switch (post.getType()) {
			case COMMON_POST:
				postType = context.getString(R.string.post_posttype_common_post);
				break;
			case PHOTOS_TUTORIAL:
				postType = context.getString(R.string.post_posttype_tutorial_photo);
				break;
			case VIDEOS_TUTORIAL:
				postType = context.getString(R.string.post_posttype_tutorial_video);
				break;
		}
		
		message = context.getString(R.string.post_share_external_commun_message, authorNickname, postType, playStoreUrl);
		
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "TEST");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		context.startActivity(Intent.createChooser(sharingIntent, null));
	}

}
