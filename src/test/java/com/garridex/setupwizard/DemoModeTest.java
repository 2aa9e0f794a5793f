/*
 * Runs the setup wizard under Robolectric with the demo-mode global setting on and checks what it
 * does with files placed on shared storage: signed APKs, a zip of demo content and a version file.
 * Each test seeds storage through file, apk and zip, then starts the activity and presses next.
 * Results are judged by the broadcasts the shadow application recorded, by installer sessions, by
 * files on storage, and by secure settings and system properties. The before-hook gives the
 * wizard's own package the certificate of the keystore alias maker, so the tests expect
 * maker-signed APKs to install and stranger-signed ones not to.
 */
package com.garridex.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.TextView;

import com.garridex.setupwizard.utils.data.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jdk.security.jarsigner.JarSigner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DemoModeTest extends WizardCase {
	/**
	 * Password for both the PKCS12 keystore and each key in it; keys() passes it to load and apk()
	 * passes it to getKey.
	 */
	private static final char[] KEY_PASSWORD = "android".toCharArray();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Root of every seeded path, and the place the demo zip's entries are expected to land, as the
	 * epub check on Books/demo.epub shows.
	 */
	private final File sd = Environment.getExternalStorageDirectory();
	// taken before the app's installs, as the package manager makes it once, unguarded, on first use
	private final PackageInstaller packageInstaller = app.getPackageManager().getPackageInstaller();

	@Test
	public void cancelOnRetailPartnerDialogInstallsAndExtractsDemoDataAndCompletesSetup() throws Exception {
		demoMode();
		// Signed with the key the before-hook gave the wizard, so this is the one package the test
		// expects to be installed.
		apk("affiliates/Partner.apk", "maker");
		// written there by another app: not installed
		apk("affiliates/Other.apk", "stranger");
		// A single entry, so extraction should produce exactly Books/demo.epub under sd with this
		// text.
		zip(file("affiliates/demo.zip"), "Books/demo.epub", "demo book");
		start();
		// With demo data present, leaving the language page is expected to raise the
		// retail-partner dialog, whose text view must show the partner message.
		next();
		assertEquals(app.getString(R.string.retail_partner_message),
				((TextView) dialog().findViewById(R.id.demo_update_text)).getText().toString());

		// The negative button takes the install-extract-finish path; results are checked only once
		// the activity is finishing.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> activity.isFinishing());
		// One success, not two: the stranger-signed file produces no broadcast with an install
		// status at all.
		assertEquals(Arrays.asList(PackageInstaller.STATUS_SUCCESS), installs());
		assertEquals("demo book", new String(Files.readAllBytes(new File(sd, "Books/demo.epub").toPath()), "UTF-8"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_MOUNTED.equals(i.getAction())));
		assertEquals("America/New_York", Persistence.getInstance().getTimeZoneId());
		// Demo completion marks user setup complete, as a normal finish would.
		assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
		// demo mode keeps the demo data and asks for a data reset
		assertEquals("1", SystemProperties.get("persist.sys.data_reset_needed"));
		assertTrue(new File(sd, "affiliates/demo.zip").exists());
	}

	@Test
	public void checkNowGoesToWiFiAndWithoutDemoDataOrUpdateCheckNextGoesThereDirectly() throws Exception {
		demoMode();
		file("affiliates/demo/Partner.apk");
		start();
		next();
		// The positive button is the check-now path: the dialog closes, the pager moves to page 1,
		// and no installer session is opened, which is why packageInstaller was captured at
		// construction.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog().isShowing());
		assertEquals(1, page());
		assertTrue(packageInstaller.getAllSessions().isEmpty());

		// only the dumped version file: no demo data
		file("affiliates/demo/Partner.apk").delete();
		file("affiliates/version/version.txt");
		// Cleared so the assertNull calls below see only dialogs raised after this point.
		ShadowDialog.reset();
		// Rewinds the saved page so the next start opens on the language page again.
		Persistence.getInstance().setCurrentScreen(0);
		start();
		next();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, page());

		// demo data, but no update check due
		file("affiliates/demo.zip");
		// NONE means no update check is pending, which is enough to skip the dialog even though
		// demo.zip now exists.
		Persistence.getInstance().setUpdateStatus(Persistence.UpdateStatus.NONE);
		Persistence.getInstance().setCurrentScreen(0);
		start();
		next();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, page());
	}

	@Test
	public void demoModeSkipsSignIn() throws Exception {
		demoMode();
		Persistence.getInstance().setUpdateStatus(Persistence.UpdateStatus.NONE);
		// Saved screen 2 is the page before sign-in; in demo mode, next from there finishes
		// instead of going to page 3, so the page stays 2 and setup is marked complete.
		Persistence.getInstance().setCurrentScreen(2);
		start();
		next();
		assertTrue(activity.isFinishing());
		assertEquals(2, page());
		assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
	}

	@Test
	public void debugAppFileIsInstalledStartedAndDeletedWhileNextStaysOnLanguagePage() throws Exception {
		// A maker-signed file in the debug folder is handled without demo mode.
		File apk = apk("affiliates/debug/KoboDebug.apk", "maker");
		start();
		next();
		// The file's deletion marks the end of its handling, so the test polls on that rather than
		// waiting a fixed time.
		until(() -> !apk.exists());
		assertEquals(Arrays.asList(PackageInstaller.STATUS_SUCCESS), installs());
		// The debug file consumes this next, so the pager stays on the language page.
		assertEquals(0, page());
		assertEquals(new ComponentName("com.garridex.debug", "com.garridex.debug.MainActivity"),
				shadowOf(activity).getNextStartedActivity().getComponent());

		// another app's package is not installed and starts nothing, and the file goes all the same
		apk("affiliates/debug/KoboDebug.apk", "stranger");
		next();
		until(() -> !apk.exists());
		// installs() reads every broadcast since the test began, so this is still the first run's
		// single success; the stranger file added nothing.
		assertEquals(Arrays.asList(PackageInstaller.STATUS_SUCCESS), installs());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, page());

		// With no debug file left, next behaves normally and reaches page 1.
		next();
		assertEquals(1, page());
	}

	private void demoMode() {
		// Global flag the wizard reads for demo mode; 1 turns it on.
		Settings.Global.putInt(app.getContentResolver(), "kobo_demo_mode", 1);
	}

	private File file(String path) throws Exception {
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		// An existing file is left as it is, because createNewFile then returns false and writes
		// nothing.
		f.createNewFile();
		return f;
	}

	/**
	 * Every next() in this class pauses for one second of looper time after tapping, so two calls
	 * in a row never meet a still-disabled button.
	 */
	@Override
	protected void next() {
		super.next();
		// and lets the pager's scroll run, which re-enables the button
		idleFor(1000);
	}

	@Before
	public void wizardIsSignedWithTheMakersKey() throws Exception {
		// Runs before each test: the shadow package info of the app is given one signature, the
		// encoded maker certificate, against which the maker and stranger APKs are compared.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(keys().getCertificate("maker").getEncoded()) };
	}

	private static KeyStore keys() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		try (FileInputStream in = new FileInputStream("src/test/apk/keys.p12")) {
			keys.load(in, KEY_PASSWORD);
		}
		return keys;
	}

	/** The tiny APK that the build packs (target/debug.apk), signed with the signer's key in src/test/apk/keys.p12. */
	private File apk(String path, String signer) throws Exception {
		KeyStore keys = keys();
		// The signer is built from the alias's private key and its whole chain as an X.509 cert
		// path, so signing the same unsigned base APK with different aliases gives files that
		// differ only in signer.
		JarSigner jarSigner = new JarSigner.Builder((PrivateKey) keys.getKey(signer, KEY_PASSWORD), CertificateFactory
				.getInstance("X.509").generateCertPath(Arrays.asList(keys.getCertificateChain(signer)))).build();
		File apk = file(path);
		// file() creates the parents, and this stream then overwrites whatever is there, which is
		// how the debug test reuses one path twice.
		try (ZipFile unsigned = new ZipFile("target/debug.apk"); FileOutputStream out = new FileOutputStream(apk)) {
			jarSigner.sign(unsigned, out);
		}
		return apk;
	}

	private static File zip(File file, String entry, String content) throws Exception {
		// Writes a zip with one entry; the content is UTF-8 so the test reads it back with the
		// same charset.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content.getBytes("UTF-8"));
		}
		return file;
	}

	/** The installer's answers to the app, in order. */
	private List<Integer> installs() {
		List<Integer> statuses = new ArrayList<>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// Only broadcasts carrying EXTRA_STATUS count, and because hasExtra is checked first,
			// the default of -1 is never added.
			if (sent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
				statuses.add(sent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1));
			}
		}
		return statuses;
	}
}
