/*
 * Subscribes the current user to another user by id through a write-header call, then sends a
 * "FollowMember" analytics event with that id. The loader's result is always null.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

public class SubscribeToUserLoader extends AbstractErrorHandlingLoader<Void> {

    private String mId;

    public SubscribeToUserLoader(Context context, String id) {
        super(context);
        mId = id;
    }

    @Override
    public Void doLoadInBackground() throws Exception {
        RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).subscribeToUser(mId);
        // Placed after the request, so the event is sent only when the subscribe call did not
        // throw.
        AnalyticsHelper.sendEvent(getContext(), "FollowMember", "Selection", mId);
        return null;
    }

}
