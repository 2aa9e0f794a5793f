/*
 * Stands in for the system's package installer behind a PackageInstaller session (Utils.installPackage,
 * reached by the language page's debug-app check and the retail-partner update). Robolectric's
 * session drops what is written and never answers a commit with a status, so the app's install
 * would wait out its timeout. This one stages the written file and, on commit, parses it as the
 * installer would: an APK is installed into the package manager and reported as STATUS_SUCCESS, any
 * other file as STATUS_FAILURE_INVALID, through the status receiver the app handed to commit.
 */
package com.garridex.stubs;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

@Implements(value = PackageInstaller.Session.class, isInAndroidSdk = false)
public class ShadowSystemPackageInstaller extends ShadowPackageInstaller.ShadowSession {

	private File staged;

	@Implementation
	@Override
	protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
		staged = File.createTempFile("install", ".apk");
		return new FileOutputStream(staged);
	}

	@Implementation
	@Override
	protected void commit(IntentSender statusReceiver) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = null;
		try {
			info = staged == null ? null : app.getPackageManager().getPackageArchiveInfo(staged.getPath(), 0);
		} catch (RuntimeException notParsed) {
			// the installer rejects what it can't parse
		}
		int status = PackageInstaller.STATUS_FAILURE_INVALID;
		String message = "INSTALL_PARSE_FAILED_NOT_APK";
		if (info != null) {
			shadowOf(app.getPackageManager()).installPackage(info);
			status = PackageInstaller.STATUS_SUCCESS;
			message = "INSTALL_SUCCEEDED";
		}
		if (staged != null) {
			staged.delete();
		}
		Intent result = new Intent()
				.putExtra(PackageInstaller.EXTRA_SESSION_ID, (int) ReflectionHelpers.getField(this, "sessionId"))
				.putExtra(PackageInstaller.EXTRA_STATUS, status)
				.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
		try {
			statusReceiver.sendIntent(app, 0, result, null, null);
		} catch (IntentSender.SendIntentException e) {
			throw new IllegalStateException(e);
		}
	}
}
