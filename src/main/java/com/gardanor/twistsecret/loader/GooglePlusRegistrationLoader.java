/*
 * Signs in with a Google account by obtaining an OAuth token for that account through
 * GoogleAuthUtil. It sends the token, with the optional device push token, to the login service
 * and converts the reply into a SocialNetworkSession. When the reply has no missing fields, the
 * session is stored and the user is fetched and stored, as in the Facebook flow. If Google needs
 * the user to grant consent or otherwise step in, the method returns null and keeps the resolution
 * intent for the caller to read.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardanor.twistsecret.helper.GcmHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.SocialNetworkSession;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.DeviceRequest;
import com.gardanor.twistsecret.retrofit.model.GooglePlusSessionRequest;
import com.gardanor.twistsecret.retrofit.model.GooglePlusSessionResponse;
import com.gardanor.twistsecret.retrofit.model.UserResponse;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Registers a user to Twist using google plus
 * and loads the session information if its available.
 *
 */
public class GooglePlusRegistrationLoader extends AbstractErrorHandlingLoader<SocialNetworkSession> {

    private String mAccountName;

    /**
     * Set only in the catch branch of doLoadInBackground and read through
     * getUserRecoverableAuthExceptionIntent.
     */
    private Intent mUserRecoverableAuthExceptionIntent;

    public GooglePlusRegistrationLoader(Context context, String accountName) {
        super(context);
        mAccountName = accountName;
    }

    @Override
    public SocialNetworkSession doLoadInBackground() throws Exception {
        SocialNetworkSession socialNetworkSession = null;
        try {
            String scopes = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
            // getToken does blocking work and must not run on the main thread; here it runs inside
            // the background load and requests one token covering both scopes listed above.
            String accessToken = GoogleAuthUtil.getToken(getContext(), mAccountName, scopes);
            GooglePlusSessionRequest googlePlusSessionRequest = new GooglePlusSessionRequest()
                    .setAccessToken(accessToken);
            String registrationToken = GcmHelper.getRegistrationToken();
            if (!TextUtils.isEmpty(registrationToken)) {
                DeviceRequest deviceRequest = new DeviceRequest().setPushToken(registrationToken);
                googlePlusSessionRequest.setDevice(deviceRequest);
            }
            GooglePlusSessionResponse googlePlusSessionResponse = RetrofitManager.getInstance().getRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                    .loginOnGooglePlus(googlePlusSessionRequest);
            socialNetworkSession = googlePlusSessionResponse.toSocialNetworkSession();
            // A null or empty missing-field list means the registration is complete; anything else
            // returns the session unstored so that its missing fields can be read.
            if (socialNetworkSession.getMissingFields() == null || socialNetworkSession.getMissingFields().isEmpty()) {
                Session session = new Session();
                session.setToken(socialNetworkSession.getToken());
                session.setUserId(socialNetworkSession.getUserId());
                session.setUserEmail(socialNetworkSession.getUserEmail());
                SessionManager.getInstance().setSession(session);
                UserResponse userResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders())
                        .getUser();
                UserManager.getInstance().setUser(userResponse.toUser());
            }
        } catch (UserRecoverableAuthException userRecoverableAuthException) {
            // Only this exception is caught; any other, including other auth failures and service
            // errors, leaves the method.
            mUserRecoverableAuthExceptionIntent = userRecoverableAuthException.getIntent();
            socialNetworkSession = null;
        }
        return socialNetworkSession;
    }

    public Intent getUserRecoverableAuthExceptionIntent() {
        return mUserRecoverableAuthExceptionIntent;
    }
}
