/*
 * Fetches all badge sections, scaled for the screen density, and the ids of the user's own badges.
 * It then flags the owned badges and also collects them into a separate list, and returns both
 * lists in one BadgesResponse.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.model.Badge;
import com.gardanor.twistsecret.model.BadgesResponse;
import com.gardanor.twistsecret.model.BadgesSection;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.BadgeIdsResponse;
import com.gardanor.twistsecret.retrofit.model.BadgesSectionsResponse;

import java.util.ArrayList;
import java.util.List;

public class BadgesSectionsLoader extends AbstractErrorHandlingLoader<BadgesResponse> {

	public BadgesSectionsLoader(Context context) {
		super(context);
	}

	@Override
	public BadgesResponse doLoadInBackground() throws Exception {
		// Both requests must succeed. If either throws, the base class records the error and no
		// partial result is returned.
		BadgesSectionsResponse badgesSectionsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
				.getBadgesSections(AppManager.getInstance().getScreenDensity().getWsScale());
		BadgeIdsResponse badgeIdsResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getMyBadgeIds();

		List<BadgesSection> badgesSections = badgesSectionsResponse.toBadgesSections();
		List<String> myBadgeIds = badgeIdsResponse.getMyBadgeIds();

		BadgesResponse badgesResponse = new BadgesResponse();
		List<Badge> myBadges = new ArrayList<Badge>();
		for (BadgesSection badgesSection : badgesSections) {
			for (Badge badge : badgesSection.getBadges()) {
				// Owned badges are the same instances held in the sections, so the owned flag
				// shows in both lists. Each badge costs a linear scan of the id list.
				if (myBadgeIds.contains(badge.getId())) {
					badge.setOwned(true);
					myBadges.add(badge);
				}
			}
		}
		badgesResponse.badgesSections = badgesSections;
		badgesResponse.myBadges = myBadges;

		return badgesResponse;
	}

}
