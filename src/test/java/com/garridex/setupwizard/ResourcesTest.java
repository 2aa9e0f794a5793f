/*
 * Checks that the app's layouts contain the views its code looks up, under a fixed 600 by 800 dp
 * portrait configuration, and that a real launch shows the language page with a filled list and a
 * labelled next button. LAYOUTS is a table whose rows each start with a layout id followed by
 * pairs of view id and expected class. The second test inflates every layout in a context themed
 * with the application's theme and walks those pairs.
 */
package com.garridex.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.garridex.setupwizard.views.HeaderViewDialog;
import com.garridex.setupwizard.views.ScrollChangedWebView;
import com.garridex.setupwizard.views.navigation.BottomNavigation;
import com.garridex.setupwizard.views.widgets.KoboViewPager;
import com.garridex.setupwizard.views.wifi.WiFiChooser;
import com.garridex.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h800dp-port")
public class ResourcesTest extends StandIns {

	/**
	 * Shorthands that keep the table rows short; they are matched with isInstance, so a subclass
	 * of the named class also passes.
	 */
	private static final Class<?> T = TextView.class, V = View.class, L = LinearLayout.class, P = ProgressBar.class,
			H = HeaderViewDialog.class;
	/** Each layout the app inflates, then the ids its code looks up there with the class it casts each to. */
	private static final Object[][] LAYOUTS = {
		{R.layout.oobmain, R.id.koboViewPager, KoboViewPager.class, R.id.bottom_progress_view, BottomNavigation.class},
		{R.layout.bottom_navigation, R.id.bottom_nav_btn_next, Button.class},
		{R.layout.welcome_view, R.id.lbl_welcome_language_current, T, R.id.listLanguages, ListView.class,
			R.id.demo_mode_notification, V, R.id.logo, V, R.id.lbl_welcome_language_selection, V, R.id.localeLayout, V},
		{R.layout.language_chooser_text_for_row, R.id.spinnerItem, T},
		{R.layout.simple_picker_item, R.id.locale, T},
		{R.layout.headerview, R.id.headerTitle, T, R.id.headerIcon, ImageView.class},
		{R.layout.header_view_dialog, R.id.header_view_dialog_title, T, R.id.divider, V},
		{R.layout.koboprogressbar, R.id.progress, P, R.id.imgHolder, ImageView.class},
		{R.layout.wifi_chooser_view, R.id.wifiView, ViewFlipper.class, R.id.txtLoading, T, R.id.lblNoWifi, T,
			R.id.lstNetworks, ListView.class, R.id.errorMessage, L, R.id.btnScan, ImageButton.class, R.id.btnAddNetwork,
			ImageButton.class},
		{R.layout.wifi_adapter, R.id.imgSignalStrength, ImageView.class, R.id.txtSSID, T, R.id.txtConnected, T},
		{R.layout.wifi_add_dialog, R.id.wifiHeader, H, R.id.wifiAddFlipper, ViewFlipper.class, R.id.txtSignalStrength,
			T, R.id.errorMessage, L, R.id.txtSecurity, T, R.id.rowPassword, TableRow.class, R.id.inputManualPassword,
			EditText.class, R.id.pgLoading, P, R.id.chkShowPassword, CheckBox.class, R.id.authenticationMessage, T},
		{R.layout.wifi_create_network_dialog, R.id.wifiHeader, H, R.id.wifiAddFlipper, ViewFlipper.class,
			R.id.spnAuthType, Spinner.class, R.id.inputSSID, EditText.class, R.id.chkShowPasswordManul, CheckBox.class,
			R.id.inputPasswordManual, EditText.class, R.id.pgLoading, P, R.id.rowPassword, TableRow.class,
			R.id.errorMessage, L, R.id.authenticationMessage, T},
		{R.layout.no_wifi, R.id.no_wifi_header, H},
		{R.layout.date_time, R.id.date_time_header_dialog, H, R.id.date_time_date, T, R.id.date_time_view, T,
			R.id.date_time_timezone, T, R.id.date_time_date_layout, L, R.id.date_time_time_layout, L,
			R.id.date_time_time_zone_container, L, R.id.date_time_main_layout, L, R.id.date_time_holder_layout, L},
		{R.layout.date_time_timezone, R.id.date_time_header_dialog, H, R.id.list, ListView.class},
		{R.layout.date_time_timezone_dropdown_text_for_row, R.id.date_time_timezone_display_name, T,
			R.id.date_time_timezone_gmt, T},
		{R.layout.kobo_time_zone_preference, android.R.id.title, T, android.R.id.summary, T},
		{R.layout.sign_in_layout, R.id.sign_in_webview, ScrollChangedWebView.class, R.id.loading_indicator, V,
			R.id.signin_complete_panel, V, R.id.sign_in_success_user_email, T, R.id.sign_in_complete_button, Button.class},
		{R.layout.download_update, R.id.download_progress_bar, P, R.id.download_progress_container, V,
			R.id.downloadHeader, H, R.id.download_update_waiting_for_available_update_progressbar, P,
			R.id.download_update_text, T, R.id.download_update_total_size, T, R.id.download_update_size, T},
		{R.layout.demo_update, R.id.demoHeader, H, R.id.demo_update_text, T, R.id.demo_waiting_for_install, P},
		{R.layout.finish_view, R.id.lbl_finish_tap_here, T, R.id.lbl_finish_youve_finished_setup, T,
			R.id.lbl_finish_countdown, T},
		{R.layout.webview_dialog, R.id.web_view, WebView.class, R.id.close_button, V},
		{R.layout.lowbatter},
		{R.layout.arl__progress_indicator_bar, R.id.completed_bar, L},
	};

