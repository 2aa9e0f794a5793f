/*
 * Stands in for the system installer and its answer to a committed PackageInstaller session
 * (Utils.installPackage, reached by the language page's debug-app check and the retail-partner
 * update), on top of Robolectric's ShadowPackageInstaller. Robolectric's session drops the bytes
 * written to it, and its commit calls setSessionSucceeds at once, which sends the app's status
 * receiver its PendingIntent with no fill-in, so no EXTRA_STATUS (the app reads STATUS_FAILURE).
 * Here the session keeps what the app writes, and commit marks it committed (SessionInfo.isCommitted,
 * as the system shows it) and has the installer decide from those bytes, as the system's does: a
 * well-formed APK (a zip archive holding an AndroidManifest.xml entry) installs, anything else is
 * refused as INSTALL_FAILED_INVALID_APK. The answer comes a main-loop turn later and sends the
 * status receiver EXTRA_SESSION_ID, EXTRA_STATUS and EXTRA_STATUS_MESSAGE, as the system's
 * installer does, and the finished session is gone from the installer's list.
 */
package com.garridex.stubs;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Implements(PackageInstaller.class)
public class ShadowSystemPackageInstaller extends ShadowPackageInstaller {

	private void answer(int sessionId, IntentSender receiver, boolean installs) {
		Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(this, "sessions");
		Map<Integer, PackageInstaller.SessionInfo> infos = ReflectionHelpers.getField(this, "sessionInfos");
		infos.remove(sessionId);
		sessions.remove(sessionId);
		Intent result = new Intent()
				.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
				.putExtra(PackageInstaller.EXTRA_STATUS, installs ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE)
				.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, installs ? "INSTALL_SUCCEEDED" : "INSTALL_FAILED_INVALID_APK");
		try {
			receiver.sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null);
		} catch (IntentSender.SendIntentException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A well-formed APK: a zip archive that holds an AndroidManifest.xml entry. */
	private static boolean isApk(byte[] bytes) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				if (entry.getName().equals("AndroidManifest.xml")) {
					return true;
				}
			}
		} catch (IOException e) {
			// not a zip archive
		}
		return false;
	}

	/** A session that keeps what is written to it, and whose commit the installer answers. */
	@Implements(value = PackageInstaller.Session.class, isInAndroidSdk = false)
	public static class Session extends ShadowPackageInstaller.ShadowSession {

		private final List<ByteArrayOutputStream> written = new ArrayList<>();

		@Implementation
		@Override
		protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			written.add(out);
			return out;
		}

		@Implementation
		@Override
		protected void commit(final IntentSender statusReceiver) {
			final ShadowSystemPackageInstaller installer = ReflectionHelpers.getField(this, "shadowPackageInstaller");
			final int sessionId = ReflectionHelpers.getField(this, "sessionId");
			installer.getSessionInfo(sessionId).isCommitted = true;
			final boolean installs = !written.isEmpty() && written.stream().allMatch(file -> isApk(file.toByteArray()));
			new Handler(Looper.getMainLooper()).post(() -> installer.answer(sessionId, statusReceiver, installs));
		}
	}
}
