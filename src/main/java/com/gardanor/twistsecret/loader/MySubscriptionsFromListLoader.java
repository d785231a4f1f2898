/*
 * Sends a prepared subscriptions request through the authenticated service with read headers and
 * returns the user ids that toUserIds extracts from the reply.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListRequest;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListResponse;

import java.util.List;

public class MySubscriptionsFromListLoader extends AbstractErrorHandlingLoader<List<String>> {

    /**
     * Built by the caller and sent unchanged; this loader adds nothing to it.
     */
    private SubscriptionsFromListRequest mSubscriptionsFromListRequest;

    public MySubscriptionsFromListLoader(Context context, SubscriptionsFromListRequest subscriptionsFromListRequest) {
        super(context);
        mSubscriptionsFromListRequest = subscriptionsFromListRequest;
    }

    @Override
    public List<String> doLoadInBackground() throws Exception {
        SubscriptionsFromListResponse subscriptionsFromListResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getMySubscriptionsFromList(mSubscriptionsFromListRequest);
        // The result is a list of user id strings rather than full user objects.
        return subscriptionsFromListResponse.toUserIds();
    }
}
