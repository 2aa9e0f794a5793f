/*
 * Stands in for the device's WiFi radio and the access points in its range: a shadow of WifiManager
 * built on Robolectric's ShadowWifiManager (which keeps the configured networks the app adds), with
 * the connection shown through Robolectric's ShadowConnectivityManager (WiFi is the device's only
 * network) and ShadowWifiInfo. A scan gives the access points in range (SSID, BSSID, capabilities,
 * level) and announces its results a main-loop turn later. enableNetwork(id, true) associates with
 * the strongest access point named by that configuration and checks the configuration's kind and
 * key as the access point would (WEP keys as quoted text or hex bytes, WPA passphrases quoted or as
 * the 64-hex PSK derived from them); each supplicant step is broadcast as the platform does (the
 * network's state sticky), ending connected or in an authentication failure; a name not in range
 * leaves it scanning. Removing the connected network disconnects a main-loop turn later. Signal
 * levels follow the platform's own formula (Robolectric's shadow answers a fixed level). A test may
 * change which access points are in range, and say of an access point what the internet stand-in
 * (Internet) needs: whether it sits behind a captive portal, and the time zone of the place it is
 * in.
 */
package com.garridex.stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(WifiManager.class)
public class WifiRadio extends ShadowWifiManager {

	/**
	 * An access point in range: its name, hardware address, capabilities, signal and key; whether
	 * it sits behind a captive portal (and whether the device has passed it), and its place's zone.
	 */
	static final class AccessPoint {
		final String ssid, bssid, capabilities, key, zone;
		final int level;
		final boolean portal;
		volatile boolean portalPassed;

