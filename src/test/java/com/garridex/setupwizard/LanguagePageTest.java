/*
 * Exercises the wizard's first page: choosing a language from the list, how the current language
 * is labelled, relaunch from the home screen, and the hidden touch sequences that switch demo
 * mode, finish setup or turn the screen reader on. Touches are built with touch and sent with
 * press or straight to a view. Analytics events are counted from the broadcasts the shadow
 * application recorded, by event name and optionally by a language attribute.
 */
package com.garridex.setupwizard;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.setupwizard.utils.locale.LocaleUtils;
import com.garridex.stubs.ScreenReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguagePageTest extends WizardCase {

	@Test
	public void pickedLanguageBecomesTheAppsAndNextGoesToWiFi() {
		start();
		ListView list = activity.findViewById(R.id.listLanguages);
		int french = position(list, Locale.FRANCE);
		// French is scrolled into view first, because getChildAt takes an index among visible
		// rows: position 12 with row 9 first visible is child 3.
		list.setSelection(french);
		idle();
		list.performItemClick(list.getChildAt(french - list.getFirstVisiblePosition()), french, french);
		idle();

		// the system relaunches the wizard in the new locale
		activity = controller.get();
		assertEquals(Locale.FRANCE, Locale.getDefault());
		assertEquals(Locale.FRANCE, activity.getResources().getConfiguration().getLocales().get(0));
		assertEquals("Français (France)",
				((TextView) activity.findViewById(R.id.lbl_welcome_language_current)).getText().toString());
		// The current language is no longer offered in the list, so position returns -1.
		assertEquals(-1, position(activity.findViewById(R.id.listLanguages), Locale.FRANCE));

		next();
		assertEquals(1, page());
		// Exactly one OOBLanguage event, carrying the pick's English name.
		assertEquals(1, events("OOBLanguage", "French (France)"));
	}

	@Test
	public void aLanguageNotOfferedIsShownByItsOwnName() {
		// Set before start, so the label shows the default locale in its own language.
		Locale.setDefault(new Locale("ko", "KR"));
		start();
		assertEquals("한국어", ((TextView) activity.findViewById(R.id.lbl_welcome_language_current)).getText().toString());
	}

	@Test
	public void relaunchedFromHomeTheWizardStaysOnItsPage() {
		start();
		next();
		assertEquals(1, page());
		// A home-screen launch to a running wizard keeps its page, while the new intent becomes
		// the activity's intent.
		controller.newIntent(launcher());
		idle();
		assertEquals(1, page());
		assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
	}

	@Test
	public void logoThriceThenBackTogglesDemoModeAndEscapeSequenceCompletesSetup() {
		start();
		View notice = activity.findViewById(R.id.demo_mode_notification);
		// Three logo taps then back turn the flag on; a second run turns it off and hides the
		// notice again.
		demoSequence(activity);
		assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), "kobo_demo_mode", 0));
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(1, events("OOBDemoModeEnabled", null));
		demoSequence(activity);
		assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), "kobo_demo_mode", 0));
		assertEquals(View.INVISIBLE, notice.getVisibility());

		// Six taps, language, language, logo, done twice, complete setup from the first page.
		escapeSequence(activity);
		assertTrue(activity.isFinishing());
		assertEquals(1, Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
	}

	@Test
	public void twoFingerHoldTurnsScreenReaderOnThenNextCompletesSetup() {
		start();
		View area = activity.findViewById(R.id.localeLayout);
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		// A second finger goes down, with its pointer index 1 put in the action's index bits, and
		// is lifted after two seconds; five seconds later the screen reader is still off, so the
		// short hold does nothing.
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		idleFor(2000);
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		idleFor(5000);
		assertEquals(0, Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0));

		// The second finger goes down again and is held for five seconds, which turns the screen
		// reader on with the stub service as the only entry.
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		idleFor(5000);
		assertEquals(1, Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0));
		assertEquals(ScreenReader.PACKAGE + "/" + ScreenReader.SERVICE, Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));

		// With the screen reader on, next finishes setup instead of going to Wi-Fi.
		next();
		assertTrue(activity.isFinishing());
		assertEquals(1, Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
	}

	@Test
	public void sequencesAreOffWhenOpenedForLoginOrWithAccessibilityOn() {
		// Opened for login, the escape sequence is ignored.
		KoboSetupWizardActivity login = start(launcher().setAction(KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION));
		escapeSequence(login);
		assertFalse(login.isFinishing());

		// With accessibility on, neither sequence has any effect.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		start();
		escapeSequence(activity);
		demoSequence(activity);
		assertFalse(activity.isFinishing());
		assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), "kobo_demo_mode", 0));
	}

	/**
	 * Linear search by locale, giving -1 when the list does not offer it.
	 */
	private static int position(ListView list, Locale locale) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((LocaleUtils.LocaleInfo) list.getItemAtPosition(i)).locale.equals(locale)) {
				return i;
			}
		}
		return -1;
	}

	private static void demoSequence(KoboSetupWizardActivity activity) {
		View logo = activity.findViewById(R.id.logo);
		press(logo, logo, logo);
		// Only the down event of the back key is sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void escapeSequence(KoboSetupWizardActivity activity) {
		View logo = activity.findViewById(R.id.logo);
		View language = activity.findViewById(R.id.lbl_welcome_language_selection);
		press(language, language, logo, language, language, logo);
	}

	private static void press(View... views) {
		for (View v : views) {
			v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
			v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
		}
	}

	/** A touch in the page's padding, with one finger or two. */
	private static MotionEvent touch(int action, int fingers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers sit at x 2, 6 and so on, with y 2, a few pixels apart near the top-left
			// corner.
			coords[i].x = 2 + 4 * i;
			coords[i].y = 2;
		}
		// Zero times, meta, buttons, device, edge flags, source and flags, with a precision of 1
		// on both axes.
		return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Counts broadcasts whose event-name extra equals name; given a language, the attribute map's
	 * Language entry must match too, and null skips that check.
	 */
	private static int events(String name, String language) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (name.equals(i.getStringExtra("com.garridex.et.EXTRA_EN")) && (language == null
					|| language.equals(((java.util.Map<?, ?>) i.getSerializableExtra("com.garridex.et.EXTRA_AA")).get("Language")))) {
				n++;
			}
		}
		return n;
	}
}
