/*
 * Warns that the battery is too low to go on, with the lowbatter layout inside an AlertDialog and
 * an OK button that closes it. DialogFactory shows it non-cancelable, so OK is the only way out.
 */
package com.garridex.setupwizard.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.Util;

public class BatteryWarningDialog extends DialogFragment
{
	private View warningView;

	public BatteryWarningDialog(Context context)
	{
		warningView = View.inflate(context, R.layout.lowbatter, null);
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
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(warningView);
		builder.setPositiveButton(android.R.string.ok, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				Util.setupDialogButton(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE));
			}
		});
		return alertDialog;
	}
}
