/*
 * Finds the first device account of one fixed type through the Android AccountManager and builds a
 * User from its auth token. getKoboUser calls getKoboAccount for the account, then waits on the
 * token request with getResult(), so the calling thread blocks until the token arrives or the
 * request fails.
 */
package com.garridex.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.garridex.content.User;

/**
 * Utility helper class for accessing the current kobo account.
 */
public class AccountUtil {

    
    /**
     * The kobo account type.
     */
    public static final String KOBO_ACCOUNT_TYPE = "com.kobobooks.android.account";
    
    /**
     * The kobo auth token type.
     */
    public static final String KOBO_AUTHTOKEN_TYPE = "com.kobobooks.android.account";
    
    private static final String LOG_TAG = "AccountUtil";
    
    /**
     * Returns the first kobo account found on the device or null if none found.
     * 
     * @param context
     * @return the kobo account or null.
     */
    public static Account getKoboAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] koboAccounts = am.getAccountsByType(KOBO_ACCOUNT_TYPE);
        // getAccountsByType returns an empty array when no account exists, so the length check
        // alone picks between the first account and null. With several accounts, the
        // AccountManager's order decides which one is used.
        return koboAccounts.length > 0 ? koboAccounts[0] : null;
    }
    
    /**
     * Attempts to retrieve the account and auth token to construct a User object.
     * The auth token has the form "id_key".
     * 
     * @param context
     * @return a kobo user or null if an account was not found or an error occurred.
     */
    public static User getKoboUser(Context context) {
        User user = null;
        Account account = getKoboAccount(context);
        if (account != null) {
            try {
                // Passing false with no callback or handler raises no prompt for the user; the
                // result is read synchronously just below.
                AccountManagerFuture<Bundle> amf = AccountManager.get(context).getAuthToken(account, KOBO_AUTHTOKEN_TYPE,
                                                                                    false, null, null);
                String token = amf.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                // A token "abc_xyz" gives id "abc" and key "xyz". A token with no underscore makes
                // tuple[1] throw, and a null token throws on split; both are caught below, so null
                // is returned.
                String[] tuple = token.split("_");
                String id = tuple[0];
                String key = tuple[1];
                
                user = new User(id, key, account.name, false);
            } catch (Exception e) {
                // Every failure, including cancellation or authenticator errors from getResult, is
                // logged here and leaves user null.
                Log.w(LOG_TAG, "error getting kobo user", e);
            }
        }
        return user;
    }
}
