/*
 * Shows a DateTimeSelectView inside an AlertDialog so the user can pick either a date or a time,
 * depending on the flag given to the constructor. The view is built once in the constructor and
 * switched to the chosen mode in onCreateDialog. When OK is tapped, the matching picker is passed
 * to the DateTimeListener. The OK button is fetched and styled through Util only in onShow, once
 * the shown dialog has built it.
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
import com.garridex.setupwizard.utils.datetime.listeners.DateTimeListener;
import com.garridex.setupwizard.views.DateTimeSelectView;

public class DateTimeDialog extends DialogFragment
{
	Context context;
	/**
	 * True selects date mode and the onDateChanged callback; false selects time mode and
	 * onTimeChanged.
	 */
	private boolean isDate;
	DateTimeListener listener;
	private DateTimeSelectView dateTimeSelectView;

	public DateTimeDialog(Context cx, boolean isDateValue , DateTimeListener listener){
		context = cx;
		isDate = isDateValue;
		this.listener = listener;
		this.dateTimeSelectView = new DateTimeSelectView(cx);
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
		// The mode has to be set before the view goes into the builder, so the dialog opens on the
		// right picker.
		dateTimeSelectView.showDateDialog(isDate);
		AlertDialog.Builder ab = new AlertDialog.Builder( getActivity() );
		ab.setTitle("");
		ab.setView(dateTimeSelectView);
		ab.setPositiveButton(R.string.date_time_button_ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Only one callback fires per OK tap, so the listener receives a date or a
						// time but never both.
						if(isDate==true){
							listener.onDateChanged(dateTimeSelectView.getDatePicker());
						}else{
							listener.onTimeChanged(dateTimeSelectView.getTimePicker());
						}
						
					}
				} );
		AlertDialog alertDialog = ab.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				Button okButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				Util.setupDialogButton(okButton);
			}
		});
		
		return alertDialog;
	}

}