		AccessPoint(String ssid, String bssid, String capabilities, int level, String key, boolean portal, String zone) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.capabilities = capabilities;
			this.level = level;
			this.key = key;
			this.portal = portal;
			this.zone = zone;
		}
	}

	private static final List<AccessPoint> inRange = new ArrayList<>();
	private static List<AccessPoint> lastScan = new ArrayList<>();
	private static WifiInfo connection;
	/** The access point the device is connected through, or null. */
	private static volatile AccessPoint joined;
	/** Counts connection attempts, so the steps of an attempt that was overtaken stop. */
	private static int attempt;

	/** The radio as the device starts: disconnected, with a few access points around. */
	public static void putInPlace() {
		inRange.clear();
		lastScan = new ArrayList<>();
		attempt = 0;
		accessPoint("Library", "[ESS]", -45, null);
		accessPoint("Cafe", "[WEP][ESS]", -75, "cafe1");
		accessPoint("Home", "[WPA2-PSK-CCMP][ESS]", -88, "correct horse");
		accessPoint("Home", "[WPA2-PSK-CCMP][ESS]", -58, "correct horse");
		connection = ShadowWifiInfo.newInstance();
		joined = null;
		shadowOf(connection).setSupplicantState(SupplicantState.DISCONNECTED);
		setNetworkState(DetailedState.DISCONNECTED);
	}

	/** Brings an access point in range; key is its WEP key or WPA passphrase (null when open). */
	public static void accessPoint(String ssid, String capabilities, int level, String key) {
		accessPoint(ssid, capabilities, level, key, false, null);
	}

	/** As above; portal puts it behind a captive portal, zone is its place's time zone id (null when unknown). */
	public static void accessPoint(String ssid, String capabilities, int level, String key, boolean portal, String zone) {
		inRange.add(new AccessPoint(ssid, String.format("02:00:00:00:00:%02x", inRange.size()),
				capabilities, level, key, portal, zone));
	}

	/** The access point the device is connected through, or null. */
	static AccessPoint joined() {
		return joined;
	}

	/** Takes every access point out of range. */
	public static void noAccessPoints() {
		inRange.clear();
	}

	@Implementation
	protected boolean startScan() {
		// the results come a main-loop turn later, as a scan takes its time
		new Handler(Looper.getMainLooper()).post(() -> {
			lastScan = new ArrayList<>(inRange);
			broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
					.putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
		});
		return true;
	}

	@Implementation
	protected List<ScanResult> getScanResults() {
		List<ScanResult> results = new ArrayList<>();
		for (AccessPoint ap : lastScan) {
			ScanResult result = new ScanResult();
			result.SSID = ap.ssid;
			result.BSSID = ap.bssid;
			result.capabilities = ap.capabilities;
			result.level = ap.level;
			result.frequency = 2412;
			results.add(result);
		}
		return results;
	}

	@Implementation
	protected WifiInfo getConnectionInfo() {
		return connection;
	}

	@Implementation
	protected static int calculateSignalLevel(int rssi, int numLevels) {
		return reflector(WifiManagerReflector.class).calculateSignalLevel(rssi, numLevels);
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean known = super.enableNetwork(netId, attemptConnect) && getWifiConfiguration(netId) != null;
		if (known && attemptConnect) {
			associate(getWifiConfiguration(netId), ++attempt);
		}
		return known;
	}

	@Implementation
	protected boolean removeNetwork(int netId) {
		if (netId != -1 && netId == connection.getNetworkId()) {
			attempt++;
			new Handler(Looper.getMainLooper()).post(
					() -> step(SupplicantState.DISCONNECTED, DetailedState.DISCONNECTED, null, -1, false));
		}
		return super.removeNetwork(netId);
	}

	/** Runs the supplicant's steps for the configuration, one main-loop turn each, as the radio would. */
	private void associate(WifiConfiguration config, int thisAttempt) {
		String ssid = WifiInfo.removeDoubleQuotes(config.SSID);
		AccessPoint best = null;
		for (AccessPoint ap : inRange) {
			if (ap.ssid.equals(ssid) && (best == null || ap.level > best.level)) {
				best = ap;
			}
		}
		final AccessPoint ap = best;
		List<Runnable> steps = new ArrayList<>();
		steps.add(() -> step(SupplicantState.SCANNING, DetailedState.SCANNING, null, -1, false));
		if (ap != null) {
			// not in range: the radio keeps scanning and nothing else comes
			steps.add(() -> step(SupplicantState.ASSOCIATING, DetailedState.CONNECTING, ap, config.networkId, false));
			steps.add(() -> step(SupplicantState.ASSOCIATED, DetailedState.CONNECTING, ap, config.networkId, false));
			if (ap.key != null) {
				steps.add(() -> step(SupplicantState.FOUR_WAY_HANDSHAKE, DetailedState.AUTHENTICATING, ap, config.networkId, false));
			}
			if (keyMatches(ap, config)) {
				steps.add(() -> step(SupplicantState.COMPLETED, DetailedState.OBTAINING_IPADDR, ap, config.networkId, false));
				steps.add(() -> step(SupplicantState.COMPLETED, DetailedState.CONNECTED, ap, config.networkId, false));
			} else {
				steps.add(() -> step(SupplicantState.DISCONNECTED, DetailedState.DISCONNECTED, null, -1, true));
			}
		}
		runInTurn(steps, thisAttempt);
	}

	private static void runInTurn(final List<Runnable> steps, final int thisAttempt) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (thisAttempt != attempt || steps.isEmpty()) {
				return;
			}
			steps.remove(0).run();
			runInTurn(steps, thisAttempt);
		});
	}

	/**
	 * Sets the supplicant's and the network's state and announces the step: a supplicant change
	 * (an authentication failure carries ERROR_AUTHENTICATING, as the platform's does), else the
	 * network's.
	 */
	private static void step(SupplicantState supplicant, DetailedState network, AccessPoint ap, int netId,
			boolean authenticationFailed) {
		SupplicantState before = connection.getSupplicantState();
		connection = ShadowWifiInfo.newInstance();
		ShadowWifiInfo info = shadowOf(connection);
		info.setSupplicantState(supplicant);
		info.setNetworkId(netId);
		if (ap != null) {
			info.setSSID(ap.ssid);
			info.setBSSID(ap.bssid);
			info.setRssi(ap.level);
		}
		setNetworkState(network);
		joined = network == DetailedState.CONNECTED ? ap : null;
		if (supplicant != before) {
			Intent changed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) supplicant);
			if (authenticationFailed) {
				changed.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
			}
			broadcast(changed);
		} else {
			// sticky, as the platform's: a receiver registered later is handed the last one at once
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_NETWORK_INFO, connectivity().getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
		}
	}

	private static void setNetworkState(DetailedState state) {
		NetworkInfo.State coarse = state == DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
				: state == DetailedState.DISCONNECTED || state == DetailedState.SCANNING
				? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTING;
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, coarse);
		ShadowConnectivityManager network = shadowOf(connectivity());
		// the device's only network: the active one while connected, none otherwise
		network.setActiveNetworkInfo(state == DetailedState.CONNECTED ? info : null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/** What the access point checks: the kind of security, then the key's bytes. */
	private static boolean keyMatches(AccessPoint ap, WifiConfiguration config) {
		boolean psk = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK);
		boolean wep = !psk && config.wepKeys[0] != null;
		if (ap.capabilities.contains("EAP")) {
			return false;
		} else if (ap.capabilities.contains("WEP")) {
			return wep && Arrays.equals(keyBytes(config.wepKeys[0]), ap.key.getBytes(StandardCharsets.US_ASCII));
		} else if (ap.capabilities.contains("PSK")) {
			return psk && config.preSharedKey != null
					&& Arrays.equals(pskBytes(config.preSharedKey, ap.ssid), pskBytes('"' + ap.key + '"', ap.ssid));
		}
		return !psk && !wep;
	}

	/** A key as the supplicant reads it: quoted text, or hex digits. */
	private static byte[] keyBytes(String key) {
		if (key.length() > 1 && key.startsWith("\"") && key.endsWith("\"")) {
			return key.substring(1, key.length() - 1).getBytes(StandardCharsets.US_ASCII);
		}
		if (key.length() % 2 != 0 || !key.matches("[0-9A-Fa-f]*")) {
			return null;
		}
		byte[] bytes = new byte[key.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The 256-bit PSK: 64 hex digits as given, or derived from a quoted passphrase (IEEE 802.11i). */
	private static byte[] pskBytes(String key, String ssid) {
		byte[] bytes = keyBytes(key);
		if (bytes == null || !key.startsWith("\"")) {
			return bytes != null && bytes.length == 32 ? bytes : null;
		}
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
					new String(bytes, StandardCharsets.US_ASCII).toCharArray(),
					ssid.getBytes(StandardCharsets.UTF_8), 4096, 256)).getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@ForType(WifiManager.class)
	interface WifiManagerReflector {
		@Static
		@Direct
		int calculateSignalLevel(int rssi, int numLevels);
	}
}
