/*
 * Stands in for the reading app (READING_APP_PACKAGE_NAME in WebViewClientImpl): installed in the
 * PackageManager, it takes the login broadcast that the sign-in page's client sends and, as the
 * app does once it has signed the user in, adds the account of the type AccountUtil looks for,
 * named by the broadcast's email, with the auth token "userId_userKey" from its user id and key.
 */
package com.garridex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.garridex.account.AccountUtil;

public class ReadingApp extends BroadcastReceiver {

	static void putInPlace(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = SignInPage.clientConstant("READING_APP_PACKAGE_NAME");
		info.versionName = "4.3";
		shadowOf(app.getPackageManager()).installPackage(info);
		app.registerReceiver(new ReadingApp(),
				new IntentFilter(SignInPage.clientConstant("ACTION_LOGIN")));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String userId = intent.getStringExtra(SignInPage.clientConstant("USER_ID_KEY"));
		String userKey = intent.getStringExtra(SignInPage.clientConstant("USER_KEY_KEY"));
		String email = intent.getStringExtra(SignInPage.clientConstant("EMAIL_KEY"));
		if (userId == null || userKey == null || email == null) {
			return; // no signed-in user to add
		}
		AccountManager accounts = AccountManager.get(context);
		Account account = new Account(email, AccountUtil.KOBO_ACCOUNT_TYPE);
		accounts.addAccountExplicitly(account, null, null);
		accounts.setAuthToken(account, AccountUtil.KOBO_AUTHTOKEN_TYPE, userId + "_" + userKey);
	}
}
