/*
 * Asks the server, without the authenticated service, to send a new password for the given email.
 * The loader yields no value, so success shows only as hasErrors being false.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.AskNewPasswordRequest;

public class AskNewPasswordLoader extends AbstractErrorHandlingLoader<Void> {

    private String mEmail;

    public AskNewPasswordLoader(Context context, String email) {
        super(context);
        mEmail = email;
    }

    @Override
    public Void doLoadInBackground() throws Exception {
        AskNewPasswordRequest askNewPasswordRequest = new AskNewPasswordRequest().setEmail(mEmail);
        RetrofitManager.getInstance().getRetrofitService().askNewPassword(askNewPasswordRequest);
        return null;
    }

}
