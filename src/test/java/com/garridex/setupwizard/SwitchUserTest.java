/*
 * Tests SwitchUserDialogActivity. Started with the add-account action it opens on a
 * "multiple_accounts_dialog", and with no action on a "switch_user_dialog"; from there it either
 * finishes or starts the wizard at its login page. open() can attach an
 * AccountAuthenticatorResponse whose callbacks append to answer, so a test reads what the
 * AccountManager caller was told as one string. dialog() and click() idle the main looper so
 * fragment changes and button handlers run before the test looks.
 */
package com.garridex.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garridex.setupwizard.utils.factories.DialogFactory;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SwitchUserTest extends WizardCase {

	/** Records what the AccountManager caller waiting on the add-account request is told. */
	private final StringBuilder answer = new StringBuilder();

	private SwitchUserDialogActivity open(String action, boolean waitingCaller) {
		Intent intent = new Intent(action);
		if (waitingCaller) {
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
					new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
						// Each callback appends a token ending in ';', which keeps their order:
						// continued and then canceled gives "continued;" + code + " canceled;".
						public void onResult(Bundle value) { answer.append("result;"); }
						public void onRequestContinued() { answer.append("continued;"); }
						public void onError(int code, String message) { answer.append(code).append(' ').append(message).append(';'); }
					}));
		}
		// setup() takes the activity through create, start, resume and visible, so its first
		// dialog has already been requested.
		return Robolectric.buildActivity(SwitchUserDialogActivity.class, intent).setup().get();
	}

	private static AlertDialog dialog(FragmentActivity activity, String tag) {
		idle();
		// Null when no fragment has that tag; the tests assert this to show that a dialog was
		// never offered.
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void addAccountThenChangeAccountStartsTheWizardAtTheLoginPage() {
		SwitchUserDialogActivity activity = open("com.garridex.setupwizard.addaccount", true);
		// With a waiting caller, the request is reported as continued and then canceled at once,
		// before any button is pressed.
		assertEquals("continued;" + AccountManager.ERROR_CODE_CANCELED + " canceled;", answer.toString());

		// Negative on the first dialog keeps the activity open and leads on to the switch-user
		// dialog.
		click(dialog(activity, "multiple_accounts_dialog"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		click(dialog(activity, "switch_user_dialog"), AlertDialog.BUTTON_NEGATIVE);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(KoboSetupWizardActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("GOTO_LOGIN_PAGE_ACTION", started.getAction());
		// Only the NEW_TASK bit is checked, by masking, so other flags may also be set.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelOrSkipFinishesWithoutStartingAnything() {
		SwitchUserDialogActivity activity = open("com.garridex.setupwizard.addaccount", false);
		// JUnit builds a new test instance for each test, so answer starts empty; without a
		// response extra nothing is reported.
		assertEquals("", answer.toString());
		click(dialog(activity, "multiple_accounts_dialog"), AlertDialog.BUTTON_POSITIVE);
		assertNull(dialog(activity, "switch_user_dialog"));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A null action skips the first dialog and goes straight to the switch-user confirmation.
		activity = open(null, false);
		assertNull(dialog(activity, "multiple_accounts_dialog"));
		click(dialog(activity, "switch_user_dialog"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backOnEitherDialogFinishes() {
		SwitchUserDialogActivity activity = open("com.garridex.setupwizard.addaccount", false);
		dialog(activity, "multiple_accounts_dialog").onBackPressed();
		idle();
		assertTrue(activity.isFinishing());

		activity = open(null, false);
		dialog(activity, "switch_user_dialog").onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rotatingKeepsTheConfirmationOpen() {
		ActivityController<SwitchUserDialogActivity> switchUser =
				Robolectric.buildActivity(SwitchUserDialogActivity.class, new Intent()).setup();
		switchUser.recreate();
		idle();
		assertFalse(switchUser.get().isFinishing());
		assertTrue(dialog(switchUser.get(), "switch_user_dialog").isShowing());
	}

	@Test
	public void batteryWarningShowsItsMessage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DialogFactory.showBatteryWarningDialog(activity, activity.getSupportFragmentManager());
		idle();
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lowbattery");
		assertTrue(fragment.getDialog().isShowing());
		// Not cancelable, so neither back nor an outside tap dismisses it.
		assertFalse(fragment.isCancelable());
		ArrayList<View> shown = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the
		// string, ignoring case; exactly one view must show the low-battery message.
		fragment.getDialog().getWindow().getDecorView().findViewsWithText(shown,
				activity.getString(R.string.low_battery), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}
}
