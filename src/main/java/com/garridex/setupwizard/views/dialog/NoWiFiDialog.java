/*
 * Shows a NoWiFiView inside an AlertDialog with "try again" and "change Wi-Fi" buttons. The
 * StepCompleteListener passed to the constructor goes straight to the view. Both buttons are
 * declared with null click listeners. Once the dialog is shown, they are styled through Util and
 * handed to the view together with the dialog itself.
 */
package com.garridex.setupwizard.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.Util;
import com.garridex.setupwizard.views.NoWiFiView;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;

public class NoWiFiDialog extends DialogFragment 
{
	
	/**
	 * Built in the constructor, so the view exists before onCreateDialog attaches it.
	 */
	private NoWiFiView mNoWiFiView;
	private AlertDialog mAlertDialog;
	
	public NoWiFiDialog(Context context, StepCompleteListener listener)
	{
		mNoWiFiView = new NoWiFiView(context);
		mNoWiFiView.setListener(listener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mNoWiFiView);
		builder.setTitle("");
		// Null listeners leave the builder with no button behaviour of its own; the buttons are
		// given to the view in onShow.
		builder.setPositiveButton(R.string.try_again, null);
		builder.setNegativeButton(R.string.download_update_button_change_wifi, null);

		mAlertDialog = builder.create();
		// The buttons are fetched in onShow because the shown dialog has built them by then. The
		// created dialog is kept in a field so this listener can reach it.
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) 
			{
				Button okButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button cancelButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

				Util.setupDialogButton(okButton);
				Util.setupDialogButton(cancelButton);
				mNoWiFiView.setOkButtonFromDialog(okButton);
				mNoWiFiView.setCancelButtonFromDialog(cancelButton);
				mNoWiFiView.setDownloadAlertDialog(mAlertDialog);
			}
		});

		return mAlertDialog;
	}
}
