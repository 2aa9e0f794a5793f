/*
 * Puts the stand-ins in place under Robolectric, Android's stand-in here: the shadows named in
 * @Config stand in for devices and system parts, and putInPlace() installs the outside programs
 * the wizard talks to. The start and the tests extend it, so both run the app with the same ones.
 */
package com.garridex.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.setupwizard.views.DownloadUpdateView;
import com.garridex.setupwizard.views.SignInView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {SignInPage.class, ShadowSystemActivityManager.class, ShadowSystemPackageInstaller.class, ShadowSystemPackageInstaller.Session.class, ShadowSystemPackageManager.class, NetworkTimeServer.class, ShadowSystemAlarmManager.class, WifiRadio.class, ShadowSystemUserManager.class})
public abstract class StandIns {

	/** The host's time zone, the default one a fresh process starts in. */
	protected static final TimeZone HOST_ZONE = TimeZone.getDefault();

	/** The system-update app's bound service; a test may set what it offers. */
	protected OTAUpdateBoundService otaUpdater;

	@Before
	public void putInPlace() throws IOException {
		// the host's part: each test starts as a fresh process would. A device starts the app in a
		// new process; Robolectric keeps a class's statics from one test to the next, so the app's
		// own are put back as a new process has them, and so is the default time zone.
		ReflectionHelpers.setStaticField(Persistence.class, "_instance", null);
		ReflectionHelpers.setStaticField(ConfigurationProvider.class, "instance", null);
		DownloadUpdateView.isDialogOpen = false;
		DownloadUpdateView.isDownloadUpdateDone = false;
		DownloadUpdateView.didDownloadBegin = false;
		SignInView.alreadySigned = false;
		SignInView.accountSetup = false;
		TimeZone.setDefault(HOST_ZONE);
		// the WiFi radio, disconnected, with a few access points in range
		WifiRadio.putInPlace();
		// the internet beyond the access point, and the network time server, out of reach as on
		// these offline machines
		Internet.putInPlace();
		NetworkTimeServer.unreachable();
		// the device's screen reader, which the language page's two-finger hold enables
		ScreenReader.install(RuntimeEnvironment.getApplication());
		// the system-update app: installed, and its bound service answers bindService
		otaUpdater = Robolectric.buildService(OTAUpdateBoundService.class).create().get();
		ComponentName ota = new ComponentName(OTAUpdateBoundService.PACKAGE, OTAUpdateBoundService.CLASS);
		PackageInfo otaPackage = new PackageInfo();
		otaPackage.packageName = ota.getPackageName();
		ServiceInfo otaService = new ServiceInfo();
		otaService.packageName = ota.getPackageName();
		otaService.name = ota.getClassName();
		otaPackage.services = new ServiceInfo[] {otaService};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(otaPackage);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setComponent(ota), ota, otaUpdater.onBind(null));
		// the store's sign-in page (a shadow of WebView) with no accounts yet, and the reading app
		SignInPage.resetService();
		ReadingApp.putInPlace(RuntimeEnvironment.getApplication());
	}
}
