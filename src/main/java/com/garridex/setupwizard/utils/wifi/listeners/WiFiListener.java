/*
 * Callback delivering Wi-Fi access point results wrapped in a WiFiAccessPointAdapter.
 */
package com.garridex.setupwizard.utils.wifi.listeners;

import com.garridex.setupwizard.views.adapter.WiFiAccessPointAdapter;

public interface WiFiListener {
	
	public void onWiFiAccessPointResults(WiFiAccessPointAdapter wiFiAccessPointResults);

}
