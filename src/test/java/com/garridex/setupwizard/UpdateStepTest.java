package com.garridex.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.views.DownloadUpdateView;
import com.garridex.setupwizard.views.widgets.KoboViewPager;
import com.garridex.stubs.StandIns;
import com.garridex.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateStepTest extends StandIns {
	private KoboSetupWizardActivity activity;

	@Before
	public void freshWizard() throws Exception {
		// the app keeps these in statics, which outlive one test's application
		DownloadUpdateView.isDownloadUpdateDone = false;
		DownloadUpdateView.isDialogOpen = false;
		DownloadUpdateView.didDownloadBegin = false;
		Field instance = Persistence.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void offeredUpdateIsDownloadedAndContinueReachesSignIn() throws Exception {
		otaUpdater.offer("9.1", 52_345_678L, true, true);
		leaveDateTimePage();
		until(() -> ok().isShown());
		assertEquals(text(R.string.download_update_update_available_body), desc());
		ok().performClick();
		until(() -> cancel().isShown());
		assertEquals(activity.getString(R.string.download_desc_size, "52.3"), view(R.id.download_update_total_size));
		after(1);
		assertEquals(activity.getString(R.string.download_desc_in_progress, 25), view(R.id.download_update_size));
		after(3);
		assertEquals(activity.getString(R.string.download_update_setting_up_device_body), desc());
		after(1);
		assertEquals(text(R.string.update_successfully_downloaded_installed), desc());
		assertEquals(Persistence.UpdateStatus.APP_ONLY_UPDATE, Persistence.getInstance().getUpdateStatus());
		ok().performClick();
		idle();
		assertEquals(3, pager().getMyCurrentItem());
	}

	@Test
	public void systemUpdateRebootsIntoRecovery() throws Exception {
		otaUpdater.offer("9.1", 1_000_000L, false, false);
		leaveDateTimePage();
		until(() -> ok().isShown());
		ok().performClick();
		until(() -> cancel().isShown());
		after(5);
		PowerManager pm = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
		assertEquals("recovery", shadowOf(pm).getRebootReasons().get(0));
		assertEquals(Persistence.UpdateStatus.SYSTEM_UPDATE, Persistence.getInstance().getUpdateStatus());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void upToDateFillsPersistenceAndContinues() throws Exception {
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
		assertEquals(3, pager().getMyCurrentItem());
	}

	@Test
	public void noConnectionThenTryAgainChecksAgain() throws Exception {
		otaUpdater.failWith(6);
		leaveDateTimePage();
		until(() -> ok().isShown());
		assertEquals(activity.getString(R.string.ota_update_reason_no_connection), desc());
		assertEquals(activity.getString(R.string.no_connection_title), cancel().getText().toString());
		otaUpdater.failWith(0);
		ok().performClick();
		until(() -> ok().isShown());
		assertEquals(text(R.string.download_update_up_to_date_desc), desc());
	}

	@Test
	public void noAffiliateShowsDateTimePageAndChangeWifiGoesBack() throws Exception {
		otaUpdater.failWith(7);
		leaveDateTimePage();
		until(() -> ok().isShown());
		assertEquals(activity.getString(R.string.download_update_unable_to_update, 7), desc());
		// the activity's onError for reason 7 shows the date/time page again, with its page event
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "OOBDateTimePage".equals(i.getStringExtra("com.garridex.et.EXTRA_EN"))));
		assertEquals(2, pager().getMyCurrentItem());
		cancel().performClick();
		idle();
		assertEquals(1, pager().getMyCurrentItem());
		assertFalse(dialog().isShowing());
	}

	// The user is on the date/time page, with no update check done yet, and taps Next.
	private void leaveDateTimePage() {
		Persistence.getInstance().setCurrentScreen(2);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garridex.setupwizard");
		activity = Robolectric.buildActivity(KoboSetupWizardActivity.class, launch).setup().get();
		activity.findViewById(R.id.bottom_nav_btn_next).performClick();
		idle();
	}

	// The update view binds and sends its requests from threads of its own.
	private void until(BooleanSupplier state) throws InterruptedException {
		for (int i = 0; i < 500 && !state.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(state.getAsBoolean());
	}

	private void after(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Button ok() {
		return dialog().getButton(AlertDialog.BUTTON_POSITIVE);
	}

	private Button cancel() {
		return dialog().getButton(AlertDialog.BUTTON_NEGATIVE);
	}

	private String view(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private String desc() {
		return view(R.id.download_update_text);
	}

	private String text(int id) {
		return activity.getString(id, Utils.getProductName());
	}

	private KoboViewPager pager() {
		return (KoboViewPager) activity.findViewById(R.id.koboViewPager);
	}
}
