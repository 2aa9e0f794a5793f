/*
 * Turns three broadcast actions into calls on registered DownloadStatusListener objects, kept in a
 * map from key to listener set, where a key is a volume ID or one of two reserved keys.
 * getInstance returns the shared instance, and init must be called with a Context before any
 * broadcast is delivered. Each report builds a fresh list from the all-books set, then the batch
 * set when asked for, then the volume's set, and calls the listeners outside the lock, so
 * listeners may add or remove themselves during a callback. A listener registered under several of
 * these keys is in the list once per key.
 */
package com.garridex.readerlibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garridex.readerlibrary.content.DownloadProgress;
import com.garridex.readerlibrary.content.DownloadStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadListenerManager {

	private static DownloadListenerManager instance;
	/**
	 * Makes init register the receiver at most once per instance, however often it is called.
	 */
	private boolean mIsInitialized;

	/**
	 * These reserved keys share the map with volume IDs.
	 */
	private static final String ALL_BOOKS = "ALL_BOOKS";
	private static final String BATCH_CHANGES = "BATCH_CHANGES";


	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String status = intent.getStringExtra("BOOK_DOWNLOAD_STATUS_INTENT_PARAM");
			// Read for every action, though only the two download actions pass it on.
			DownloadStatus resultStatus = DownloadStatus.safeValueOf(status);

			if (action.equals("com.kobobooks.android.DownloadStatusChanged")) {
				// get single book and distribute
				String contentId = intent.getStringExtra("ContentID");
				DownloadProgress resultProgress = null;
				// Progress is built only when the extra is present, so listeners may get a null
				// progress.
				if (intent.hasExtra("BOOK_DOWNLOAD_PROGRESS_INTENT_PARAM")) {
					long progress = intent.getLongExtra("BOOK_DOWNLOAD_PROGRESS_INTENT_PARAM", 0L);
					resultProgress = DownloadProgress.fromLong(progress);
				}
				reportDownloadChange(contentId, resultStatus, resultProgress);
			} else if (action.equals("com.kobobooks.android.ListDownloadStatusChanged")) {
				// distribute to batch listeners and single book listeners
				ArrayList<String> contentIds = intent.getStringArrayListExtra("ContentID");
				// A list broadcast carries many IDs under the same extra name that holds one ID in
				// the single-book action.
				reportDownloadChange(contentIds, resultStatus);
			} else if (action.equals("com.kobobooks.android.BookOpenableChanged")) {
				String contentId = intent.getStringExtra("ContentID");
				boolean isOpenable = intent.getBooleanExtra("BOOK_OPENABLE_INTENT_PARAM", false);
				reportOpenableChange(contentId, isOpenable);
			}
		}
	};

	/**
	 * Stores download state listeners, keyed by volume ID, ALL_BOOKS or BATCH_CHANGES.
	 */
	private HashMap<String, Set<DownloadStatusListener>> mNotificationListeners = new HashMap<String, Set<DownloadStatusListener>>();

	public static synchronized DownloadListenerManager getInstance() {
		if (null == instance) {
			instance = new DownloadListenerManager();			
		}
		return instance;
	}

	/**
	 * Returns this, so a caller can write getInstance().init(context).
	 */
	public DownloadListenerManager init(Context context) {
		if (!mIsInitialized) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kobobooks.android.DownloadStatusChanged");
			filter.addAction("com.kobobooks.android.ListDownloadStatusChanged");
			filter.addAction("com.kobobooks.android.BookOpenableChanged");
			context.registerReceiver(mReceiver, filter);
			mIsInitialized = true;
		}
		return this;
	}

	public void reportDownloadChange(Collection<String> volumeIDs, DownloadStatus status) {
		// Batch listeners get exactly one call per list with null ID and progress; each ID is then
		// reported without them. With three IDs, a batch listener is called once and an all-books
		// listener three times.
		ArrayList<DownloadStatusListener> batchListeners = getDownloadStatusListeners(BATCH_CHANGES);
		for (DownloadStatusListener listener : batchListeners) {
			listener.onStatusChanged(null, status, null);
		}
		for (String volumeID : volumeIDs) {
			reportDownloadChange(volumeID, status, null, false);
		}
	}

	public void reportDownloadChange(String volumeID, DownloadStatus status, DownloadProgress progress) {
		reportDownloadChange(volumeID, status, progress, true);
	}

	public void reportOpenableChange(String volumeID, boolean isOpenable) {
		// Openable changes go to all-books, batch and per-volume listeners alike.
		List<DownloadStatusListener> listeners = getDownloadStatusListeners(volumeID, true);
		for (DownloadStatusListener listener : listeners) {
			listener.onOpenableChanged(volumeID, isOpenable);
		}
	}

	private void reportDownloadChange(String volumeID, DownloadStatus status, DownloadProgress progress, boolean includeBatchListeners) {
		List<DownloadStatusListener> listeners = getDownloadStatusListeners(volumeID, includeBatchListeners);
		for (DownloadStatusListener listener : listeners) {
			listener.onStatusChanged(volumeID, status, progress);
		}
	}

	/**
	 * @param volumeID To get single book listeners
	 * @param includeBatchListeners To include any batch receivers in the returned list
	 * @return the all-books listeners, then the batch listeners if requested, then the
	 *  single book listeners
	 */
	private List<DownloadStatusListener> getDownloadStatusListeners(String volumeID, boolean includeBatchListeners) {
		synchronized (mNotificationListeners) {
			// This returns a new ArrayList, so addAll below never changes a stored set. The inner
			// methods lock the same monitor again, which Java allows on one thread.
			List<DownloadStatusListener> listeners = getDownloadStatusListeners(ALL_BOOKS);
			if (includeBatchListeners) {
				listeners.addAll(getDownloadStatusListeners(BATCH_CHANGES));
			}
			listeners.addAll(getDownloadStatusListeners(volumeID));
			return listeners;
		}
	}

	/**
	 * Registers a listener for download changes of all books
	 */
	public void addDownloadStatusListener(DownloadStatusListener l) {
		synchronized (mNotificationListeners) {
			addDownloadStatusListener(l, ALL_BOOKS);
		}
	}

	public void addBatchDownloadStatusListener(DownloadStatusListener l) {
		synchronized (mNotificationListeners) {
			addDownloadStatusListener(l, BATCH_CHANGES);
		}
	}

	public void addDownloadStatusListener(DownloadStatusListener l, String volumeId) {
		synchronized (mNotificationListeners) {
			// Sets are created on first use. Being a HashSet, adding the same listener twice under
			// one key keeps one entry.
			Set<DownloadStatusListener> listeners = mNotificationListeners.get(volumeId);
			if (null == listeners) {
				listeners = new HashSet<DownloadStatusListener>();
				mNotificationListeners.put(volumeId, listeners);
			}
			listeners.add(l);			
		}
	}

	public void removeDownloadStatusListener(DownloadStatusListener l) {
		synchronized (mNotificationListeners) {
			// Removes the listener under every key; sets left empty stay in the map.
			for (Set<DownloadStatusListener> listeners : mNotificationListeners.values()) {
				listeners.remove(l);
			}
		}
	}

	public void removeDownloadStatusListener(DownloadStatusListener l, String volumeId) {
		synchronized (mNotificationListeners) {
			Set<DownloadStatusListener> listeners = mNotificationListeners.get(volumeId);
			if (listeners != null) {
				listeners.remove(l);
			}
		}
	}

	/**
	 * Return a list copy since the listener might also be removing/adding itself in it's own notification.
	 * This protects against concurrentModificationExceptions.
	 */
	public ArrayList<DownloadStatusListener> getDownloadStatusListeners(String volumeId) {
		// An unknown key yields an empty list, never null.
		ArrayList<DownloadStatusListener> listeners = new ArrayList<DownloadStatusListener>();
		synchronized (mNotificationListeners) {
			if (mNotificationListeners.containsKey(volumeId)) {
				listeners = new ArrayList<DownloadStatusListener>(mNotificationListeners.get(volumeId));
			}
		}
		return listeners;
	}

}
