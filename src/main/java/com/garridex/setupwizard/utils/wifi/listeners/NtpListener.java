/*
 * Callback contract with separate no-argument methods for NTP success and failure.
 */
package com.garridex.setupwizard.utils.wifi.listeners;

public interface NtpListener {
	
	public void onNtpSuccessful();
	public void onNtpFailed();

}
