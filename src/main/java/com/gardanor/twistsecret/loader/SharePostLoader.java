/*
 * Tells the server, with write headers, that the post with the given id was shared, then sends a
 * "SharePost" analytics event carrying that id. The loader's result is always null.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

public class SharePostLoader extends AbstractErrorHandlingLoader<Void> {

    private String mId;

    public SharePostLoader(Context context, String id) {
        super(context);
        mId = id;
    }

    @Override
    public Void doLoadInBackground() throws Exception {
        RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).sharePost(mId);
        // The event is sent only after the share call returns without throwing, so a failed share
        // sends no event.
        AnalyticsHelper.sendEvent(getContext(), "SharePost", "Share", mId);
        return null;
    }

}
