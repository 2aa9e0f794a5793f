/*
 * Callback that receives one boolean telling whether Wi-Fi exists.
 */
package com.garridex.setupwizard.utils.wifi.listeners;

public interface WiFiExistListener {
    public void exist(boolean wiFiExist);
}
