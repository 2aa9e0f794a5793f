/*
 * Decodes image files from local paths on one background thread and reports each result to the
 * handler carried by its ImageParcel. getImage answers straight from the memory cache when it can.
 * Otherwise the parcel joins a shared static queue, and the worker thread is either woken or
 * started anew. The worker drains the queue, stores each decoded bitmap in the cache, then waits
 * up to KEEP_ALIVE_LENGTH for more work and ends once the queue is empty. All of this state is
 * static and reached through the single INSTANCE.
 */
package com.garridex.cache.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.Process;

import com.garridex.cache.types.ImageParcel;

import java.util.LinkedList;

/**
 * An image loader that retrieves images from the local disk and puts them in the memory cache.
 * This class is NOT part of the public API of the KoboImageCache SDK. Consumers of this SDK should
 * use {@link KoboImageCache} instead.
 * 
 */
class ImageLoader {

	/**
	 * Sent as Message.arg1 so a handler can tell success (1) from failure (0); a failure carries a
	 * null obj.
	 */
	private static final int FAILURE = 0;

	private static final int SUCCESS = 1;

	private static final long KEEP_ALIVE_LENGTH = 3000; // in mSec

	public static ImageLoader INSTANCE = new ImageLoader();

	/**
	 * Created lazily by the first enqueue; additions and removals lock on the list itself.
	 */
	private static LinkedList<ImageParcel> queue;

	// Object used for the timed keep-alive wait of the loader thread;
	// notifying it wakes the thread early when new work is queued.
	private static Object keepAliveWaitObject = new Object();

	/**
	 * Replaced by a new thread whenever there is none yet or the previous one has finished; the
	 * thread sets it to null, under keepAliveWaitObject, when it decides to end.
	 */
	private static LoadFromDiskThread downloadThread;

	/**
	 * Private Constructor.
	 */
	private ImageLoader() {
	}

	/**
	 * Thread to decode the queued images from disk
	 * 
	 */
	private class LoadFromDiskThread extends Thread {

		private final KoboImageCache cache;

		public LoadFromDiskThread(KoboImageCache cache){
			this.cache = cache;
		}

		@Override
		public void run() {

			// prevent interference with UI
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			// The queue is checked again after each wait. If nothing arrived within the 3000 ms,
			// the thread ends, and the next enqueue starts a new one.
			while (!queue.isEmpty()) {

				processQueue();

				// wait a fixed amount of time for new images or quit thread
				synchronized (keepAliveWaitObject) {
					try {
						keepAliveWaitObject.wait(KEEP_ALIVE_LENGTH);
					} catch (InterruptedException e) {
						// Nothing to see here folks
					}
					// The thread decides to end, and clears downloadThread, under the lock enqueue
					// holds for its check, so a task added later always starts a new thread.
					if (queue.isEmpty()) {
						downloadThread = null;
						break;
					}
				}

			}

		}

		private void processQueue() {

			// process all images in queue until its empty
			while (!queue.isEmpty()) {
				ImageParcel task;
				synchronized (queue) {
					// poll returns null on an empty list instead of throwing, and the null check
					// below skips that case.
					task = queue.poll();
				}
				if ((task != null) && (task.getUri() != null)) {
					Bitmap bmp = null;

					try {
						// The URI's path is read as a file path. A missing or undecodable file
						// gives null, and an OutOfMemoryError also leaves null, so both are
						// reported as failures.
						bmp = BitmapFactory.decodeFile(task.getUri().getPath());
					} catch (OutOfMemoryError e) {
						// Tried to use a huge resource.
					}

					if (bmp != null) {

						// Put bitmap in memory cache
						cache.putImageInMemory(task.getUri(), bmp);

						sendMessage(task, bmp, true);

					} else {
						sendMessage(task, null, false);
					}

				}
			}

		}

	}

	private void sendMessage(ImageParcel task, Bitmap bmp,
			boolean successful) {
		// obtainMessage takes a message from the pool that is already targeted at this handler.
		Message msg = task.getHandler().obtainMessage();
		msg.arg1 = successful ? SUCCESS : FAILURE;
		msg.obj = bmp;
		task.getHandler().sendMessage(msg);
	}

	/**
	 * Sends the Bitmap to the parcel's handler if it is in the Memory
	 * Cache, otherwise queues the ImageParcel for loading from disk.
	 * 
	 * @param cache
	 * 
	 * @param task
	 *            The object containing the details of the image and philosophy
	 *            to find it.
	 */
	public void getImage(KoboImageCache cache, ImageParcel task) {
		// A memory hit is sent through the handler right away and never touches the queue or the
		// thread.
		Bitmap image = cache.getImageFromMemory(task.getUri());
		if (image != null) {

			this.sendMessage(task, image, true);
		} else {
			this.enqueue(task, cache);
		}
	}

	private void enqueue(ImageParcel task, KoboImageCache cache) {

		if (queue == null) {
			queue = new LinkedList<ImageParcel>();
		}

		synchronized (queue) {
			queue.add(task);
		}

		synchronized (keepAliveWaitObject) {
			if ((downloadThread != null) && downloadThread.isAlive()) {
				// A live thread may be in its keep-alive wait; notify ends that wait early so the new
				// task is handled without the full delay.
				wakeDownloadThread();
			} else {
				downloadThread = new LoadFromDiskThread(cache);
				downloadThread.start();
			}
		}

	}

	private void wakeDownloadThread() {
		synchronized (keepAliveWaitObject) {
			keepAliveWaitObject.notify();
		}

	}

}
