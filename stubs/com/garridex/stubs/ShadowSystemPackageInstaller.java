/*
 * Stands in for the system installer's answer to a committed PackageInstaller session
 * (Utils.installPackage, reached by the language page's debug-app check and the retail-partner
 * update), on top of Robolectric's ShadowPackageInstaller. Robolectric's Session.commit calls
 * setSessionSucceeds at once, which sends the app's status receiver its PendingIntent with no
 * fill-in, so no EXTRA_STATUS (the app reads STATUS_FAILURE); and setSessionFails tells only
 * SessionCallbacks, never the status receiver, so the app's synchronous wait would run to its
 * timeout. Here commit marks the session committed (SessionInfo.isCommitted, as the system shows
 * it) and leaves the outcome to the installer: setSessionSucceeds or setSessionFails sends the
 * status receiver EXTRA_SESSION_ID, EXTRA_STATUS and EXTRA_STATUS_MESSAGE, as the system's
 * installer does, and the finished session is gone from the installer's list.
 */
package com.garridex.stubs;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(PackageInstaller.class)
public class ShadowSystemPackageInstaller extends ShadowPackageInstaller {

	@Override
	public void setSessionSucceeds(int sessionId) {
		answer(sessionId, PackageInstaller.STATUS_SUCCESS, "INSTALL_SUCCEEDED");
	}

	@Override
	public void setSessionFails(int sessionId) {
		answer(sessionId, PackageInstaller.STATUS_FAILURE, "INSTALL_FAILED_INTERNAL_ERROR");
	}

	private void answer(int sessionId, int status, String message) {
		Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(this, "sessions");
		Map<Integer, PackageInstaller.SessionInfo> infos = ReflectionHelpers.getField(this, "sessionInfos");
		PackageInstaller.SessionInfo info = infos.remove(sessionId);
		PackageInstaller.Session session = sessions.remove(sessionId);
		if (info == null || !info.isCommitted()) {
			throw new IllegalStateException("session " + sessionId + " is not committed");
		}
		IntentSender receiver = ((Session) Shadow.extract(session)).statusReceiver;
		Intent result = new Intent()
				.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
				.putExtra(PackageInstaller.EXTRA_STATUS, status)
				.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
		try {
			receiver.sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null);
		} catch (IntentSender.SendIntentException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A session whose commit waits for the installer's answer. */
	@Implements(value = PackageInstaller.Session.class, isInAndroidSdk = false)
	public static class Session extends ShadowPackageInstaller.ShadowSession {

		private IntentSender statusReceiver;

		@Implementation
		@Override
		protected void commit(IntentSender statusReceiver) {
			this.statusReceiver = statusReceiver;
			ShadowSystemPackageInstaller installer = ReflectionHelpers.getField(this, "shadowPackageInstaller");
			installer.getSessionInfo((int) ReflectionHelpers.getField(this, "sessionId")).isCommitted = true;
		}
	}
}
