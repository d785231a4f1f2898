// Stand-in for Google+ sign-in: the account is the device's Google account, from Android's
// AccountManager (null when the device has none).
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public class Plus {

    public static final Api API = new Api();

    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    public static final Account AccountApi = new Account();

    public static class Account {

        public String getAccountName(GoogleApiClient client) {
            android.accounts.Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        }
    }
}
