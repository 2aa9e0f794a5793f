/*
 * Activity that first cancels any pending AccountManager add-account request passed in its intent,
 * then shows one of two dialogs: the multiple-accounts dialog when started with the add-account
 * action, otherwise the switch-user confirmation.
 */
package com.garridex.setupwizard;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garridex.setupwizard.utils.factories.DialogFactory;

public class SwitchUserDialogActivity extends FragmentActivity {
	private static final String ADD_ACCOUNT_ACTION = "com.garridex.setupwizard.addaccount";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AccountAuthenticatorResponse response = getIntent().getParcelableExtra(
			AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE
		);
		// The waiting AccountManager caller receives a canceled error, so no account is added
		// through this path. Without the response extra, nothing is reported back.
		if (response != null) {
			response.onRequestContinued();
			response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
		}
		
		if (ADD_ACCOUNT_ACTION.equals(getIntent().getAction())) {
			DialogFactory.showMultipleAccountsDialog(this, getSupportFragmentManager());
		} else {
			DialogFactory.showSwitchUserConfirmationDialog(this, getSupportFragmentManager());
		}
	}
}
