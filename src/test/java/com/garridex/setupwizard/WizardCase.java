package com.garridex.setupwizard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garridex.setupwizard.views.widgets.KoboViewPager;
import com.garridex.stubs.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the wizard's tests do alike: open the wizard, let its main looper run, read its pager. */
public abstract class WizardCase extends StandIns {
	protected ActivityController<KoboSetupWizardActivity> controller;
	protected KoboSetupWizardActivity activity;

	/** The intent Android's launcher opens the wizard with. */
	protected static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garridex.setupwizard");
	}

	/** Opens the wizard as the launcher would. */
	protected KoboSetupWizardActivity start() {
		return start(launcher());
	}

	protected KoboSetupWizardActivity start(Intent intent) {
		controller = Robolectric.buildActivity(KoboSetupWizardActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Taps Next. */
	protected void next() {
		activity.findViewById(R.id.bottom_nav_btn_next).performClick();
		idle();
	}

	/** Lets a second pass, then draws the screen as a device's frames draw it; that runs the pager's scroll, which re-enables the buttons. */
	protected void drawScreen() {
		idleFor(1000);
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main loop until the state holds, while the app's own threads work. */
	protected static void until(BooleanSupplier state) {
		for (int i = 0; i < 2000 && !state.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue(state.getAsBoolean());
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected KoboViewPager pager() {
		return (KoboViewPager) activity.findViewById(R.id.koboViewPager);
	}

	protected int page() {
		return pager().getMyCurrentItem();
	}
}
