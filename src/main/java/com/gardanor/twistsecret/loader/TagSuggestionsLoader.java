/*
 * Asks the authenticated service, with read headers, for tag suggestions matching a prefix. It
 * returns the list of strings exactly as the service gives it, with no pagination and no further
 * processing.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

import java.util.List;

public class TagSuggestionsLoader extends AbstractErrorHandlingLoader<List<String>> {

    /**
     * Text sent to the service as the prefix.
     */
    private String mPrefix;

    public TagSuggestionsLoader(Context context, String prefix) {
        super(context);
        mPrefix = prefix;
    }

    @Override
    public List<String> doLoadInBackground() throws Exception {
        return RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getTagSuggestions(mPrefix);
    }

}
