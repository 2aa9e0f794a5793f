/*
 * Provides static Wi‑Fi helpers: scanning for access points, building and saving a
 * WifiConfiguration for an SSID by security type, connecting, and tracking the result. It also
 * probes for a captive portal over HTTP and sets the system clock from SNTP or from an HTTP Date
 * header. A connection attempt runs in this order: build the configuration, apply the IP settings,
 * add it, register the state receiver, then enable the network. The single static
 * wifiBroadcastReceiver is shared by all attempts and is unregistered before a new one is
 * registered. Listener callbacks can arrive from broadcasts on the main thread or from the time
 * task's background thread.
 */
package com.garridex.setupwizard.utils.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.SntpClient;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.wifi.listeners.NtpListener;
import com.garridex.setupwizard.utils.wifi.listeners.ScanResultMergeListener;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiListener;
import com.garridex.setupwizard.utils.wifi.tasks.WiFiAccessPointMergeTask;
import com.garridex.setupwizard.views.adapter.WiFiAccessPointAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WiFi {

    public static final String CAPTIVE_PORTAL_URL = "http://www.google.com/";
    private static final String KOBO_URL = "http://www.bookstore.example/";
    private static final String DEFAULT_WALLED_GARDEN_URL =  "http://www.apple.com/library/test/success.html";
    /**
     * Built by appending a path to CAPTIVE_PORTAL_URL; isSuccessfulReply expects this page to
     * contain no non-blank lines.
     */
    private static final String FALLBACK_WALLED_GARDEN_URL = CAPTIVE_PORTAL_URL + "blank.html";
    private static final String NTP_SERVER ="pool.ntp.org";
    /**
     * Each response line is lowercased before it is compared with this pattern, so the pattern
     * must stay lowercase to match.
     */
    private static final String WALLED_GARDEN_URL_EXPECTED_RESULT_PATTERN = "<body>success</body>";
    /**
     * Used for both the connect and the read timeout, so one probe can take about 40 s and both
     * probes about 80 s.
     */
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 20000;
    private static String TAG = "WiFi";
    /**
     * With 5 levels, calculateSignalLevel returns 0 to 4, which getSignalStrength and the
     * analytics call both rely on.
     */
    private static int NUMBER_OF_WIFI_STRENGTH_LEVELS = 5;
    static Timer t = new Timer();
    /**
     * The order matters: isWalledGardenConnection probes in this order and stops at the first URL
     * judged blocked.
     */
    private static final String[] WALLED_GARDEN_URLS = {DEFAULT_WALLED_GARDEN_URL, FALLBACK_WALLED_GARDEN_URL};

    public static void scanWifiNetworks(final Context cx, final WiFiListener wifiCallback) {
        final WifiManager wifi = (WifiManager)cx.getSystemService(Context.WIFI_SERVICE);

        // The receiver is registered before startScan, so the results broadcast cannot arrive
        // before anything is listening for it.
        cx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<ScanResult> results = wifi.getScanResults();
                try {
                    // Unregistering on the first broadcast makes this a one-shot callback; later
                    // scans started elsewhere will not call wifiCallback again. A failure here is
                    // only logged.
                    cx.unregisterReceiver(this);
                } catch (Exception e) {
                    Log.e(TAG,"Unregister receiver crashed.");
                }
                // The merge task runs asynchronously, so wifiCallback is invoked with an adapter
                // built from whatever list the task passes to onMerge.
                new WiFiAccessPointMergeTask(results, new ScanResultMergeListener() {
                    @Override
                    public void onMerge(List<ScanResult> result) {
                        wifiCallback.onWiFiAccessPointResults(new WiFiAccessPointAdapter(cx, R.layout.wifi_adapter, result));

                    }
                }).execute();
            }}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The return value is ignored, so the callback depends entirely on a
        // SCAN_RESULTS_AVAILABLE broadcast arriving.
        wifi.startScan();
    }

    public static void connectToNetwork(Context cx, ScanResult scanResult, String password, final WiFiConnectionListener wifiConnectionListener, LinkProperties lp) {
        // The security type is derived from the scan result's capability string, and lp is
        // forwarded so a static IP can be applied.
        int securityType = getSecurity(scanResult);
        saveAndConnectWithConfig(cx, securityType, scanResult.SSID, password, wifiConnectionListener, lp);
    }

    public static void addCustomNetwork(final Context cx, final String ssid, final String password, final WiFiConnectionListener wifiConnectionListener, int security){
        // Passing null link properties means this path always configures DHCP.
        saveAndConnectWithConfig(cx, security, ssid, password, wifiConnectionListener, null);
    }

    private static void configureWiFiWithLinkProperties(LinkProperties lp, WifiConfiguration wc) {
        // A non-null lp selects a static setup using its DNS servers, only its first link address,
        // and the gateway of a default route; if several routes are default, the last one wins. A
        // null lp selects DHCP.
        if (lp != null) {
            wc.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
            StaticIpConfiguration.Builder sic = new StaticIpConfiguration.Builder().setDnsServers(lp.getDnsServers());
            if (!lp.getLinkAddresses().isEmpty()) sic.setIpAddress(lp.getLinkAddresses().get(0));
            for (RouteInfo route : lp.getRoutes()) if (route.isDefaultRoute()) sic.setGateway(route.getGateway());
            wc.setStaticIpConfiguration(sic.build());
        } else {
            wc.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        }
        // The proxy is reset to none in both the static and DHCP cases.
        wc.setProxySettings(IpConfiguration.ProxySettings.NONE);
    }

    /**
     * Builds a PEAP configuration with MSCHAPv2 as phase 2. The empty CA and client certificate
     * aliases mean no certificate is set, and an empty password leaves the enterprise password
     * unset.
     */
    private static WifiConfiguration createEAPNetworkWiFiConfiguration(String formattedSSID, String identity, String formattedPassword) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = formattedSSID;
        config.hiddenSSID = true;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
        config.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
        config.enterpriseConfig.setCaCertificateAlias("");
        config.enterpriseConfig.setClientCertificateAlias("");
        config.enterpriseConfig.setIdentity(identity.length() == 0 ? "" : identity);
        config.enterpriseConfig.setAnonymousIdentity("");

        if (formattedPassword.length() != 0) {
            config.enterpriseConfig.setPassword(formattedPassword);
        }
        return config;
    }

    /**
     * createConfiguration treats any value other than SECURITY_WEP or SECURITY_PSK as an open
     * network.
     */
    public static final int SECURITY_NONE = 0, SECURITY_WEP = 1, SECURITY_PSK = 2;
    public static int getSecurity(ScanResult result) {
        // WEP is checked first. For example, "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK and "[ESS]"
        // gives SECURITY_NONE.
        return result.capabilities.contains("WEP") ? SECURITY_WEP :
                result.capabilities.contains("PSK") ? SECURITY_PSK : SECURITY_NONE;
    }

    public static int getSignalStrength(ScanResult result) {
        // Returns a string resource id. Levels 0 and 1 keep this "poor" default; for example,
        // level 3 maps to "good".
        int stringRes = R.string.wifi_signal_strength_poor;
        int currentStrength = WifiManager.calculateSignalLevel(result.level, NUMBER_OF_WIFI_STRENGTH_LEVELS);
        switch(currentStrength){
            case 2:stringRes = R.string.wifi_signal_strength_fair;
                break;
            case 3:
                stringRes = R.string.wifi_signal_strength_good;
                break;
            case 4:
                stringRes = R.string.wifi_signal_strength_excellent;
                break;
        }
        return stringRes;
    }

    static Thread checkForWifi;
    static TimerTask scanTask;

    private static void saveAndConnectWithConfig(final Context cx, int security, final String SSID, final String password, final WiFiConnectionListener wifiConnectionListener, LinkProperties lp) {
        WifiManager wifi = (WifiManager)cx.getSystemService(Context.WIFI_SERVICE);
        final WifiConfiguration wc = createConfiguration(security, SSID, password);
        configureWiFiWithLinkProperties(lp, wc);

        // addNetwork returns -1 when the configuration is rejected; otherwise it returns the new
        // network id.
        int res = wifi.addNetwork(wc);
        if (res == -1){
            wifiConnectionListener.onConnectionFailure();
            // Clears any receiver left over from an earlier attempt, so that receiver cannot
            // report on this failed one.
            unregisterWifiBroadcastReceiver(cx);
        } else {
            // The receiver is registered before enableNetwork so the first state broadcasts are
            // seen. wc.SSID is already quoted, which is the form WifiInfo.getSSID() reports.
            setupWifiChangeListener(cx, wifiConnectionListener, wc.SSID);
            // Passing true disables the other saved networks, so the device tries only this one.
            wifi.enableNetwork(res, true);
            // Persists the newly added configuration.
            wifi.saveConfiguration();
        }
    }

    private static WifiConfiguration createConfiguration(int security, String SSID, String password) {
        // The WifiConfiguration API expects an ASCII SSID in double quotes; for example, Home
        // becomes "Home" with the quotes included.
        String formattedSSID = "\"" + SSID + "\"";
        WifiConfiguration configuration;
        switch(security){
            case SECURITY_WEP:
                configuration = createWEPConfiguration(formattedSSID, password);
                break;
            case SECURITY_PSK:
                configuration = createWPAWiFiConfiguration(formattedSSID, password);
                break;
            default:
                configuration = createOpenNetworkWiFiConfiguration(formattedSSID);
        }
        return configuration;
    }

    private static WifiConfiguration createWEPConfiguration(String formattedSSID, String wepPassword) {
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = formattedSSID;
        final int length = wepPassword.length();
        // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
        if ((length == 10 || length == 26 || length == 58) &&
                wepPassword.matches("[0-9A-Fa-f]*")) {
            // For example, 10 hex digits such as 0123456789 are stored unquoted and read as a hex
            // key.
            wc.wepKeys[0] = wepPassword;
        } else {
            // Any other input, such as secret or a 10‑character non‑hex string, is quoted and read
            // as an ASCII key.
            wc.wepKeys[0] = '"' + wepPassword + '"';
        }
        
        // Marking the network hidden makes the supplicant probe for it by name even when it is not
        // broadcast; the other builders do the same.
        wc.hiddenSSID = true;
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Both shared and open authentication are allowed, so either WEP mode can associate.
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        return wc;
    }
    
    private static WifiConfiguration createOpenNetworkWiFiConfiguration(String formattedSSID) {
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = formattedSSID;
        wc.hiddenSSID = true;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wc;
    }

    private static WifiConfiguration createWPAWiFiConfiguration(String formattedSSID, String password) {
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = formattedSSID;
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        if (password.length() != 0) {
            // Exactly 64 hex characters are stored unquoted as a raw key; anything else, such as
            // password123, is quoted as a passphrase. An empty password leaves preSharedKey unset.
            if (password.matches("[0-9A-Fa-f]{64}")) {
                wc.preSharedKey = password;
            } else {
                wc.preSharedKey = '"' + password + '"';
            }
        }
        wc.hiddenSSID = true;
        return wc;
    }

    private static WiFiConnectionListener wifiConnectionListenerForHandler;

    public static IntentFilter setupIntentFilter() {
        // Any of these eight actions triggers the receiver, which rereads the current state rather
        // than the intent extras, so every action is handled the same way.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.LINK_CONFIGURATION_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        return mFilter;
    }

    /**
     * Holds the receiver from the latest setupWifiChangeListener call; at most one is registered
     * through this field at a time.
     */
    private static BroadcastReceiver wifiBroadcastReceiver;

    private static void setupWifiChangeListener(Context cx, final WiFiConnectionListener wifiConnectionListener, String formattedSSID) {
        // Removes the previous attempt's receiver first, so an older listener cannot report on
        // this connection.
        unregisterWifiBroadcastReceiver(cx);
        wifiBroadcastReceiver = getWifiBroadcastReceiver(wifiConnectionListener, formattedSSID);
        cx.registerReceiver(wifiBroadcastReceiver, setupIntentFilter());
    }

    /** Reports success once the network named formattedSSID (quoted) is connected, not whichever one was before. */
    public static BroadcastReceiver getWifiBroadcastReceiver(final WiFiConnectionListener wifiConnectionListener, final String formattedSSID) {
        return new BroadcastReceiver() {
            // Kept per receiver instance, so each connection attempt starts without having seen a
            // scan.
            boolean hasStartedScanning = false;
            @Override
            public void onReceive(Context context, Intent intent) {
                // State is read from the system services, not from the intent, so each of the
                // filtered broadcasts is handled by the same checks.
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                WifiManager wifiManager  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // Every broadcast forwards the supplicant's detailed state, whether or not a final
                // result is reached.
                if (wifiConnectionListener != null)
                    wifiConnectionListener.onStateChanged(WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()));


                // WifiInfo.getSSID() returns a UTF‑8 name in double quotes, which matches the
                // quoted formattedSSID.
                if (mWifi.isConnected() && formattedSSID.equals(wifiInfo.getSSID())) {
                    if (wifiConnectionListener != null) {
                        wifiConnectionListener.onConnectionSucess();
                        // Records the 0–4 signal level of the scan entry whose BSSID matches the
                        // connected access point; if no entry matches, no event is sent.
                        List<ScanResult> results = wifiManager.getScanResults();
                        for(ScanResult res : results){
                            if (res.BSSID.equals(wifiInfo.getBSSID())){
                                int currentStrength = WifiManager.calculateSignalLevel(res.level, NUMBER_OF_WIFI_STRENGTH_LEVELS);
                                AnalyticsHelper.onWiFiConnected(context, currentStrength);
                            }
                        }
                        try {
                            // Unregistering after success stops later broadcasts from reporting
                            // success again.
                            context.unregisterReceiver(this);
                        } catch (Exception e) {
                            Log.e("Error", "Failed to Unregister WiFi Listener");
                        }
                    }
                } else if (WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()) == NetworkInfo.DetailedState.DISCONNECTED && hasStartedScanning) {
                    if (wifiConnectionListener != null) {
                        wifiConnectionListener.onConnectionFailure();
                        context.unregisterReceiver(this);
                    }
                    // The failure analytics event is sent even when the listener is null.
                    AnalyticsHelper.onWiFiConnectionFailure(context);
                } else if (WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()) == NetworkInfo.DetailedState.SCANNING) {
                    hasStartedScanning = true;
                }
            }
        };
    }

    public static boolean isWalledGardenConnection(Context context) {
        // Returns true as soon as any probe URL is judged blocked; it returns false only when
        // every probe passes.
        for (int i=0;i<WALLED_GARDEN_URLS.length;i++) {
            if (isWalledGardenConnection(context, WALLED_GARDEN_URLS[i])) {
                return true;
            }
        }
        return false;
    }

    /***
     * @return true if blocked: a connection failure counts as blocked,
     * any other I/O error counts as not blocked
     */
    private static synchronized boolean isWalledGardenConnection(final Context context, final String walledGardenUrl) {
        HttpURLConnection urlConnection = null;
        boolean blocked;
        try {
            URL url = new URL(walledGardenUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are followed, so a portal's redirect leads to a login page whose content
            // then fails isSuccessfulReply.
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setAllowUserInteraction(false);
            // use no more than 20s to test before a timeout
            urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            // only let 20 s to read the response otherwise mark as failure (via IOException)
            urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            // Caching is off so a stored earlier reply cannot hide a portal.
            urlConnection.setUseCaches(false);

            // For an HTTP error status, getInputStream throws an IOException, which is handled by
            // the general catch below.
            InputStream is = urlConnection.getInputStream();
            blocked = !isSuccessfulReply(is, walledGardenUrl);
            return blocked;
        } catch (ConnectException ex) {
            // ConnectException is a subclass of IOException, so this catch must come before the
            // general one for a refused connection to count as blocked.
            Log.e("WALLED GARDEN ERROR", "Connection time out when connecting to " +
                    DEFAULT_WALLED_GARDEN_URL + ": " + ex);
            return true;
        } catch (IOException ex) {
            // Other I/O errors, such as timeouts or an unknown host, reach this catch and count as
            // not blocked.
            blocked = false;
            Log.e("WALLED GARDEN ERROR", "Walled garden check - probably not a portal: exception " + ex);
        } finally {
            // The finally block runs on every path, including the early returns, so the connection
            // is always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return blocked;
    }

    private static boolean isSuccessfulReply(final InputStream response, final String url) throws IOException {
        // The reply is read line by line until the URL's rule decides it or the stream ends.
        BufferedReader br = new BufferedReader(new InputStreamReader(response));
        String line;
        while ((line = br.readLine()) != null) {
            if (url.equals(DEFAULT_WALLED_GARDEN_URL)) {
                // For the default URL, success comes from the first line that contains the pattern
                // after lowercasing; for example, "<BODY>SUCCESS</BODY>" matches.
                if (line.toLowerCase()
                        .contains(WALLED_GARDEN_URL_EXPECTED_RESULT_PATTERN)) {
                    return true;
                }
            } else if (url.equals(FALLBACK_WALLED_GARDEN_URL)) {
                // the fallback page is expected to be blank
                if (line.trim().length() > 0) {
                    // Any non-blank line from the fallback page means the reply was replaced, so
                    // the probe fails.
                    return false;
                }
            }
        }
        // At the end of the stream, the default URL without a match gives false, and the fallback
        // URL with only blank lines gives true.
        return url.equals(FALLBACK_WALLED_GARDEN_URL);
    }

    public static void unregisterWifiBroadcastReceiver(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // this method can be called whether or not an attempt is active.
            context.unregisterReceiver(wifiBroadcastReceiver);
        } catch (IllegalArgumentException exception) {}
    }

    public static void killNetwork(Context cx) {
        WifiManager wifi = (WifiManager)cx.getSystemService(Context.WIFI_SERVICE);
        // Removes the saved configuration of the currently connected network; getNetworkId returns
        // -1 when there is no connection.
        int networkid = wifi.getConnectionInfo().getNetworkId();
        wifi.removeNetwork(networkid);
    }

    /**
     * Set the system time with data retrieved from the Network Time Protocol,
     * falling back to the Date header of an HTTP response.
     * @param context
     */
    public static void setTimeWithSNTP(final Context context, final NtpListener listener) {
        // The network and clock calls run in doInBackground, off the main thread, so the listener
        // is called on a background thread.
        AsyncTask<Void, Void, Void> ntpTask = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                SntpClient client = new SntpClient();
                boolean success = false;
                // try 3 times to get the NTP connection to sync
                for (int i = 0; i < 3; i++) {
                    // Each attempt uses a 10 s timeout on the active network, so the three
                    // attempts can take about 30 s before the fallback.
                    if (client.requestTime(NTP_SERVER, SntpClient.STANDARD_NTP_PORT, 10000, ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork())) {
                        // The NTP time is advanced by the time elapsed since the reply; for
                        // example, ntpTime 1,000,000, reference 5,000 and elapsedRealtime 5,200
                        // give 1,000,200.
                        final long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();

                        android.os.SystemClock.setCurrentTimeMillis(now);
                        Log.d("OOB", "OOB" + this.getClass().toString() + " Received time: "+ new Date(now).toString() +" from: " + NTP_SERVER + " in: " + client.getRoundTripTime() + " milliseconds");
                        success = true;
                        // On the NTP path the listener is called once, and the loop ends.
                        listener.onNtpSuccessful();
                        break;
                    } else {
                        Log.d("OOB", "OOB" + this.getClass().toString() + ": FAILED to get date from  " + NTP_SERVER);
                    }
                }

                // The HTTP Date fallback runs only when all three NTP attempts fail.
                if (!success){

                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL(KOBO_URL);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        // getDate returns 0 when the response has no Date header, so 0 means no
                        // time was obtained.
                        long time = urlConnection.getDate();
                        if (time != 0) {
                            Log.d("OOB", "Setting time to " + new Date(time).toString());
                            SystemClock.setCurrentTimeMillis(time);
                            success = true;
                        }
                    } catch (Exception e) {
                        Log.e("OOB", "getting time from header failed", e);
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        // The callback sits in finally, so the fallback path reports exactly one
                        // result even when an exception was caught.
                        if (success) {
                            listener.onNtpSuccessful();
                        } else {
                            listener.onNtpFailed();
                        }
                    }
                }
                return null;
            }

            // Nothing happens on the main thread; results are reported only through the listener.
            protected void onPostExecute(Void result) {
            };
        };
        ntpTask.execute();
    }

    /**
     * Removes the saved configuration for the given SSID and adds it again.
     * @param cx
     * @param ssid
     */
    public static void reAddNetwork(Context cx, String ssid) {
        String formattedSSID = "\"" + ssid + "\"";

        WifiManager wifi = (WifiManager)cx.getSystemService(Context.WIFI_SERVICE);
        // A null list is treated the same as finding no match.
        List<WifiConfiguration> configurations = wifi.getConfiguredNetworks();
        WifiConfiguration config = null;

        if (configurations != null) {
            for (WifiConfiguration c : configurations) {
                // Only the first configuration with a matching quoted SSID is taken.
                if (c.SSID.equals(formattedSSID)) {
                    config = c;
                    break;
                }
            }
        }

        if (config != null) {
            wifi.removeNetwork(config.networkId);
            // The new id can differ from the removed one, so it is the id used when enabling.
            int newId = wifi.addNetwork(config);
            // Passing false enables this network without disabling the other saved networks.
            wifi.enableNetwork(newId, false);
            wifi.saveConfiguration();
        }
    }
}
