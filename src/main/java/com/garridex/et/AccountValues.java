/*
 * Chooses which of three analytics accounts (dev, QA, prod) is active. The chosen index is stored
 * in the "KoboAnalytics" preferences of the com.garridex.et package context, so every caller using
 * this class reads the same choice. Changing the account stops the ReportingService named in
 * serviceIntent.
 */
package com.garridex.et;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class AccountValues {

    private final static String TAG = "AccountValues";

    private Context context;
    private SharedPreferences pref;
    private Intent serviceIntent;

    public final static String[] ACCOUNT_URLS = { 
        "dev.tablets.example", 
        "qa.tablets.example", 
        "tablets.example" 
    };

    /**
     * Indexed by DEV_ACCOUNT, QA_ACCOUNT and PROD_ACCOUNT, in the same order as ACCOUNT_URLS.
     */
    private static final String[] ACCOUNT_IDS = {
        "YOUR_DEV_ACCOUNT_ID", 
        "YOUR_QA_ACCOUNT_ID", 
        "YOUR_PROD_ACCOUNT_ID" 
    };

    private static final int DEV_ACCOUNT = 0;
    private static final int QA_ACCOUNT = 1;
    private static final int PROD_ACCOUNT = 2;

    public AccountValues(Context context) {
        try {
            // If the package context can't be created, the caller's own context is used, and
            // preferences then come from the caller's own store, not the shared one.
            this.context = context.createPackageContext("com.garridex.et", 0);
        } catch (Exception e) {
            Log.e(TAG, "Could not create shared context", e);
            this.context = context;
        }
        pref = this.context.getSharedPreferences("KoboAnalytics", 0);

        serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.garridex.et", "com.garridex.et.ReportingService"));

    }

    public String getProductName() {
        return Build.PRODUCT + "/" + Build.DEVICE;
    }

    public String getProductVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAccountID() {
        return ACCOUNT_IDS[getAccountIndex()];
    }

    public int getAccountIndex() {
        int def = DEV_ACCOUNT;
        // With nothing stored, builds of type "user" default to production and all others to dev;
        // a stored index overrides this.
        if (Build.TYPE.equals("user")) {
            def = PROD_ACCOUNT;
        }

        return pref.getInt("AccountID", def);
    }


    public void setAccountByIndex(int index) {
        int oldAccount = getAccountIndex();
        // Writes and stops the service only on a real change. apply() writes to disk
        // asynchronously but updates the in-memory value at once, so the next getAccountIndex
        // already sees it.
        if (oldAccount != index) {
            pref.edit().putInt("AccountID", index).apply();

            boolean stopped = context.stopService(serviceIntent);
            Log.i(TAG, "Service stopped: " + stopped);
        }
    }

}
