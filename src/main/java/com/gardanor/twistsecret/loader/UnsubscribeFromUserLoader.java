/*
 * Removes the current user's subscription to the user with the given id through one write-header
 * call. Unlike subscribing, no analytics event follows. The result is null, so callers learn of
 * success only from the call not throwing.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

public class UnsubscribeFromUserLoader extends AbstractErrorHandlingLoader<Void> {

    private String mId;

    public UnsubscribeFromUserLoader(Context context, String id) {
        super(context);
        mId = id;
    }

    @Override
    public Void doLoadInBackground() throws Exception {
        RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).unsubscribeFromUser(mId);
        return null;
    }

}
