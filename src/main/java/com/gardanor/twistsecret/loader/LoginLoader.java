/*
 * Logs in with a prepared session request and adds the device push token when one is available. It
 * then stores the returned session and fetches and stores the current user.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.GcmHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.DeviceRequest;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;
import com.gardanor.twistsecret.retrofit.model.SessionResponse;
import com.gardanor.twistsecret.retrofit.model.UserResponse;
import com.gardanor.twistsecret.utils.DebugLog;

public class LoginLoader extends AbstractErrorHandlingLoader<Void> {

    /**
     * This is the caller's own request object; doLoadInBackground may set its device, so the
     * change is visible to anyone holding the same instance.
     */
    private SessionRequest mSessionRequest;

    public LoginLoader(Context context, SessionRequest sessionRequest) {
        super(context);
        mSessionRequest = sessionRequest;
    }

    @Override
    public Void doLoadInBackground() throws MyTwistErrorException {
        String registrationToken = GcmHelper.getRegistrationToken();
        if (!TextUtils.isEmpty(registrationToken)) {
            DebugLog.d("registrationToken available");
            DeviceRequest deviceRequest = new DeviceRequest().setPushToken(registrationToken);
            mSessionRequest.setDevice(deviceRequest);
        }
        // The login call goes through the non-authenticated service; only the later getUser call
        // uses the authenticated one.
        SessionResponse sessionResponse = RetrofitManager.getInstance().getRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .login(mSessionRequest);
        // The session is stored before getUser; if getUser fails, the session stays stored while
        // UserManager is left unchanged.
        SessionManager.getInstance().setSession(sessionResponse.toSession());
        UserResponse userResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .getUser();
        UserManager.getInstance().setUser(userResponse.toUser());
        return null;
    }
}
