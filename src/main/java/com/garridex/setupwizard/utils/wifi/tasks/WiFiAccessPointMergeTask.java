/*
 * Collapses a raw Wi-Fi scan list so each SSID appears once, keeping the result with the stronger
 * signal level. The deduplication runs in doInBackground off the main thread, filling the
 * SSID-keyed map, and the merged list is handed to the listener from onPostExecute on the UI
 * thread.
 */
package com.garridex.setupwizard.utils.wifi.tasks;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.garridex.setupwizard.utils.wifi.listeners.ScanResultMergeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WiFiAccessPointMergeTask extends AsyncTask<Void, Void, ArrayList<ScanResult>>{
	
	private List<ScanResult> scanResults;
	private ScanResultMergeListener scanMergeListener;
	private HashMap<String, ScanResult> uniqueScanResults = new HashMap<String, ScanResult>();
	
	public WiFiAccessPointMergeTask(List<ScanResult> unmergedScanResults, ScanResultMergeListener scanMergeListener) {
		this.scanResults = unmergedScanResults;
		this.scanMergeListener = scanMergeListener;
	}

	@Override
	protected ArrayList<ScanResult> doInBackground(Void... params) {
		
		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult scanResult = scanResults.get(i);
			
			if (uniqueScanResults.containsKey(scanResult.SSID)) {
				// compareSignalLevel is positive only when the new level is stronger, so on equal
				// levels the first-seen result for that SSID is kept.
				int wifilevel = WifiManager.compareSignalLevel(scanResults.get(i).level, uniqueScanResults.get(scanResult.SSID).level);
				
				if (wifilevel > 0) {
					uniqueScanResults.put(scanResults.get(i).SSID, scanResults.get(i));
				}	
			} else {
				uniqueScanResults.put(scanResult.SSID, scanResult);
			}
			
			
		}
		
		// Order follows HashMap iteration, not signal strength or scan order.
		ArrayList<ScanResult> newlist = new ArrayList<ScanResult>(uniqueScanResults.values());
		
		return newlist;
	}
	
	@Override
    protected void onPostExecute(ArrayList<ScanResult> result) {
		scanMergeListener.onMerge(result);
    }

}
