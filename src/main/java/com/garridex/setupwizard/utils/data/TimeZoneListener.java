/*
 * Callback for TimeZoneHelper results; the id is null when the lookup fails.
 */
package com.garridex.setupwizard.utils.data;

public interface TimeZoneListener {
	public void onResult(final String timeZoneId);
}
