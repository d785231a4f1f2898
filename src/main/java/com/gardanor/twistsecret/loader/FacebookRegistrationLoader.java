/*
 * Logs in with a Facebook access token, attaching the device push token when one exists, and turns
 * the reply into a SocialNetworkSession. The session is stored in SessionManager, and the user is
 * fetched and stored in UserManager, only when the reply lists no missing fields. Otherwise the
 * session is returned without being stored.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.helper.GcmHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.SocialNetworkSession;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.DeviceRequest;
import com.gardanor.twistsecret.retrofit.model.FacebookSessionRequest;
import com.gardanor.twistsecret.retrofit.model.FacebookSessionResponse;
import com.gardanor.twistsecret.retrofit.model.UserResponse;

import java.util.List;

/**
 * Registers a user to Twist using facebook
 * and loads the session information if its available.
 *
 */
public class FacebookRegistrationLoader extends AbstractErrorHandlingLoader<SocialNetworkSession> {

    private String mAccessToken;

    public FacebookRegistrationLoader(Context context, String accessToken) {
        super(context);
        mAccessToken = accessToken;
    }

    @Override
    public SocialNetworkSession doLoadInBackground() throws Exception {
        FacebookSessionRequest facebookSessionRequest = new FacebookSessionRequest()
                .setToken(mAccessToken);
        // A null or empty push token leaves the request without a device entry rather than sending
        // an empty one.
        String registrationToken = GcmHelper.getRegistrationToken();
        if (!TextUtils.isEmpty(registrationToken)) {
            DeviceRequest deviceRequest = new DeviceRequest().setPushToken(registrationToken);
            facebookSessionRequest.setDevice(deviceRequest);
        }
        // Sent through getRetrofitService, not the authenticated variant used for getUser
        // afterwards.
        FacebookSessionResponse facebookSessionResponse = RetrofitManager.getInstance().getRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                .loginOnFacebook(facebookSessionRequest);
        SocialNetworkSession socialNetworkSession = facebookSessionResponse.toSocialNetworkSession();
        List<SocialNetworkSession.MissingField> missingFields = socialNetworkSession.getMissingFields();
        // A null list is treated like an empty one, so both count as a complete registration.
        if (missingFields == null || missingFields.isEmpty()) {
            Session session = new Session();
            session.setToken(socialNetworkSession.getToken());
            session.setUserEmail(socialNetworkSession.getUserEmail());
            session.setUserId(socialNetworkSession.getUserId());
            // The session is stored before the getUser call; if getUser throws, the session
            // remains stored but no user is set.
            SessionManager.getInstance().setSession(session);
            UserResponse userResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .getUser();
            UserManager.getInstance().setUser(userResponse.toUser());
        }
        return socialNetworkSession;
    }
}
