/*
 * Final confirmation before the account is changed; a page view is recorded whenever the dialog is
 * built. The positive button, Skip, only records a Skip event. The negative button records a
 * ChangeAccountConfirmation event and starts KoboSetupWizardActivity with the action
 * "GOTO_LOGIN_PAGE_ACTION" in a new task. Whichever way the user closes the dialog, by either
 * button or by cancelling, onDismiss finishes the hosting activity.
 */
package com.garridex.setupwizard.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garridex.et.Analytics;
import com.garridex.setupwizard.KoboSetupWizardActivity;
import com.garridex.setupwizard.R;

public class SwitchUserConfirmationDialog extends DialogFragment {

    private static final String ANALYTICS_PAGEVIEW = "/Apps/Settings/AddAccount/MultiUserWarning/FinalWarning";
    private static final String ANALYTICS_CATEGORY = "Settings";
    private static final String ANALYTICS_ACTION = "ChangeUser";
    private static final String ANALYTICS_LABEL_SKIP = "Skip";
    private static final String ANALYTICS_LABEL_CHANGE_ACCOUNT = "ChangeAccountConfirmation";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.trackPageView(getActivity(), ANALYTICS_PAGEVIEW);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.switch_users_confirmation_title);
        builder.setMessage(R.string.switch_users_confirmation_message);
        builder.setPositiveButton(R.string.skip, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Skip has no effect beyond the event, because the dismissal that follows the tap
                // already ends the activity through onDismiss.
                Analytics.trackEvent(getActivity(), ANALYTICS_CATEGORY, ANALYTICS_ACTION, ANALYTICS_LABEL_SKIP, 0);
            }

        });


        builder.setNegativeButton(R.string.change_account, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Analytics.trackEvent(getActivity(), ANALYTICS_CATEGORY, ANALYTICS_ACTION, ANALYTICS_LABEL_CHANGE_ACCOUNT, 0);
                Intent intent = new Intent(getActivity(), KoboSetupWizardActivity.class);
                // The action string is the only data the intent carries to the started activity.
                intent.setAction(KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION);
                // FLAG_ACTIVITY_NEW_TASK starts the wizard in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after every dismissal the user makes, including the Change Account path just
        // after startActivity, so the hosting activity does not remain behind the wizard. The
        // dismissal that a rotation makes arrives once the fragment has left its activity, and
        // the recreated activity shows the dialog again.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
