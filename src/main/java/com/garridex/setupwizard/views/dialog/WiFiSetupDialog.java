/*
 * Hosts a WiFiSetupView inside an AlertDialog so the user can join the network from one scan
 * result. The constructor builds the view and wraps the caller's connection listener, adding an
 * analytics report on success. onCreateDialog then wires the Connect and Cancel buttons once the
 * dialog is shown. displayErrorMessage and displayCaptivePortalMessage later change what the
 * buttons do, and both rely on the buttons captured at show time. Cancel closes through the
 * dismiss listener, or through onDisconnect in the captive-portal state.
 */
package com.garridex.setupwizard.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.garridex.setupwizard.CaptivePortalDialog;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.Util;
import com.garridex.setupwizard.utils.wifi.WiFi;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;
import com.garridex.setupwizard.views.listeners.WifiDialogDismissListener;
import com.garridex.setupwizard.views.wifi.WiFiChooser;
import com.garridex.setupwizard.views.wifi.WiFiSetupView;

public class WiFiSetupDialog extends DialogFragment {

	private Button okButton;
	private Button cancelButton;
	/**
	 * Caller's listener; the wrapper built in the constructor forwards every callback from the
	 * view to it.
	 */
	private WiFiConnectionListener listener;
	/**
	 * Supplies the SSID that is re-added before each connect attempt.
	 */
	private ScanResult lastScanResult;
	private WifiDialogDismissListener dialogDismissListener;

	/**
	 * Created in onCreateDialog; dismiss and every button handler use it, so onCreateDialog must
	 * have run first.
	 */
	private AlertDialog al;
	Context context;
	public WiFiSetupView wifiSetupView; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No-title style, so the fragment adds no title bar above the alert content.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle("");
		// Null listeners here only make the buttons appear; the real handlers are attached in
		// onShow, so a click does not auto-dismiss the dialog.
		alertDialog.setPositiveButton(R.string.connect, null);
		alertDialog.setNegativeButton(android.R.string.cancel, null);
		alertDialog.setView(wifiSetupView);

		al = alertDialog.create();
		// The buttons exist only once the dialog is shown, so they are fetched and wired here.
		al.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				WiFi.reAddNetwork(getActivity(), lastScanResult.SSID);
				okButton = al.getButton(AlertDialog.BUTTON_POSITIVE);
				cancelButton = al.getButton(AlertDialog.BUTTON_NEGATIVE);
				Util.setupDialogButton(okButton);
				Util.setupDialogButton(cancelButton);
				okButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						WiFi.reAddNetwork(getActivity(), lastScanResult.SSID);
						// Stays disabled so a second connect cannot start; displayErrorMessage
						// enables it again.
						okButton.setEnabled(false);
						wifiSetupView.connect();
						WiFiChooser.newConnection = true;
					}
				});
				cancelButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						al.dismiss();
						// Tells the dismiss listener that the user backed out.
						closeDialog();
					}
				});
			}
		});
		
		return al;
	}

	public WiFiSetupDialog(Context ctx, ScanResult res, WiFiConnectionListener listener, WifiDialogDismissListener dismissListener)
	{ 
		super();
		context = ctx;
		this.listener = listener;
		this.lastScanResult = res;
		this.dialogDismissListener = dismissListener;
		// All four callbacks are forwarded unchanged; success also logs the chosen security index
		// and the show-password state.
		this.wifiSetupView = new WiFiSetupView(context, res, new WiFiConnectionListener() {
			
			@Override
			public void onConnectionSucess() {
				listener.onConnectionSucess();

				AnalyticsHelper.onWiFiSettings(context, 
						wifiSetupView.getSecurity(),
						wifiSetupView.isShowPasswordChecked(),
						false
						);
			}
			
			@Override
			public void onConnectionFailure() {
				listener.onConnectionFailure();
			}

			@Override
			public void onStateChanged(NetworkInfo.DetailedState info) {
				listener.onStateChanged(info);
				
			}
			@Override
			public void onDisconnect() {
				listener.onDisconnect();
				
			}
		});
	};

	@Override
	public void dismiss() {
		// Dismisses the AlertDialog directly rather than going through the fragment's own dismiss.
		al.dismiss();
	}
	
	/**
	 * Must run after the dialog is shown, because okButton is only assigned in onShow.
	 */
	public void displayErrorMessage() {
		this.wifiSetupView.showErrorDialog();
		this.okButton.setEnabled(true);
		// The retry handler reconnects without disabling the button, unlike the first handler.
		this.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WiFi.reAddNetwork(getActivity(), lastScanResult.SSID);
				wifiSetupView.connect();
				WiFiChooser.newConnection = true;
			}
		});
	}

	public void displayCaptivePortalMessage(final CaptivePortalDialog captivePortalDialog){
		this.wifiSetupView.showCaptivePortal();

		// Connect becomes the captive-portal confirm button, which closes this dialog and opens
		// the portal dialog.
		this.okButton.setText(R.string.captive_portal_dialog_confirm_btn);
		this.okButton.setEnabled(true);
		this.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				captivePortalDialog.show();
			}
		});

		// In this state Cancel disconnects through the listener instead of calling closeDialog.
		this.cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onDisconnect();
			}
		});
	}

	public void closeDialog() {
		dialogDismissListener.DialogClosed();
	}
}
