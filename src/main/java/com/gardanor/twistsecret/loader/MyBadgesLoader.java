/*
 * Fetches the current user's badges through the authenticated service and converts the reply with
 * toBadges.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.model.Badge;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.BadgesResponse;

import java.util.List;

public class MyBadgesLoader extends AbstractErrorHandlingLoader<List<Badge>>{

    public MyBadgesLoader(Context context) {
        super(context);
    }

    @Override
    public List<Badge> doLoadInBackground() throws Exception {
        // The getWsScale value of the screen density held by AppManager is sent with the request,
        // so each device asks with its own density scale.
        BadgesResponse badgesResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getMyBadges(AppManager.getInstance().getScreenDensity().getWsScale());
        return badgesResponse.toBadges();
    }
}
