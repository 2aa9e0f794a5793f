/*
 * Callbacks for a Wi-Fi connection's failure, success and disconnect, plus detailed network state
 * changes.
 */
package com.garridex.setupwizard.utils.wifi.listeners;

import android.net.NetworkInfo;

public interface WiFiConnectionListener {
	
	public void onConnectionFailure();
	
	public void onConnectionSucess();
	
	public void onDisconnect();
	
	public void onStateChanged(NetworkInfo.DetailedState detailedState);

}
