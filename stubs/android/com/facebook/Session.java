// Stand-in for the Facebook SDK's session, which holds the signed-in account's access token.
package com.facebook;

public class Session {

    private final String mAccessToken;

    public Session(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
