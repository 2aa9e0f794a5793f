/*
 * Shows a TimeZoneView inside an AlertDialog so the user can pick a time zone. The view is built
 * in the constructor with the DateTimeListener, which hears the chosen zone. The view closes the
 * dialog itself once a zone is tapped, so it is handed the dialog as soon as the dialog is built.
 * Cancel, the back key or a touch outside closes it without a change.
 */
package com.garridex.setupwizard.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garridex.setupwizard.utils.Util;
import com.garridex.setupwizard.utils.datetime.listeners.DateTimeListener;
import com.garridex.setupwizard.views.datetime.TimeZoneView;

public class TimeZoneDialog extends DialogFragment
{
	private TimeZoneView timeZoneView;

	public TimeZoneDialog(Context cx, DateTimeListener listener) {
		timeZoneView = new TimeZoneView(cx);
		timeZoneView.setListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setView(timeZoneView);
		ab.setNegativeButton(android.R.string.cancel, null);
		final AlertDialog alertDialog = ab.create();
		timeZoneView.setDialog(alertDialog);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				Util.setupDialogButton(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
			}
		});
		return alertDialog;
	}
}
