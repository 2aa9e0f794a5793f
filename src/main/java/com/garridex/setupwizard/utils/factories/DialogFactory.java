/*
 * Static builders for the setup wizard's dialogs. The create methods for the update and Wi-Fi
 * dialogs return the dialog unshown, so the caller must display it. The others show it at once
 * through the given FragmentManager under a fixed tag. Most set the dialog non-cancelable, so the
 * back key or an outside touch cannot close it, and only the dialog's own controls can end it.
 */
package com.garridex.setupwizard.utils.factories;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v4.app.FragmentManager;

import com.garridex.setupwizard.utils.datetime.listeners.DateTimeListener;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;
import com.garridex.setupwizard.views.dialog.BatteryWarningDialog;
import com.garridex.setupwizard.views.dialog.DateTimeDialog;
import com.garridex.setupwizard.views.dialog.DownloadViewDialog;
import com.garridex.setupwizard.views.dialog.MultipleAccountsDialog;
import com.garridex.setupwizard.views.dialog.NoWiFiDialog;
import com.garridex.setupwizard.views.dialog.RetailPartnerUpdateDialog;
import com.garridex.setupwizard.views.dialog.SwitchUserConfirmationDialog;
import com.garridex.setupwizard.views.dialog.TimeZoneDialog;
import com.garridex.setupwizard.views.dialog.WiFiAddDialog;
import com.garridex.setupwizard.views.dialog.WiFiSetupDialog;
import com.garridex.setupwizard.views.listeners.DownloadCompleteListener;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.setupwizard.views.listeners.WifiDialogDismissListener;

public class DialogFactory {
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DialogFactory() {
	}

	/**
	 * Returned unshown and non-cancelable; the caller shows it, and listener is handed straight to
	 * the dialog.
	 */
	public static DownloadViewDialog createUpdateDialog(final Context cx, final DownloadCompleteListener listener) {
		final DownloadViewDialog updateDialog = new DownloadViewDialog(cx, listener);
		updateDialog.setCancelable(false);
		return updateDialog;
	}

	/**
	 * Passes the scan result and both listeners straight to WiFiSetupDialog and returns it
	 * unshown.
	 */
	public static WiFiSetupDialog createWiFiConnectDialog(final Context cx, final FragmentManager fm,
			final ScanResult result, final WiFiConnectionListener listener, final WifiDialogDismissListener dismissListener) {
		final WiFiSetupDialog wifi = new WiFiSetupDialog(cx, result, listener, dismissListener);
		wifi.setCancelable(false);
		return wifi;
	}

	public static WiFiAddDialog createWiFiAddDialog(final Context cx,
			final FragmentManager fm, final WiFiConnectionListener listener) {
		final WiFiAddDialog wifi = new WiFiAddDialog(cx, listener);
		wifi.setCancelable(false);
		return wifi;
	}

	/**
	 * isDate is passed through unchanged. The dialog is shown at once and left cancelable, unlike
	 * most dialogs here, and its tag lets the FragmentManager find it later.
	 */
	public static void createDateTimeDialog(final Context cx, final FragmentManager fm,
			final boolean isDate, final DateTimeListener listener) {
		final DateTimeDialog dateTimeDialog = new DateTimeDialog(cx, isDate, listener);
		dateTimeDialog.show(fm, "date_time_dialog");
	}

	/**
	 * Shown at once and left cancelable, like the date and time dialog.
	 */
	public static void createTimeZoneDialog(final Context cx, final FragmentManager fm, final DateTimeListener listener) {
		final TimeZoneDialog dialog = new TimeZoneDialog(cx, listener);
		dialog.show(fm, "time_zone_dialog");
	}

	public static void showBatteryWarningDialog(final Context cx, final FragmentManager fm) {
		final BatteryWarningDialog lowb = new BatteryWarningDialog(cx);
		lowb.setCancelable(false);
		lowb.show(fm, "lowbattery");
	}

	/**
	 * Shown cancelable and built without the context or a listener.
	 */
	public static void showMultipleAccountsDialog(final Context cx, final FragmentManager fm) {
		final MultipleAccountsDialog dialog = new MultipleAccountsDialog();
		dialog.show(fm, "multiple_accounts_dialog");
	}

	/**
	 * Shown non-cancelable; listener is passed to the dialog unchanged.
	 */
	public static void showRetailPartnerUpdateDialog(final Context cx, final FragmentManager fm, final StepCompleteListener listener) {
		final RetailPartnerUpdateDialog rpu = new RetailPartnerUpdateDialog(cx, listener);
		rpu.setCancelable(false);
		rpu.show(fm, "retail_partner_update_dialog");
	}

	public static void showSwitchUserConfirmationDialog(final Context cx, final FragmentManager fm) {
		final SwitchUserConfirmationDialog dialog = new SwitchUserConfirmationDialog();
		dialog.show(fm, "switch_user_dialog");
	}
	
	/**
	 * Shown non-cancelable under the no_wifi_dialog tag, with listener passed to the dialog.
	 */
	public static void showNoWiFiDialog(final Context cx, final FragmentManager fm, final StepCompleteListener listener) {
		final NoWiFiDialog dialog = new NoWiFiDialog(cx, listener);
		dialog.setCancelable(false);
		dialog.show(fm, "no_wifi_dialog");
	}
}
