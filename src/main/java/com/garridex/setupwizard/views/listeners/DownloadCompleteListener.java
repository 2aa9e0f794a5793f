/*
 * Reports a download error code, completion, or a Wi-Fi change request.
 */
package com.garridex.setupwizard.views.listeners;

public interface DownloadCompleteListener {
	void onError(int errno);
	void downloadComplete();
	void onChangeWifi();
}
