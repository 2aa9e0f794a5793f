/*
 * Shows a RetailPartnerUpdateview inside an AlertDialog with "check now" and Cancel buttons. The
 * StepCompleteListener passed to the constructor is handed straight to the view. Both buttons are
 * declared without click listeners. Once the dialog is shown, they are styled through Util and
 * passed to the view along with the dialog.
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
import com.garridex.setupwizard.views.RetailPartnerUpdateview;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;

public class RetailPartnerUpdateDialog extends DialogFragment 
{
	
	/**
	 * Created in the constructor, so the view is ready before onCreateDialog puts it into the
	 * builder.
	 */
	private RetailPartnerUpdateview mRetailPartnerUpdateView;
	private AlertDialog mAlertDialog;
	
	public RetailPartnerUpdateDialog(Context context, StepCompleteListener listener)
	{
        mRetailPartnerUpdateView = new RetailPartnerUpdateview(context);
        mRetailPartnerUpdateView.setListener(listener);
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
        builder.setView(mRetailPartnerUpdateView);
		builder.setTitle("");
		// Both buttons get null listeners, so the builder supplies no click behaviour. What they
		// do is left to the view once they are handed over in onShow.
		builder.setPositiveButton(R.string.check_now, null);
		builder.setNegativeButton(android.R.string.cancel, null);

		mAlertDialog = builder.create();
		// Button lookup waits for onShow, when the dialog has built its buttons. The field
		// mAlertDialog lets the listener reach the dialog.
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) 
			{
				Button okButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button cancelButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

				Util.setupDialogButton(okButton);
				Util.setupDialogButton(cancelButton);
				mRetailPartnerUpdateView.setOkButtonFromDialog(okButton);
				mRetailPartnerUpdateView.setCancelButtonFromDialog(cancelButton);
				// The view also receives the dialog itself, not only its buttons.
				mRetailPartnerUpdateView.setDownloadAlertDialog(mAlertDialog);
			}
		});

		return mAlertDialog;
	}
}
