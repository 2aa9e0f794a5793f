/*
 * Tests the wizard's Wi-Fi page, at pager index 1, by scanning, choosing and joining networks and
 * checking that the wizard moves on to index 2. Opened alone, the page lists networks named
 * Library, Home and Cafe; WifiRadio.accessPoint adds more before the page opens. tap() clicks a
 * row by SSID and returns the dialog it opens, and type() and security() fill that dialog before
 * connect() presses its positive button and idles. A join is judged by ConnectivityManager's Wi-Fi
 * NetworkInfo and the pager index, and a failure by the dialog's errorMessage view. Captive-portal
 * tests act on the portal's WebView through its SignInPage shadow.
 */
package com.garridex.setupwizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garridex.setupwizard.views.adapter.OOBPagerAdapter;
import com.garridex.stubs.SignInPage;
import com.garridex.stubs.WifiRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WiFiPageTest extends WizardCase {

	@Test
	public void scanThenRightKeyJoinsAndWizardMovesToTime() {
		openWiFiPage();
		AlertDialog dialog = tap("Home");
		type(dialog, R.id.inputManualPassword, "correct horse");
		connect(dialog);
		until(() -> page() == 2);
		assertTrue(wifiConnected());
		assertFalse(dialog.isShowing());
		// The page's Wi-Fi view is also marked complete once a join succeeds.
		assertTrue(((OOBPagerAdapter) pager().getAdapter()).getWifiview().isComplete());
	}

	@Test
	public void anotherNetworksWrongKeyFailsThoughTheFirstIsStillJoined() {
		openWiFiPage();
		// Library is joined without typing a key.
		connect(tap("Library"));
		until(() -> page() == 2 && wifiConnected());
		AlertDialog dialog = tap("Cafe");
		type(dialog, R.id.inputManualPassword, "cafe2");
		connect(dialog);
		until(() -> dialog.findViewById(R.id.errorMessage).isShown());
		// After the failed attempt, NetworkInfo no longer reports Wi-Fi as connected.
		assertFalse(wifiConnected());
		// Library's join is the only success reported
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "OOBWifiSettings".equals(i.getStringExtra("com.garridex.et.EXTRA_EN"))).count());
	}

	@Test
	public void listKeepsOneRowPerNameSortedBySignalWithConnectedFirst() {
		// Of these four, only Garden is listed: the rows with an empty name, an [IBSS] capability
		// or EAP security are left out.
		WifiRadio.accessPoint("", "[ESS]", -40, null);
		WifiRadio.accessPoint("Adhoc", "[IBSS]", -40, null);
		WifiRadio.accessPoint("Office", "[WPA2-EAP-CCMP][ESS]", -40, null);
		WifiRadio.accessPoint("Garden", "[ESS]", -80, null);
		openWiFiPage();
		// Rows sort by signal, strongest first, so Garden at -80 comes last.
		assertEquals(Arrays.asList("Library", "Home", "Cafe", "Garden"), rows());
		// Each row's icon comes from a drawable resource: four bars for the first row, three bars
		// locked for the second.
		assertEquals(R.drawable.oob_wifi_signal_4, icon(0));
		assertEquals(R.drawable.oob_wifi_signal_3_locked, icon(1));

		// an open network: no password asked
		AlertDialog dialog = tap("Garden");
		// A -80 signal reads as Poor, and an open network reads as None.
		assertEquals("Poor", text(dialog, R.id.txtSignalStrength));
		assertEquals("None", text(dialog, R.id.txtSecurity));
		assertEquals(View.GONE, dialog.findViewById(R.id.rowPassword).getVisibility());
		connect(dialog);
		// Once joined, Garden moves to the top despite having the weakest signal, and its row
		// shows the connected label.
		until(() -> wifiConnected() && rows().get(0).equals("Garden"));
		assertEquals(Arrays.asList("Garden", "Library", "Home", "Cafe"), rows());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.txtConnected).getVisibility());

		// With nothing in range, a new scan switches the flipper to child 5.
		WifiRadio.noAccessPoints();
		activity.findViewById(R.id.btnScan).performClick();
		until(() -> ((ViewFlipper) activity.findViewById(R.id.wifiView)).getDisplayedChild() == 5);
	}

	@Test
	public void wrongKeyShowsErrorAndRetryJoins() {
		openWiFiPage();
		AlertDialog dialog = tap("Cafe");
		assertEquals("WEP", text(dialog, R.id.txtSecurity));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rowPassword).getVisibility());
		type(dialog, R.id.inputManualPassword, "cafe2");
		connect(dialog);
		until(() -> dialog.findViewById(R.id.errorMessage).isShown());
		assertFalse(wifiConnected());
		// Connect stays enabled after a failure, so the same dialog can try another key.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		// the same WEP-40 key as hex digits, which WiFi.java passes unquoted
		type(dialog, R.id.inputManualPassword, "6361666531");
		connect(dialog);
		until(() -> page() == 2);
		assertTrue(wifiConnected());
	}

	@Test
	public void addNetworkNeedsANameAndJoinsByKindAndKey() throws Exception {
		openWiFiPage();
		// Connect stays disabled while the name field is empty, and the password row is hidden for
		// the default security kind at index 0.
		activity.findViewById(R.id.btnAddNetwork).performClick();
		idle();
		AlertDialog dialog = dialog();
		View connect = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(connect.isEnabled());
		type(dialog, R.id.inputSSID, "Home");
		assertTrue(connect.isEnabled());
		type(dialog, R.id.inputSSID, "");
		assertFalse(connect.isEnabled());
		View passwordRow = dialog.findViewById(R.id.rowPassword);
		assertEquals(View.GONE, passwordRow.getVisibility());

		// a WPA passphrase given to the WEP kind is refused by the access point
		type(dialog, R.id.inputSSID, "Home");
		// Choosing kind 1 shows the password row; this dialog uses inputPasswordManual, not the
		// tapped-network dialog's inputManualPassword.
		security(dialog, 1);
		assertEquals(View.VISIBLE, passwordRow.getVisibility());
		type(dialog, R.id.inputPasswordManual, "correct horse");
		connect(dialog);
		until(() -> dialog.findViewById(R.id.errorMessage).isShown());
		assertFalse(wifiConnected());

		// WPA with the 64-hex PSK that the passphrase derives, which WiFi.java passes unquoted
		security(dialog, 2);
		type(dialog, R.id.inputPasswordManual, psk("correct horse", "Home"));
		connect(dialog);
		until(() -> page() == 2);
		assertTrue(wifiConnected());
	}

	@Test
	public void passingTheCaptivePortalThenClosingItMovesTheWizardOn() {
		CaptivePortalDialog portal = openPortal();
		// Accepting the terms on the shadow of the portal's own WebView passes the portal.
		SignInPage page = Shadow.extract(portal.findViewById(R.id.web_view));
		assertTrue(page.acceptPortalTerms());
		portal.findViewById(R.id.close_button).performClick();
		// Closing after passing keeps the connection and moves the wizard to index 2.
		until(() -> page() == 2);
		assertFalse(portal.isShowing());
		assertTrue(wifiConnected());
	}

	@Test
	public void closingTheCaptivePortalWithoutPassingItDisconnectsAndRescans() {
		CaptivePortalDialog portal = openPortal();
		// comes in range now: only a new scan lists it
		WifiRadio.accessPoint("Garden", "[ESS]", -80, null);
		portal.findViewById(R.id.close_button).performClick();
		until(() -> !portal.isShowing() && rows().contains("Garden"));
		assertFalse(wifiConnected());
		// The wizard stays on the Wi-Fi page, and the connection has been dropped.
		assertEquals(1, page());
	}

	/** Joins an open network behind a captive portal, and opens the portal's page from the setup dialog. */
	private CaptivePortalDialog openPortal() {
		WifiRadio.accessPoint("Station", "[ESS]", -40, null, true, null);
		openWiFiPage();
		AlertDialog dialog = tap("Station");
		connect(dialog);
		// Joining the portal network shows the authentication message and relabels the positive
		// button with the portal confirmation text.
		until(() -> dialog.findViewById(R.id.authenticationMessage).isShown());
		assertEquals(activity.getString(R.string.captive_portal_dialog_confirm_btn),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Pressing that button closes the setup dialog and opens a CaptivePortalDialog as the
		// latest dialog.
		CaptivePortalDialog portal = (CaptivePortalDialog) ShadowDialog.getLatestDialog();
		assertTrue(portal.isShowing());
		// Lets the portal page finish loading before the caller acts on it.
		idleFor(SignInPage.LOAD_MILLIS);
		return portal;
	}

	private void openWiFiPage() {
		start();
		activity.findViewById(R.id.bottom_nav_btn_next).performClick();
		// The adapter is awaited too, since rows() and tap() read the list through it.
		until(() -> page() == 1 && list().getAdapter() != null);
	}

	private ListView list() {
		return activity.findViewById(R.id.lstNetworks);
	}

	private List<String> rows() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++) {
			names.add(((ScanResult) list().getItemAtPosition(i)).SSID);
		}
		return names;
	}

	private View row(int position) {
		// Builds a new row view from the adapter with no view to recycle, so it reflects the
		// current data rather than a row on screen.
		return list().getAdapter().getView(position, null, list());
	}

	private int icon(int position) {
		// getCreatedFromResId gives the drawable resource that the row's signal icon was made
		// from.
		return shadowOf(((ImageView) row(position).findViewById(R.id.imgSignalStrength)).getDrawable())
				.getCreatedFromResId();
	}

	private AlertDialog tap(String ssid) {
		// The list position is used both as the position and as the row id of the click.
		int position = rows().indexOf(ssid);
		list().performItemClick(row(position), position, position);
		idle();
		return dialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * No idle follows; the tests expect Connect's enabled state to change as soon as the text is
	 * set.
	 */
	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void security(Dialog dialog, int kind) {
		Spinner spinner = dialog.findViewById(R.id.spnAuthType);
		// Idles so that the spinner's selection listener runs before the dialog is read.
		spinner.setSelection(kind);
		idle();
	}

	private static void connect(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private boolean wifiConnected() {
		return ((ConnectivityManager) activity.getSystemService(ConnectivityManager.class))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}

	/** The WPA PSK that a passphrase derives for an SSID, as 64 hex digits. */
	private static String psk(String passphrase, String ssid) throws Exception {
		// PBKDF2 with HMAC-SHA1, the SSID as salt, 4096 iterations and a 256-bit length gives 32
		// bytes, the WPA pre-shared key.
		byte[] key = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
				new javax.crypto.spec.PBEKeySpec(passphrase.toCharArray(), ssid.getBytes("UTF-8"), 4096, 256)).getEncoded();
		StringBuilder hex = new StringBuilder();
		for (byte b : key) {
			// %02x gives two lowercase digits per byte, e.g. 10 as "0a", so 32 bytes make 64
			// digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
