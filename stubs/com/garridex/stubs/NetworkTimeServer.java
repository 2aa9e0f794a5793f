/*
 * Stands in for the network time server (pool.ntp.org) that android.net.SntpClient asks for the
 * time in utils/wifi/WiFi.setTimeWithSNTP. Under Robolectric the real client cannot even resolve the
 * host (Network.getAllByName needs the device's resolver), and the machines here have no internet.
 * So this server is out of reach, as these machines are offline, until a test gives it a clock
 * (serve); then each request answers that clock's time, read as the real protocol does: the server's
 * time, the device's elapsedRealtime when the answer came, and the round trip.
 */
package com.garridex.stubs;

import android.net.Network;
import android.net.SntpClient;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SntpClient.class, isInAndroidSdk = false)
public class NetworkTimeServer {

	/** The server's clock as an offset from the host's, or null while it cannot be reached. */
	private static Long offset;

	private long ntpTime;
	private long ntpTimeReference;
	private long roundTripTime;

	/** The server can be reached, and its clock reads serverNow now. */
	public static void serve(long serverNow) {
		offset = serverNow - System.currentTimeMillis();
	}

	/** The server cannot be reached, as on these offline machines. */
	public static void unreachable() {
		offset = null;
	}

	@Implementation
	protected boolean requestTime(String host, int port, int timeout, Network network) {
		if (offset == null || host == null || network == null) {
			return false;
		}
		final long sent = SystemClock.elapsedRealtime();
		ntpTime = System.currentTimeMillis() + offset;
		ntpTimeReference = SystemClock.elapsedRealtime();
		roundTripTime = ntpTimeReference - sent;
		return true;
	}

	@Implementation
	protected long getNtpTime() {
		return ntpTime;
	}

	@Implementation
	protected long getNtpTimeReference() {
		return ntpTimeReference;
	}

	@Implementation
	protected long getRoundTripTime() {
		return roundTripTime;
	}
}