	@Test
	public void launchShowsLanguagePageWithLanguagesAndNext() {
		// Launches through the manifest's launch intent for the package rather than a hand-built
		// one.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garridex.setupwizard");
		KoboSetupWizardActivity activity = Robolectric.buildActivity(KoboSetupWizardActivity.class, launch)
				.setup().visible().get();
		// Idling the main looper lets posted layout work run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		KoboViewPager pager = activity.findViewById(R.id.koboViewPager);
		assertEquals(0, pager.getCurrentItem());
		// Both the pager's own index and its custom one must be 0.
		assertEquals(0, pager.getMyCurrentItem());
		ListView languages = pager.findViewById(R.id.listLanguages);
		assertTrue(languages.isShown());
		// More than three entries is a loose check that the list was filled.
		assertTrue(languages.getCount() > 3);
		Button next = ((BottomNavigation) activity.findViewById(R.id.bottom_progress_view)).getNextButton();
		assertTrue(next.isShown());
		assertFalse(next.getText().toString().trim().isEmpty());
	}

	@Test
	public void eachLayoutHasTheViewsItsCodeLooksUp() {
		Context app = RuntimeEnvironment.getApplication();
		// Layouts are inflated with the app's theme so that theme attributes resolve as they do in
		// the app.
		Context themed = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
		for (Object[] row : LAYOUTS) {
			View root = inflate(themed, (Integer) row[0]);
			// Pairs start at index 1; a row with only a layout id, such as lowbatter, checks only
			// that it inflates.
			for (int i = 1; i < row.length; i += 2) {
				View v = root.findViewById((Integer) row[i]);
				// The failure message names layout and view, for example
				// finish_view/lbl_finish_countdown.
				String id = app.getResources().getResourceEntryName((Integer) row[0]) + "/"
						+ app.getResources().getResourceEntryName((Integer) row[i]);
				assertNotNull(id, v);
				assertTrue(id + " is " + v.getClass().getName(), ((Class<?>) row[i + 1]).isInstance(v));
				// a ViewFlipper holds each child the code flips to: WiFiChooser's up to its no-network screen, the others 2
				if (v instanceof ViewFlipper) {
					// A child count greater than the flipped-to index means that index exists: an
					// index n needs n + 1 children.
					assertTrue(id, ((ViewFlipper) v).getChildCount() > (v.getId() == R.id.wifiView ? WiFiChooser.WIFI_NO_NETWORK_SCREEN : 1));
				}
			}
		}
	}

	private static View inflate(Context context, int layout) {
		// With attachToRoot true the FrameLayout parent is returned and findViewById searches the
		// inflated layout inside it; passing a parent lets the layout's root parameters take
		// effect.
		return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), true);
	}
}
