/*
 * Hosts a WiFiAddView for adding a network by hand, inside an AlertDialog with Connect and Cancel
 * buttons. The constructor wraps the caller's WiFiConnectionListener in one that forwards
 * connection results, stops the view's timer and, on success, records analytics. A
 * StepCompleteListener turns Connect on and off as the view reports its step complete or failed.
 * Connect starts disabled when the dialog is shown; tapping it asks the view to connect and sets
 * WiFiChooser.newConnection. The listeners and the display methods use okButton and cancelButton,
 * which are assigned only in onShow, so they expect the dialog to have been shown.
 */
package com.garridex.setupwizard.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.garridex.setupwizard.CaptivePortalDialog;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.Util;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.setupwizard.views.wifi.WiFiAddView;
import com.garridex.setupwizard.views.wifi.WiFiChooser;

public class WiFiAddDialog extends DialogFragment
{
	
	/**
	 * Public and created in the constructor, so it exists before onCreateDialog puts it into the
	 * builder.
	 */
	public WiFiAddView wifiAddView;
	private AlertDialog al;
	Context context;
	/**
	 * Both buttons are captured in onShow and then used by the connection listeners and the
	 * display methods.
	 */
	private Button cancelButton;
	private Button okButton;
	private WiFiConnectionListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
	
		alertDialog.setTitle("");

		alertDialog.setPositiveButton(R.string.connect, null);
		alertDialog.setNegativeButton(android.R.string.cancel, null);
		alertDialog.setView(wifiAddView);
		al = alertDialog.create();
		al.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog)
			{
				cancelButton = al.getButton(AlertDialog.BUTTON_NEGATIVE);
				okButton = al.getButton(AlertDialog.BUTTON_POSITIVE);
				
				Util.setupDialogButton(okButton);
				Util.setupDialogButton(cancelButton);

				// Connect stays disabled until the view reports its step complete through
				// onStepComplete.
				okButton.setEnabled(false);
				// Setting the Button's own click listener replaces the AlertDialog's default
				// handler. A Connect tap therefore no longer dismisses the dialog, which stays
				// open while the connection is attempted.
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view)
					{
						wifiAddView.connectToCustomNetwork();
						WiFiChooser.newConnection = true;
					}
				});
			}
		});
		return al;
	}
	
	public WiFiAddDialog(Context ctx, final WiFiConnectionListener listener)
	{
		context = ctx;
		this.listener = listener;
		wifiAddView = new WiFiAddView(context, new WiFiConnectionListener() {
			
			@Override
			public void onStateChanged(NetworkInfo.DetailedState state) {
								
			}

			@Override
			public void onConnectionSucess() {
				// The caller is told about the success first; the view's timer is stopped after
				// that.
				listener.onConnectionSucess();
				wifiAddView.disableTimer();
                AnalyticsHelper.onAddNetwork(context);
                AnalyticsHelper.onWiFiSettings(context, wifiAddView.getSecurity(), wifiAddView.isShowPasswordChecked(), false);
			}

			@Override
			public void onDisconnect() {
				listener.onDisconnect();
			}

			@Override
			public void onConnectionFailure() {
				listener.onConnectionFailure();
				// After a failure, Connect is re-enabled so the user can try again with the same
				// entries.
				okButton.setEnabled(true);
				wifiAddView.disableTimer();					
			}
		});
		
		//listen for step complete events of wifi view
		wifiAddView.setStepCompleteListener(new StepCompleteListener() {

			@Override
			public void onStepFail()
			{
				// A failed step disables Connect again, so the button follows the view's current
				// validity rather than latching on.
				okButton.setEnabled(false);
			}

			@Override
			public void onStepComplete()
			{
				okButton.setEnabled(true);
			}

            @Override
            public void onBackButtonEvent() {

            }

            @Override
            public void onNavigationBarDisabled(boolean isDisabled) {

            }

        });
	}
	
	@Override
	public void dismiss()
	{
		// Dismisses the AlertDialog kept in al directly, instead of going through DialogFragment's
		// own dismiss.
		al.dismiss();
	}

	public void displayCaptivePortalMessage(final CaptivePortalDialog captivePortalDialog) {
		wifiAddView.showCaptivePortal();
		// Connect is relabelled and its click now shows the captive portal dialog, so the view's
		// connect call no longer runs from this button.
		okButton.setText(R.string.captive_portal_dialog_confirm_btn);
		okButton.setEnabled(true);
		okButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				captivePortalDialog.show();
			}
		});

		// Cancel gets its own handler here: it dismisses the dialog and reports a disconnect to
		// the caller's listener.
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				dismiss();
				listener.onDisconnect();
			}
		});
	}
	
	public void displayErrorMessage() {
		wifiAddView.showErrorDialog();
		// Re-enabling Connect after the error lets the user retry from the same dialog.
		okButton.setEnabled(true);
	}
}
