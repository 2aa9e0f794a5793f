/*
 * Turns a Wi-Fi scan list into rows that show each network's name, a signal-strength icon with or
 * without a lock, and a connected marker. The constructor edits the given list in place in a fixed
 * order. It drops unsupported entries, sorts the rest by signal bucket, and only then lifts the
 * connected network to the top so the sort cannot push it down. Rows reuse inflated views through
 * a ViewHolder kept in each view's tag.
 */
package com.garridex.setupwizard.views.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.wifi.WiFi;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WiFiAccessPointAdapter extends ArrayAdapter<ScanResult> {
	
	private WifiManager wifim;
	private LayoutInflater mInflater;
	/**
	 * Holds the SSID from the current connection info with its quotes removed, and is compared
	 * with each row's SSID.
	 */
	private String connectedSSID = "";
	/**
	 * Signal levels are bucketed into 0..4, which matches the five icon cases in getView and the
	 * values the comparator sorts on.
	 */
	private static int NUMBER_OF_WIFI_STRENGTH_LEVELS = 5;
	
	public WiFiAccessPointAdapter(Context context, int textViewResourceId,
			List<ScanResult> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);

		removeUnSupportedNetworks(context, objects);
		sortResultBySignalStrength(context, objects);
		moveConnectedToTop(context, objects);
	}

	private void moveConnectedToTop(Context context,
			List<ScanResult> objects) {
		wifim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectedSSID = wifim.getConnectionInfo().getSSID();
		
		if (connectedSSID != null) {
			// Quotes are removed so the value can match the unquoted SSID in the scan results.
			connectedSSID = removeDoubleQuotes(connectedSSID);
			
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i).SSID.contentEquals(connectedSSID)) {
					// If the connected network is at index 2 of [A, B, C], adding it at 0 gives
					// [C, A, B, C]. Removing index 3 then drops the old copy, leaving [C, A, B].
					objects.add(0, objects.get(i));
					objects.remove(i + 1);
				}
			}
		}
	}

	private static String removeDoubleQuotes(String string) {
	    int length = string.length();
	    // For example, "\"Home\"" becomes Home. A single character, or a string without quotes at
	    // both ends, is returned unchanged.
	    if ((length > 1) && (string.charAt(0) == '\"') && (string.charAt(length - 1) == '\"')) {
	        return string.substring(1, length - 1);
	    }
	    return string;
	}
	
	private void sortResultBySignalStrength(Context context, List<ScanResult> objects) {
		wifim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The comparator puts the strongest bucket first, and Collections.sort is stable, so
        // networks in the same bucket keep their scan order.
        Collections.sort(objects, new ScanResultComparator());
	}

	private void removeUnSupportedNetworks(Context context, List<ScanResult> objects) {
		// The index only advances when an entry is kept, because remove shifts the next entry into
		// slot i. Entries with a null or empty SSID, an [IBSS] capability, or any capability
		// containing EAP are dropped.
		for (int i = 0; i < objects.size();) {
			ScanResult scanResult = objects.get(i);
			if (scanResult.SSID == null || scanResult.SSID.length() == 0
					|| scanResult.capabilities.contains("[IBSS]") || scanResult.capabilities.indexOf("EAP") >= 0) {
				objects.remove(i);
			} else {
				++i;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wifi_adapter, null);
			
			holder = new ViewHolder();
			holder.strengthIcon = (ImageView) convertView
					.findViewById(R.id.imgSignalStrength);
			holder.SSID = (TextView) convertView.findViewById(R.id.txtSSID);
			holder.connectedView = (TextView) convertView.findViewById(R.id.txtConnected);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ScanResult result = getItem(position);

		holder.SSID.setText(result.SSID);

			int currentStrength = WifiManager.calculateSignalLevel(result.level,
                    NUMBER_OF_WIFI_STRENGTH_LEVELS);
			// A getSecurity result of 0 selects the unlocked icon, and any other value selects the
			// locked version.
			final boolean isOpenNetwork = WiFi.getSecurity(result) == WiFi.SECURITY_NONE;

			switch (currentStrength) {
			case 0:
				if (isOpenNetwork) {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_0);
				} else {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_0_locked);
				}
				break;
			case 1:
				if (isOpenNetwork) {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_1);
				} else {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_1_locked);
				}
				break;
			case 2:
				if (isOpenNetwork) {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_2);
				} else {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_2_locked);
				}
				break;
			case 3:
				if (isOpenNetwork) {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_3);
				} else {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_3_locked);
				}
				break;
			case 4:
				if (isOpenNetwork) {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_4);
				} else {
					holder.strengthIcon
					.setImageResource(R.drawable.oob_wifi_signal_4_locked);
				}
				break;
			}

			// The connected row gets cyan text and a visible connected label. Other rows reset the
			// colour and hide the label, because a recycled view may still carry the previous
			// row's styling.
			if (connectedSSID != null) {
				if (result.SSID.contentEquals(connectedSSID)) {
					holder.SSID.setTextColor(holder.SSID.getResources().getColor(R.color.kobo_cyan));
					holder.connectedView.setVisibility(View.VISIBLE);
				} else {
					holder.SSID.setTextColor(holder.SSID.getResources().getColor(R.color.kobo_oob_dark_grey));
					holder.connectedView.setVisibility(View.GONE);
				}
			}

		return convertView;
	}

	static class ViewHolder {
		TextView SSID;
		ImageView strengthIcon;
		TextView connectedView;
	}

	static private class ScanResultComparator implements Comparator<ScanResult> {
	    @Override
	    public int compare(ScanResult o1, ScanResult o2) {
	        int o1SignalStrength = WifiManager.calculateSignalLevel(o1.level, NUMBER_OF_WIFI_STRENGTH_LEVELS);
	        int o2SignalStrength = WifiManager.calculateSignalLevel(o2.level, NUMBER_OF_WIFI_STRENGTH_LEVELS);
	        // Subtracting o1 from o2 sorts in descending order, and with values in 0..4 the result
	        // cannot overflow. For example, levels 4 and 1 give -3, which puts the level-4 network
	        // first.
	        return o2SignalStrength - o1SignalStrength;
	    }
	}
}
