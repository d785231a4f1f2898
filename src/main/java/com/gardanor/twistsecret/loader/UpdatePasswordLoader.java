/*
 * Sends a prepared UpdatePasswordRequest through the authenticated service with write headers to
 * update the password. The request is passed through untouched and the loader returns null. Any
 * failure comes out as an exception thrown from doLoadInBackground.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.UpdatePasswordRequest;

public class UpdatePasswordLoader extends AbstractErrorHandlingLoader<Void> {

    /**
     * Built by the caller; this loader neither checks nor changes it.
     */
    private UpdatePasswordRequest mUpdatePasswordRequest;

    public UpdatePasswordLoader(Context context, UpdatePasswordRequest updatePasswordRequest) {
        super(context);
        mUpdatePasswordRequest = updatePasswordRequest;
    }

    @Override
    public Void doLoadInBackground() throws Exception {
        RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).updatePassword(mUpdatePasswordRequest);
        return null;
    }

}
