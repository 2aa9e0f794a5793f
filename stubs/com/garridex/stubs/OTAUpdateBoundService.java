/*
 * Stands in for the system-update app's bound service, com.garridex.otaupdater/.OTAUpdateBoundService,
 * which the wizard binds through utils/ota/OTAServiceConnection and whose replies OTAIncomingHandler
 * reads. It speaks the same Messenger protocol: request 1 checks for an update, request 2 begins
 * the download; replies 1 (check), 2 (download begun), 4 (download status) and 5 (download
 * processed) carry a Bundle with the keys OTAIncomingHandler reads. It answers from its own state:
 * the installed version and the one it offers (newer or not), the offer's size, whether a
 * download is under way and how far it has gone, the affiliate configuration it hands out, and a
 * failure reason while one is set. A download advances one step per second on the service's own
 * Handler; when it is processed, the offered version becomes the installed one.
 */
package com.garridex.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemProperties;

import static com.garridex.setupwizard.utils.ota.OTAIncomingHandler.*;
import static com.garridex.setupwizard.utils.ota.OTAServiceConnection.MSG_REQUEST_BEGIN_DOWNLOAD;
import static com.garridex.setupwizard.utils.ota.OTAServiceConnection.MSG_REQUEST_CHECK_FOR_UPDATES;

public class OTAUpdateBoundService extends Service {
	public static final String PACKAGE = "com.garridex.otaupdater";
	public static final String CLASS = PACKAGE + ".OTAUpdateBoundService";

	private static final int STEP = 100;
	private static final long STEP_MILLIS = 1000;

	private String installedVersion = SystemProperties.get("ro.build.release.version_number", "1.0");
	private String offeredVersion;
	private long offeredBytes;
	private boolean required;
	private boolean appOnly;
	private int failReason;
	private final Bundle configuration = new Bundle();

	private Messenger downloadClient;
	private boolean withImage;
	private int progress = -1;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STEP) {
				step();
			} else if (failReason != 0) {
				reply(msg.replyTo, msg.what, error(failReason));
			} else if (msg.what == MSG_REQUEST_CHECK_FOR_UPDATES) {
				reply(msg.replyTo, MSG_RESPONSE_CHECK_FOR_UPDATES, check());
			} else if (msg.what == MSG_REQUEST_BEGIN_DOWNLOAD) {
				begin(msg.replyTo, (Bundle) msg.obj);
			}
		}
	};

	public OTAUpdateBoundService() {
		configuration.putString(RESPONSE_ATTR_AFFILIATE_NAME, "Example Books");
		configuration.putString(RESPONSE_ATTR_COUNTRY, "CA");
		// the store's own pages, on the host the sign-in client knows as the store's
		String store = "https://www." + SignInPage.clientConstant("KOBO_URL");
		configuration.putString("FirstTimeUXURL", store + "/ftux");
		configuration.putString("PasswordRetrievalURL", store + "/password");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Messenger(handler).getBinder();
	}

	/** Offers a version of the given size; required makes it a required update, appOnly one that needs no reboot. */
	public void offer(String version, long bytes, boolean required, boolean appOnly) {
		offeredVersion = version;
		offeredBytes = bytes;
		this.required = required;
		this.appOnly = appOnly;
	}

	/** While reason is not 0, every request is answered with that error. */
	public void failWith(int reason) {
		failReason = reason;
	}

	/** The affiliate configuration the check hands out (affiliateName, country, URLs). */
	public Bundle configuration() {
		return configuration;
	}

	private boolean hasNewer() {
		if (offeredVersion == null) {
			return false;
		}
		String[] a = offeredVersion.split("\\."), b = installedVersion.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private Bundle check() {
		Bundle reply = new Bundle(configuration);
		reply.putInt(RESPONSE_ATTR_STATUS, STATUS_SUCCESSFUL);
		reply.putInt(RESPONSE_ATTR_APPLICATION_SUPPORT_STATUS, hasNewer() ? (required ? APPLICATION_SUPPORT_STATUS_UPDATE_REQUIRED
				: APPLICATION_SUPPORT_STATUS_UPDATE_AVAILABLE) : APPLICATION_SUPPORT_STATUS_NO_UPDATE);
		if (hasNewer()) {
			reply.putString(RESPONSE_ATTR_VERSION, offeredVersion);
			reply.putLong(RESPONSE_ATTR_TOTAL_BYTES, offeredBytes);
		}
		return reply;
	}

	private void begin(Messenger client, Bundle request) {
		if (!hasNewer()) {
			reply(client, MSG_RESPONSE_BEGIN_DOWNLOAD, error(REASON_VALID_DOWNLOAD_NOT_FOUND));
		} else if (progress >= 0) {
			reply(client, MSG_RESPONSE_BEGIN_DOWNLOAD, error(REASON_DOWNLOAD_ALREADY_IN_PROGRESS));
		} else {
			downloadClient = client;
			withImage = !appOnly && request != null && request.getBoolean("includeImageDownload");
			progress = 0;
			Bundle reply = status(STATUS_DOWNLOADING);
			if (withImage) {
				reply.putLong(RESPONSE_ATTR_IMAGE_DOWNLOAD_ID, offeredVersion.hashCode());
			}
			reply(client, MSG_RESPONSE_BEGIN_DOWNLOAD, reply);
			handler.sendEmptyMessageDelayed(STEP, STEP_MILLIS);
		}
	}

	// Each step downloads a quarter; after 100% comes one more step that processes the download.
	private void step() {
		if (progress < 100) {
			progress += 25;
			reply(downloadClient, MSG_RESPONSE_GET_DOWNLOAD_STATUS, status(STATUS_DOWNLOADING));
			handler.sendEmptyMessageDelayed(STEP, STEP_MILLIS);
			return;
		}
		progress = -1;
		installedVersion = offeredVersion;
		Bundle reply = status(STATUS_SUCCESSFUL);
		reply.putBoolean(RESPONSE_ATTR_NO_REBOOT, appOnly);
		reply(downloadClient, MSG_RESPONSE_PROCESS_DOWNLOAD, reply);
	}

	private Bundle status(int status) {
		Bundle b = new Bundle();
		b.putInt(RESPONSE_ATTR_STATUS, status);
		b.putLong(RESPONSE_ATTR_TOTAL_BYTES, offeredBytes);
		b.putInt(RESPONSE_ATTR_PROGRESS, Math.max(progress, 0));
		return b;
	}

	private static Bundle error(int reason) {
		Bundle b = new Bundle();
		b.putInt(RESPONSE_ATTR_STATUS, STATUS_ERROR);
		b.putInt(RESPONSE_ATTR_REASON, reason);
		return b;
	}

	private static void reply(Messenger client, int what, Bundle body) {
		try {
			client.send(Message.obtain(null, what, body));
		} catch (RemoteException e) {
			// the client went away; nothing to tell
		}
	}
}
