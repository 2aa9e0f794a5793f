/*
 * Stands in for the device's screen reader: an accessibility service with spoken feedback,
 * installed on the device, that LanguageChooser's two-finger hold enables (it lists the installed
 * accessibility services through AccessibilityManager and writes the spoken ones into
 * Settings.Secure). Robolectric's AccessibilityManager lists none, so this installs its package and
 * lists its service there.
 */
package com.garridex.stubs;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class ScreenReader {

	public static final String PACKAGE = "com.garridex.screenreader";
	public static final String SERVICE = PACKAGE + ".ScreenReaderService";

	static void install(Context context) {
		ServiceInfo service = new ServiceInfo();
		service.packageName = PACKAGE;
		service.name = SERVICE;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = PACKAGE;
		pkg.services = new ServiceInfo[] {service};
		shadowOf(context.getPackageManager()).installPackage(pkg);

		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = service;
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
		ReflectionHelpers.setField(info, "mResolveInfo", resolve);
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		shadowOf(am).setInstalledAccessibilityServiceList(Collections.singletonList(info));
	}
}
