/*
 * Drives the setup wizard activity through its sign-in page under Robolectric, acting on the page
 * through the SignInPage shadow attached to the sign-in WebView. Each test reaches pager index 3
 * from the date/time page and lets the page load. It then signs in, creates an account, follows
 * links or fails the network, and checks the pager index, the visible views, the Persistence
 * singleton and the extras of the login broadcast. The shadow reports the last URL it loaded and
 * returns a boolean for each action. loaded() follows each navigation before the next action,
 * since it advances the looper and draws the screen so the load completes.
 */
package com.garridex.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garridex.account.AccountUtil;
import com.garridex.content.User;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.stubs.SignInPage;
import com.garridex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WizardCase {
	private static final String EMAIL = "reader@example.com";

	@Test
	public void userSignsInAndTheWizardReachesTheFinishPage() throws Exception {
		// The account is registered before the page opens, so signIn with this password succeeds
		// and any other password fails.
		SignInPage.addAccount(EMAIL, "secret");
		SignInPage page = reachSignInPage();
		// Index 3 is the sign-in page; 2 is date/time and 4 the finish page.
		assertEquals(3, page());
		assertTrue(page.getLastLoadedUrl().startsWith(signInUrl() + "?"));
		// Until the load finishes, the spinner is up and Next is hidden.
		assertTrue(view(R.id.loading_indicator).isShown());
		assertFalse(view(R.id.bottom_nav_btn_next).isShown());
		loaded();
		assertFalse(view(R.id.loading_indicator).isShown());

		assertFalse(page.signIn(EMAIL, "wrong"));
		assertTrue(page.signIn(EMAIL, "secret"));
		assertTrue(view(R.id.loading_indicator).isShown());
		// The sign-in result comes back off the main thread, so until polls the looper, up to 2000
		// times and 10 ms apart, for the finish page.
		until(() -> page() == 4);
		// Success is checked in four places: the account store, the success text, the stored
		// email, and the new-user flag, which stays false for an existing account.
		assertEquals(EMAIL, AccountUtil.getKoboUser(activity).getEmailAddress());
		assertEquals(EMAIL, ((TextView) view(R.id.sign_in_success_user_email)).getText().toString());
		assertEquals(EMAIL, Persistence.getInstance().getSigninEmail());
		assertFalse(Persistence.getInstance().isNewUser());
	}

	@Test
	public void loadedStorePageShowsTheBottomBarAndBackGoesBackAPage() throws Exception {
		reachSignInPage();
		loaded();
		assertTrue(view(R.id.bottom_progress_view).isShown());
		// Only an ACTION_DOWN back key is sent, and the test expects that alone to move the wizard
		// back a page.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(2, page());
	}

	@Test
	public void urlCarriesTheDeviceAndACreatedUserReachesTheReadingApp() throws Exception {
		SignInPage page = reachSignInPage();
		Uri url = Uri.parse(page.getLastLoadedUrl());
		// Each wizard parameter in the query must match its source: affiliate name, device model,
		// platform ID, salted device ID and language.
		assertEquals(otaUpdater.configuration().getString("affiliateName"), url.getQueryParameter("wsa"));
		assertEquals(Utils.getDeviceModel(), url.getQueryParameter("pwsdm"));
		assertEquals(Utils.getAppPlatformID(), url.getQueryParameter("pwspid"));
		assertEquals(ConfigurationProvider.getInstance().getSaltedDeviceId(), url.getQueryParameter("pwsdid"));
		assertEquals("en-US", url.getQueryParameter("wslang"));
		loaded();

		// Creating an account for a new address sets the new-user flag, unlike a sign-in.
		assertTrue(page.createAccount("new@example.com", "pw"));
		until(() -> page() == 4);
		assertTrue(Persistence.getInstance().isNewUser());
		User user = AccountUtil.getKoboUser(activity);
		Intent login = null;
		// Every broadcast is scanned and the last one whose action ends in ".ACTION_LOGIN" is
		// kept, so a later login broadcast wins over an earlier one.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (sent.getAction() != null && sent.getAction().endsWith(".ACTION_LOGIN")) {
				login = sent;
			}
		}
		assertEquals(user.getUserID(), extra(login, "LOGIN_USER_ID"));
		assertEquals(user.getUserKey(), extra(login, "LOGIN_USER_KEY"));
		assertEquals("new@example.com", extra(login, "LOGIN_EMAIL"));
		assertEquals("USD", extra(login, "CURRENCY"));
		// The login broadcast must carry the same device ID and affiliate that the sign-in URL was
		// opened with.
		assertEquals(url.getQueryParameter("pwsdid"), extra(login, "DEVICE_ID"));
		assertEquals(url.getQueryParameter("wsa"), extra(login, "AFFILIATE_NAME"));
		// This extra is read by its exact key, unlike the suffix-matched ones above.
		assertEquals(Persistence.getInstance().getPasswordUrl(), login.getStringExtra("PasswordRetrievalURL"));
	}

	@Test
	public void forgotPasswordBackAndOutsideLinks() throws Exception {
		SignInPage page = reachSignInPage();
		// Kept so the test can check that going back restores the exact URL, query included.
		String signIn = page.getLastLoadedUrl();
		loaded();
		assertTrue(page.tapForgotPassword());
		assertEquals(Persistence.getInstance().getPasswordUrl(), page.getLastLoadedUrl());
		loaded();
		assertTrue(page.tapBack()); // back in the page's history
		loaded();
		// The WebView's own current URL is compared, not the shadow's last load, so this checks
		// where its history went back to.
		assertEquals(signIn, ((WebView) view(R.id.sign_in_webview)).getUrl());
		assertEquals(3, page());

		// An outside link opens in a dialog that has its own WebView and shadow.
		assertTrue(page.tapLink("https://help.example/terms"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SignInPage inDialog = Shadow.extract(dialog.findViewById(R.id.web_view));
		assertEquals("https://help.example/terms", inDialog.getLastLoadedUrl());
		dialog.findViewById(R.id.close_button).performClick();
		assertFalse(dialog.isShowing());

		assertTrue(page.tapBack()); // at the page's start: a page back in the wizard
		idle();
		assertEquals(2, page());
	}

	@Test
	public void loadErrorOffersTryAgainAndChangeWifi() throws Exception {
		// The network fails before the first load, so that load errors and the "no_wifi_dialog"
		// fragment shows.
		SignInPage.setNetworkFailing(true);
		reachSignInPage();
		loaded();
		// Cleared before Try again, so the retry loads the sign-in URL.
		SignInPage.setNetworkFailing(false);
		AlertDialog noWiFi = noWiFiDialog();
		noWiFi.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Try again
		SignInPage page = loaded();
		assertFalse(noWiFi.isShowing());
		assertTrue(page.getLastLoadedUrl().startsWith(signInUrl() + "?"));
		assertTrue(page.tapForgotPassword()); // the page is shown
		loaded();

		// Failing again before going back in history makes that reload fail too, which brings the
		// dialog back.
		SignInPage.setNetworkFailing(true);
		page.tapBack();
		loaded();
		// Change WiFi leaves sign-in for the Wi-Fi page at index 1.
		noWiFiDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Change WiFi
		idle();
		assertEquals(1, page());
	}

	@Test
	public void storedEmailShowsTheCompletionPanelAndChangeUserReloads() throws Exception {
		// The sign-in URL and email are set as a finished update check and sign-in leave them;
		// with both saved, starting at screen 2 is expected to open index 3 on the completion
		// panel instead of the page.
		Persistence.getInstance().setFirstTimeUxUrl(signInUrl());
		Persistence.getInstance().setSigninEmail(EMAIL);
		Persistence.getInstance().setCurrentScreen(2);
		start();
		assertEquals(3, page());
		assertTrue(view(R.id.signin_complete_panel).isShown());
		assertEquals(EMAIL, ((TextView) view(R.id.sign_in_success_user_email)).getText().toString());
		assertTrue(view(R.id.bottom_nav_btn_next).isShown());

		// The change-user button hides the panel and loads the sign-in URL again, with its query.
		view(R.id.sign_in_complete_button).performClick();
		SignInPage page = loaded();
		assertFalse(view(R.id.signin_complete_panel).isShown());
		assertTrue(view(R.id.sign_in_webview).isShown());
		assertTrue(page.getLastLoadedUrl().startsWith(signInUrl() + "?"));
	}

	// A new user on the date/time page taps Next; no update is offered, and Continue opens sign-in.
	private SignInPage reachSignInPage() {
		// Saved screen 2 makes start() open the date/time page.
		Persistence.getInstance().setCurrentScreen(2);
		start();
		view(R.id.bottom_nav_btn_next).performClick();
		// The update check runs on the app's threads, so the test polls until the dialog's
		// positive button is shown before pressing it.
		until(() -> dialog() != null && dialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return Shadow.extract(view(R.id.sign_in_webview));
	}

	/** The sign-in page's address, as the update service hands it out. */
	private String signInUrl() {
		return otaUpdater.configuration().getString("FirstTimeUXURL");
	}

	/** Lets the page finish loading and the wizard react to it. */
	private SignInPage loaded() {
		drawScreen();
		return Shadow.extract(view(R.id.sign_in_webview));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private AlertDialog noWiFiDialog() {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("no_wifi_dialog");
		// Asserted to be showing here so that callers can press its buttons straight away.
		assertTrue(fragment.getDialog().isShowing());
		return (AlertDialog) fragment.getDialog();
	}

	private static String extra(Intent intent, String suffix) {
		// Keys are matched by suffix so their package prefix need not be spelled out: suffix
		// "LOGIN_EMAIL" matches a key ending in ".LOGIN_EMAIL". The first match is returned, and
		// null when no key matches.
		for (String key : intent.getExtras().keySet()) {
			if (key.endsWith("." + suffix)) {
				return intent.getStringExtra(key);
			}
		}
		return null;
	}
}
