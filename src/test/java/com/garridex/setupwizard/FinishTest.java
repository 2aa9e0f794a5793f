/*
 * Tests the wizard's last pages and what opening and closing it does to the device: the finish
 * page's countdown and setup completion, back-key navigation, reopening on the saved screen with
 * and without Wi-Fi, the login-launcher intent, and the side effects of start. Helpers seed state
 * through the persisted wizard settings and the shadow Wi-Fi, input-method and user services. Each
 * test then calls start and checks page numbers, settings and system properties. Page numbers
 * follow the assertions: 0 language, 1 Wi-Fi, 2 date and time, 3 sign-in, 4 finish.
 */
package com.garridex.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.StatusBarManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garridex.account.AccountUtil;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.stubs.SignInPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FinishTest extends WizardCase {
	/**
	 * System property keys that tests set to 1 and then check for being reset to 0 or left at 1.
	 */
	private static final String RESET = "persist.sys.data_reset_needed";
	private static final String UPGRADE = "persist.sys.full_upgrade_needed";
	/**
	 * Two input methods for the shadow manager; their ids are what the settings assertions compare
	 * against.
	 */
	private static final InputMethodInfo LATIN = new InputMethodInfo("com.android.inputmethod.latin", "LatinIME", "Latin", null);
	private static final InputMethodInfo JAPANESE = new InputMethodInfo("jp.co.omronsoft.iwnnime.ml", "IWnnIME", "iWnn", null);
	/**
	 * Demo data root: starting writes version/version.txt under it, and a first-run finish is
	 * expected to delete it.
	 */
	private final File demoData = new File(Environment.getExternalStorageDirectory(), "affiliates");

	@Test
	@Config(qualifiers = "fr-rFR")
	public void finishPageCountsDownAndCompletesTheSetup() throws Exception {
		// Marks a full upgrade as pending so the test can check that finishing resets it to 0.
		SystemProperties.set(UPGRADE, "1");
		// An empty file in the demo folder, so that the folder's later removal can be observed.
		File book = new File(demoData, "books/demo.epub");
		book.getParentFile().mkdirs();
		book.createNewFile();
		users().setUserName("Owner"); // the primary user as the platform first names it
		// A saved email on saved screen 2 makes start open on sign-in, page 3.
		signedInBefore();
		start();
		assertEquals(3, page());
		// The status bar is disabled while the wizard runs.
		assertNotEquals(StatusBarManager.DISABLE_NONE, statusBar().getDisableFlags());

		view(R.id.bottom_nav_btn_next).performClick();
		idleFor(2500);
		assertEquals(4, page());
		assertFalse(view(R.id.bottom_progress_view).isShown());
		// The message carries the device model and the countdown shows 7, both in the French
		// locale set by Config.
		assertEquals(activity.getString(R.string.youve_finished_setup, Build.MODEL), text(R.id.lbl_finish_youve_finished_setup));
		assertEquals(activity.getResources().getQuantityString(R.plurals.or_well_take_you_there_in, 7, 7),
				text(R.id.lbl_finish_countdown));
		assertFalse(activity.isFinishing());

		// Another 7.5 seconds of looper time is enough for the countdown that showed 7 to run out
		// and finish the activity.
		idleFor(7500);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, Settings.Secure.getInt(resolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
		assertEquals(StatusBarManager.DISABLE_NONE, statusBar().getDisableFlags());
		// The platform's default owner name is replaced by its French form.
		assertEquals("Propriétaire", users().getUserName());
		assertEquals("0", SystemProperties.get(UPGRADE));
		// Deletion is polled for rather than checked at once.
		until(() -> !demoData.exists());
		// Running out of time finishes without launching home, unlike the tap in the next test.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fromTheLoginLauncherFinishingGoesHomeOnceWhenAlreadySetUp() {
		// The device is already provisioned and set up, as when the login launcher opens the
		// wizard later on.
		Settings.Secure.putInt(resolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
		Settings.Global.putInt(resolver(), Settings.Global.DEVICE_PROVISIONED, 1);
		SystemProperties.set(UPGRADE, "1");
		users().setUserName("Owner");
		connectWiFi();
		signedInBefore();
		// The login-page action opens straight on sign-in.
		start(new Intent(KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION));
		assertEquals(3, page());
		next();
		assertEquals(4, page());

		// Tapping skips the countdown and starts the home screen at once.
		view(R.id.lbl_finish_tap_here).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		idleFor(10000); // the countdown still ends, and completes once more
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A finish on an already set-up device leaves both the upgrade flag and the user name
		// alone.
		assertEquals("1", SystemProperties.get(UPGRADE));
		assertEquals("Owner", users().getUserName());
	}

	@Test
	public void backGoesToThePreviousPageAndStopsTheCountdown() {
		signedInBefore();
		start();
		view(R.id.bottom_nav_btn_next).performClick();
		// Lets the page change settle before the page number is read.
		drawScreen();
		assertEquals(4, page());
		back();
		assertEquals(3, page());
		assertTrue(view(R.id.bottom_nav_btn_next).isShown());
		// Eleven seconds is longer than the countdown in the first test, so not finishing shows
		// that back cancelled it.
		idleFor(11000);
		assertFalse(activity.isFinishing());
		// Back walks 2, 1, 0, and a back on page 0 stays there without finishing the activity.
		for (int expected : new int[] {2, 1, 0, 0}) {
			back();
			assertEquals(expected, page());
		}
		assertFalse(activity.isFinishing());

		// without the date/time page, back from sign-in skips it
		Persistence.getInstance().setHasDateTimeView(false);
		// Saved screen 2 again for the second start.
		signedInBefore();
		start();
		assertEquals(3, page());
		back();
		assertEquals(1, page());
	}

	@Test
	public void reopeningWithoutWiFiGoesToTheWiFiPage() {
		// Saved screen 3 is sign-in, but with no network connected start falls back to the Wi-Fi
		// page.
		Persistence.getInstance().setCurrentScreen(3);
		start();
		assertEquals(1, page());

		// so does the login launcher, which leaves the first run's demo status and input method alone
		SystemProperties.set(RESET, "1");
		inputMethods();
		start(new Intent(KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION));
		assertEquals(1, page());
		assertEquals("1", SystemProperties.get(RESET));
		// Left unset here, whereas a normal start picks LATIN.
		assertNull(Settings.Secure.getString(resolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
	}

	@Test
	public void reopeningWithWiFiShowsTheSignInPage() {
		// The configured first-run URL is stored as the saved one; it is the prefix that
		// assertSignInPageShown checks the web view's URL against.
		Persistence.getInstance().setFirstTimeUxUrl(otaUpdater.configuration().getString("FirstTimeUXURL"));
		connectWiFi();
		Persistence.getInstance().setCurrentScreen(3);
		start();
		assertSignInPageShown();

		// the login launcher, to a new wizard and to one already open
		start(new Intent(KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION));
		assertSignInPageShown();
		Persistence.getInstance().setCurrentScreen(0);
		start();
		assertEquals(0, page());
		// A running wizard on page 0 must also switch to sign-in once the looper runs.
		controller.newIntent(new Intent(KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION));
		idle();
		assertSignInPageShown();
	}

	@Test
	public void startKeepsWiFiOnAndTheStatusBarOffUntilDestroyed() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi off and a plugged-only sleep policy are the prior values that start must change
		// and destroy must restore.
		wifi.setWifiEnabled(false);
		Settings.Global.putInt(resolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED);
		SystemProperties.set(RESET, "1"); // a demo device's data reset is under way
		inputMethods();
		start();
		// A pending data reset at start turns demo mode on and clears the reset flag.
		assertEquals(1, Settings.Global.getInt(resolver(), "kobo_demo_mode", 0));
		assertEquals("0", SystemProperties.get(RESET));
		assertNotEquals(StatusBarManager.DISABLE_NONE, statusBar().getDisableFlags());
		assertTrue(wifi.isWifiEnabled());
		WifiManager activityWifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The activity holds exactly one Wi-Fi lock while it lives.
		assertEquals(1, shadowOf(activityWifi).getActiveLockCount());
		assertEquals(Settings.Global.WIFI_SLEEP_POLICY_NEVER, Settings.Global.getInt(resolver(), Settings.Global.WIFI_SLEEP_POLICY));
		File version = new File(demoData, "version/version.txt");
		// Start writes the build's incremental version into the demo folder.
		assertEquals(Build.VERSION.INCREMENTAL, new String(Files.readAllBytes(version.toPath())));
		assertEquals(LATIN.getId(), Settings.Secure.getString(resolver(), Settings.Secure.DEFAULT_INPUT_METHOD));

		// Full teardown undoes all three: status bar flags cleared, lock count back to 0, sleep
		// policy restored.
		controller.pause().stop().destroy();
		assertEquals(StatusBarManager.DISABLE_NONE, statusBar().getDisableFlags());
		assertEquals(0, shadowOf(activityWifi).getActiveLockCount());
		assertEquals(Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED,
				Settings.Global.getInt(resolver(), Settings.Global.WIFI_SLEEP_POLICY));

		// with an account on the device, the status bar stays on
		shadowOf(AccountManager.get(activity)).addAccount(new Account("reader@example.com", AccountUtil.KOBO_ACCOUNT_TYPE));
		start();
		assertEquals(StatusBarManager.DISABLE_NONE, statusBar().getDisableFlags());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void inJapaneseTheJapaneseInputMethodIsEnabledAndChosen() {
		inputMethods();
		Settings.Secure.putString(resolver(), Settings.Secure.ENABLED_INPUT_METHODS, LATIN.getId());
		start();
		assertEquals(JAPANESE.getId(), Settings.Secure.getString(resolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
		// The Japanese method is appended to the enabled list after a colon, the list separator
		// this setting uses, and made default.
		assertEquals(LATIN.getId() + ":" + JAPANESE.getId(),
				Settings.Secure.getString(resolver(), Settings.Secure.ENABLED_INPUT_METHODS));
	}

	// A user who signed in before the wizard was last closed on the date/time page.
	private void signedInBefore() {
		Persistence.getInstance().setSigninEmail("reader@example.com");
		// Screen 2, so that start, which leads on to sign-in, opens at page 3.
		Persistence.getInstance().setCurrentScreen(2);
	}

	/** Another app joined an open network before the wizard started. */
	private void connectWiFi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration open = new WifiConfiguration();
		// The SSID is quoted, as WifiConfiguration expects for a plain-text name; key management
		// NONE makes the network open.
		open.SSID = "\"Library\"";
		open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// addNetwork returns the new network id that enableNetwork connects to; idle lets the
		// resulting callbacks run.
		wifi.enableNetwork(wifi.addNetwork(open), true);
		idle();
	}

	private void inputMethods() {
		InputMethodManager im = (InputMethodManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both methods are installed but only LATIN is enabled, which the Japanese test relies on.
		shadowOf(im).setInputMethodInfoList(Arrays.asList(LATIN, JAPANESE));
		shadowOf(im).setEnabledInputMethodInfoList(Arrays.asList(LATIN));
	}

	/** The back key pressed and released, after the last page change has settled. */
	private void back() {
		drawScreen();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static UserManager users() {
		return (UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE);
	}

	private static ShadowStatusBarManager statusBar() {
		// Robolectric's status-bar shadow exposes the disable flags that the wizard set.
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.STATUS_BAR_SERVICE));
	}

	private void assertSignInPageShown() {
		assertEquals(3, page());
		assertTrue(view(R.id.sign_in_webview).isShown());
		// The prefix followed by ? means the loaded URL carries a query string after the
		// configured address.
		assertTrue(((SignInPage) Shadow.extract(view(R.id.sign_in_webview))).getLastLoadedUrl()
				.startsWith(otaUpdater.configuration().getString("FirstTimeUXURL") + "?"));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
