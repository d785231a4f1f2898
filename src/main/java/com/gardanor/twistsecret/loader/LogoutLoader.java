/*
 * Tells the server to log out, sending the saved push registration token with write headers, then
 * clears the stored session and user.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.GcmHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

public class LogoutLoader extends AbstractErrorHandlingLoader<Void> {

    public LogoutLoader(Context context) {
        super(context);
    }

    @Override
    public Void doLoadInBackground() throws Exception {
        // If this call throws, the clears below are skipped and the session and user remain
        // stored.
        RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).
                logout(GcmHelper.getSavedRegistrationToken());
        SessionManager.getInstance().clear();
        UserManager.getInstance().clear();
        return null;
    }
}
