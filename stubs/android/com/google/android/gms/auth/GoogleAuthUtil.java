// Stand-in for Google's auth token service: the token names the account it was given for, so the
// stand-in server can tell accounts apart.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    private static final String TOKEN_PREFIX = "google-account:";

    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException {
        if (accountName == null) {
            throw new IllegalArgumentException("Account name cannot be null");
        }
        return TOKEN_PREFIX + accountName;
    }
}
