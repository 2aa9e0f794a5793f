/*
 * Receives date, time and time zone changes from the dialogs that DialogFactory builds with it.
 */
package com.garridex.setupwizard.utils.datetime.listeners;

import android.widget.DatePicker;
import android.widget.TimePicker;

public interface DateTimeListener {
	public void onDateChanged(final DatePicker view);
	public void onTimeZoneChanged(final String timeZoneName);
	public void onTimeChanged(final TimePicker view);
}
