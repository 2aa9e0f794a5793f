/*
 * Tests the update-check dialog the wizard shows when Next is tapped on the date/time page. Before
 * leaveDateTimePage starts the wizard, each test sets what otaUpdater will report: an offer, a
 * failure code or configuration values. It then polls with until(), because the check runs off the
 * main thread. Download progress is stepped with idleFor, which advances the main looper's clock,
 * and helpers read the latest dialog's buttons and text views.
 */
package com.garridex.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.TextView;

import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateStepTest extends WizardCase {

	@Test
	public void offeredUpdateIsDownloadedAndContinueReachesSignIn() throws Exception {
		// The test expects these flags to give an app-only update; the system-update test passes
		// both as false.
		otaUpdater.offer("9.1", 52_345_678L, true, true);
		leaveDateTimePage();
		until(() -> ok().isShown());
		assertEquals(text(R.string.download_update_update_available_body), desc());
		ok().performClick();
		until(() -> cancel().isShown());
		// 52,345,678 bytes is shown as "52.3", the size in millions of bytes to one decimal.
		assertEquals(activity.getString(R.string.download_desc_size, "52.3"), view(R.id.download_update_total_size));
		// Looper time drives the download: after 1 s the progress reads 25, at 4 s the device is
		// being set up, and at 5 s the update is done.
		idleFor(1000);
		assertEquals(activity.getString(R.string.download_desc_in_progress, 25), view(R.id.download_update_size));
		idleFor(3000);
		assertEquals(activity.getString(R.string.download_update_setting_up_device_body), desc());
		idleFor(1000);
		assertEquals(text(R.string.update_successfully_downloaded_installed), desc());
		assertEquals(Persistence.UpdateStatus.APP_ONLY_UPDATE, Persistence.getInstance().getUpdateStatus());
		ok().performClick();
		idle();
		assertEquals(3, page());
	}

	@Test
	public void systemUpdateRebootsIntoRecovery() throws Exception {
		otaUpdater.offer("9.1", 1_000_000L, false, false);
		leaveDateTimePage();
		until(() -> ok().isShown());
		ok().performClick();
		until(() -> cancel().isShown());
		// 5 s is the same download-and-install time as for the app update; after it a reboot with
		// reason "recovery" is requested and the dialog is dismissed.
		idleFor(5000);
		PowerManager pm = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
		assertEquals("recovery", shadowOf(pm).getRebootReasons().get(0));
		assertEquals(Persistence.UpdateStatus.SYSTEM_UPDATE, Persistence.getInstance().getUpdateStatus());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void upToDateFillsPersistenceAndContinues() throws Exception {
		// Set before start so that the up-to-date check copies them into Persistence.
		otaUpdater.configuration().putString("affiliateName", "Partner");
		otaUpdater.configuration().putString("country", "FR");
		leaveDateTimePage();
		until(() -> ok().isShown());
		assertEquals(text(R.string.download_update_up_to_date_desc), desc());
		Persistence p = Persistence.getInstance();
		assertEquals(Persistence.UpdateStatus.NONE, p.getUpdateStatus());
		assertEquals("Partner", p.getAffiliateName());
		assertEquals("FR", p.getCountry());
		assertEquals(otaUpdater.configuration().getString("FirstTimeUXURL"), p.getFirstTimeUxUrl());
		assertEquals(otaUpdater.configuration().getString("PasswordRetrievalURL"), p.getPasswordUrl());
		ok().performClick();
		idle();
		assertEquals(3, page());
	}

	@Test
	public void noConnectionThenTryAgainChecksAgain() throws Exception {
		// The test expects failure code 6 to give the no-connection text, with the negative button
		// labelled by the no-connection title.
		otaUpdater.failWith(6);
		leaveDateTimePage();
		until(() -> ok().isShown());
		assertEquals(activity.getString(R.string.ota_update_reason_no_connection), desc());
		assertEquals(activity.getString(R.string.no_connection_title), cancel().getText().toString());
		// Code 0 lets the retry from the positive button come back as up to date.
		otaUpdater.failWith(0);
		ok().performClick();
		until(() -> ok().isShown());
		assertEquals(text(R.string.download_update_up_to_date_desc), desc());
	}

	@Test
	public void noAffiliateShowsDateTimePageAndChangeWifiGoesBack() throws Exception {
		// Code 7 appears in the unable-to-update text, and the wizard stays on index 2.
		otaUpdater.failWith(7);
		leaveDateTimePage();
		until(() -> ok().isShown());
		assertEquals(activity.getString(R.string.download_update_unable_to_update, 7), desc());
		// the activity's onError for reason 7 shows the date/time page again, with its page event
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "OOBDateTimePage".equals(i.getStringExtra("com.garridex.et.EXTRA_EN"))));
		assertEquals(2, page());
		// The negative button closes the dialog and leads back to the Wi-Fi page at index 1.
		cancel().performClick();
		idle();
		assertEquals(1, page());
		assertFalse(dialog().isShowing());
	}

	// The user is on the date/time page, with no update check done yet, and taps Next.
	private void leaveDateTimePage() {
		// Saved screen 2 makes start() open the date/time page.
		Persistence.getInstance().setCurrentScreen(2);
		start();
		next();
	}

	private Button ok() {
		return dialog().getButton(AlertDialog.BUTTON_POSITIVE);
	}

	private Button cancel() {
		return dialog().getButton(AlertDialog.BUTTON_NEGATIVE);
	}

	/**
	 * Returns the string of a text view in the dialog, not the View itself.
	 */
	private String view(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private String desc() {
		return view(R.id.download_update_text);
	}

	/**
	 * Formats the resource with the product name as its one argument.
	 */
	private String text(int id) {
		return activity.getString(id, Utils.getProductName());
	}
}
