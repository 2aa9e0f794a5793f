/*
 * Warns that another account is in use before the user adds one, and records a page view when the
 * dialog is built. The message is filled in with the product name. The positive button, labelled
 * Cancel, records a Cancel event and cancels the dialog, which finishes the hosting activity
 * through onCancel. The negative button records a ChangeAccount event and opens the switch-user
 * confirmation through DialogFactory, using the activity's support fragment manager.
 */
package com.garridex.setupwizard.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garridex.et.Analytics;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.factories.DialogFactory;
import com.garridex.util.Utils;

public class MultipleAccountsDialog extends DialogFragment {

    private static final String ANALYTICS_PAGEVIEW = "/Apps/Settings/AddAccount/MultiUserWarning";
    private static final String ANALYTICS_CATEGORY = "Settings";
    private static final String ANALYTICS_ACTION = "ChangeUser";
    private static final String ANALYTICS_LABEL_CANCEL = "Cancel";
    private static final String ANALYTICS_LABEL_CHANGE_ACCOUNT = "ChangeAccount";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.trackPageView(getActivity(), ANALYTICS_PAGEVIEW);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.multiple_users_title);
		// The product name is passed as the format argument of the message string resource.
		builder.setMessage(getString(R.string.multiple_users_message,Utils.getProductName()));
		builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
                Analytics.trackEvent(getActivity(), ANALYTICS_CATEGORY, ANALYTICS_ACTION, ANALYTICS_LABEL_CANCEL, 0);
				// Cancelling, not just dismissing, is what routes this tap into onCancel below and
				// ends the hosting activity.
				dialog.cancel();
			}
			
		});

		
		builder.setNegativeButton(R.string.change_account, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
                       Analytics.trackEvent(getActivity(), ANALYTICS_CATEGORY, ANALYTICS_ACTION, ANALYTICS_LABEL_CHANGE_ACCOUNT, 0);
                       // A button tap dismisses an AlertDialog rather than cancelling it, so
                       // onCancel does not run here. The hosting activity stays alive to host the
                       // confirmation dialog.
                       DialogFactory.showSwitchUserConfirmationDialog(getActivity(), getActivity().getSupportFragmentManager());
		           }
		       });
	
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press also cancels the dialog, so it too finishes the activity.
		super.onCancel(dialog);
		
		// finish the hosting activity when the dialog is cancelled
		getActivity().finish();
	}

}
