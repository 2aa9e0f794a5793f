package com.garridex.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.stubs.NetworkTimeServer;
import com.garridex.stubs.WifiRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class DateTimePageTest extends WizardCase {

	@Test
	public void offlineShowsDatePageWhereChosenZoneDateAndTimeAreSetOnNext() throws Exception {
		connectWiFi();
		// no network time, and the zone look-up knows no zone here: the page is shown, the zone kept
		assertEquals(2, page());
		assertTrue(Persistence.getInstance().hasDateTimeView());
		assertEquals(HOST_ZONE.getID(), TimeZone.getDefault().getID());
		assertFalse(Persistence.getInstance().hasDisplayedTZ());

		activity.findViewById(R.id.date_time_time_zone_container).performClick();
		AlertDialog zoneDialog = dialog("time_zone_dialog");
		ListView zones = (ListView) zoneDialog.findViewById(R.id.list);
		int tokyo = 0;
		while (!"Asia/Tokyo".equals(((Map<?, ?>) zones.getItemAtPosition(tokyo)).get("id"))) {
			tokyo++;
		}
		zones.performItemClick(zones.getAdapter().getView(tokyo, null, zones), tokyo, tokyo);
		idle();
		assertFalse(zoneDialog.isShowing());
		assertEquals("GMT+9:00, Tokyo", label(R.id.date_time_timezone));
		assertEquals("Asia/Tokyo", Persistence.getInstance().getTimeZoneId());

		activity.findViewById(R.id.date_time_date_layout).performClick();
		AlertDialog date = dialog("date_time_dialog");
		((DatePicker) ((ViewGroup) date.findViewById(R.id.date_time_holder_layout)).getChildAt(0)).updateDate(2031, 4, 17);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		activity.findViewById(R.id.date_time_time_layout).performClick();
		AlertDialog time = dialog("date_time_dialog");
		TimePicker picker = (TimePicker) ((ViewGroup) time.findViewById(R.id.date_time_holder_layout)).getChildAt(0);
		picker.setHour(9);
		picker.setMinute(41);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(label(R.id.date_time_date).contains("2031"));
		assertTrue(label(R.id.date_time_view).contains("9:41"));

		next();
		Calendar chosen = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		chosen.set(2031, Calendar.MAY, 17, 9, 41);
		assertEquals(chosen.getTimeInMillis(), ShadowSystem.currentTimeMillis(), 60_000);
		assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("download_view_dialog"));
	}

	@Test
	public void zoneOfTheJoinedNetworksPlaceIsShownAndSet() throws Exception {
		// the open network's nearer access point, in a place whose zone the look-up knows
		WifiRadio.accessPoint("Library", "[ESS]", -30, null, false, "Europe/Paris");
		connectWiFi();
		assertEquals(2, page());
		assertTrue(label(R.id.date_time_timezone).endsWith(", Paris"));
		assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		assertTrue(Persistence.getInstance().hasDisplayedTZ());
	}

	@Test
	public void networkTimeSetsTheClockAndDropsTheDatePage() throws Exception {
		Calendar server = Calendar.getInstance();
		server.set(2030, Calendar.JANUARY, 2, 3, 4);
		NetworkTimeServer.serve(server.getTimeInMillis());
		connectWiFi();
		long clock = ShadowSystem.currentTimeMillis();
		assertTrue(clock >= server.getTimeInMillis() && clock < server.getTimeInMillis() + 600_000);
		assertFalse(Persistence.getInstance().hasDateTimeView());
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals(1, page());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("download_view_dialog"));
	}

	@Test
	public void storedZoneIsSetAndNextWithoutEditsLeavesTheClock() throws Exception {
		Persistence.getInstance().setTimeZoneId("Europe/Paris");
		Persistence.getInstance().setHasDisplayedTZ(true);
		connectWiFi();
		assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		assertTrue(label(R.id.date_time_timezone).endsWith(", Paris"));

		long before = ShadowSystem.currentTimeMillis();
		next();
		// not set: the page's time would put it decades on
		assertTrue(ShadowSystem.currentTimeMillis() - before < 60_000);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("download_view_dialog"));
	}

	// A new user leaves the language page and joins the open network in range.
	private void connectWiFi() throws InterruptedException {
		start();
		activity.findViewById(R.id.bottom_nav_btn_next).performClick();
		// the pager slides to the WiFi page, drawn as a device's frames draw it
		drawScreen();
		settle();
		ListView networks = activity.findViewById(R.id.lstNetworks);
		int library = 0;
		while (!"Library".equals(((ScanResult) networks.getItemAtPosition(library)).SSID)) {
			library++;
		}
		networks.performItemClick(networks.getAdapter().getView(library, null, networks), library, library);
		dialog("wifi_setup_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	// Waits for the app's AsyncTasks (portal check, network time, zone look-up) and what they post:
	// quiet for 20 looks in a row, since a task handed to a new pool thread is briefly not active.
	private static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0, quiet = 0; i < 1000; i++) {
			idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			if (quiet == 20) {
				return;
			}
			Thread.sleep(10);
		}
		fail("background work still running");
	}

	private AlertDialog dialog(String tag) {
		idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
