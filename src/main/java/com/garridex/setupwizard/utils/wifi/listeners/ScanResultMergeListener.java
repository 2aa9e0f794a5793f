/*
 * Callback that receives the Wi-Fi scan results once they are merged.
 */
package com.garridex.setupwizard.utils.wifi.listeners;

import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanResultMergeListener {

	void onMerge(List<ScanResult> merged);

}
