/*
 * Stands in for the system's alarm service where the wizard sets the clock through
 * AlarmManager.setTime (views/DateTimeSelectView.commitDateTime). Robolectric's ShadowAlarmManager
 * sets the time zone (the default TimeZone) but leaves setTime empty; here the system's clock is
 * set, as the service does: under Robolectric that clock is SystemClock's, which Robolectric's
 * System.currentTimeMillis reads (it starts at the epoch and only moves forward).
 */
package com.garridex.stubs;

import android.app.AlarmManager;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

@Implements(AlarmManager.class)
public class ShadowSystemAlarmManager extends ShadowAlarmManager {

	@Implementation
	protected void setTime(long millis) {
		SystemClock.setCurrentTimeMillis(millis);
	}
}
