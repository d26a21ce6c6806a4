/*
 * Loads bitmaps by file path on one low-priority background thread. getBitmap appends a WorkItem
 * to mQueue and wakes the worker. The worker takes items in FIFO order, fetches each bitmap from
 * ImageBitmapMemCache and runs the item's callback on the worker thread. mQueue's monitor guards
 * both the queue and mDone. stop clears pending work and joins the worker, and a later getBitmap
 * starts a fresh thread.
 */
package com.rennevik.client.app;

import android.graphics.Bitmap;
import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.ArrayList;

public class AsynImageLoader {

	private static final String TAG = "AsynImageLoader_asynch";

	public static interface LoadedCallback {
		public void run(Bitmap bitmap, int index, Object dataOwner);
	}

	/**
	 * Static, so cache lookups and callbacks from every loader instance run one at a time.
	 */
	private static Object sBufferLock = new Object();

	private Thread mDecodeThread;
	/**
	 * Set under the mQueue lock in stop and read under it by the worker, so the worker sees the
	 * change after notifyAll.
	 */
	private boolean mDone;

	private static class WorkItem {
		String mImageFilePath;
		LoadedCallback mOnLoadedCallBack;
		/**
		 * Caller-chosen key that cancel matches against. It need not be unique.
		 */
		int mIndex;
		Object mDataOwner;

		WorkItem(String imageFilePath,
				LoadedCallback onLoadedRunnable, int index, Object dataOwner) {
			mImageFilePath = imageFilePath;
			mOnLoadedCallBack = onLoadedRunnable;
			mIndex = index;
			mDataOwner = dataOwner;
		}
	}

	private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();

	public AsynImageLoader() {
		this.start();
	}

	public boolean getBitmap(String imageFilePath, int index,
			LoadedCallback imageLoadedRunnable, Object dataOwner) {
		boolean bRet = false;

		do {
			if (StringUtils.IsEmpty(imageFilePath)
					|| (null == imageLoadedRunnable)) {
				break;
			}

			// Restarts the worker after stop has cleared mDecodeThread.
			if (mDecodeThread == null) {
				this.start();
			}

			synchronized (this.mQueue) {

				WorkItem w = new WorkItem(imageFilePath,
						imageLoadedRunnable, index, dataOwner);
				mQueue.add(w);
				// Wakes the worker if it is waiting on an empty queue.
				mQueue.notifyAll();
			}
			bRet = true;

		} while (false);
		return bRet;
	}

	/**
	 * Only items still queued can be cancelled. When several items share the index, only the
	 * earliest is removed.
	 */
	public boolean cancel(int index) {
		boolean bRet = false;
		synchronized (this.mQueue) {
			int findIndex = findItem(index);
			if(findIndex>=0)
			{
				mQueue.remove(findIndex);
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * The caller must hold the mQueue lock. Returns the queue position, or -1 if the index is
	 * absent.
	 */
	private int findItem(int index) {
		int nIndexRet = -1;
		for (int iIndex = 0; iIndex < this.mQueue.size(); iIndex++) {
			if (this.mQueue.get(iIndex).mIndex == index) {
				nIndexRet = iIndex;
				break;
			}
		}

		return nIndexRet;
	}

	public void clearQueue() {
		synchronized (mQueue) {
			mQueue.clear();
		}
	}

	private void start() {
		if (this.mDecodeThread == null) {
			this.mDone = false;
			Thread t = new Thread(new WorkerThread());
			t.setName("image-loader");
			t.setPriority(Thread.MIN_PRIORITY);
			this.mDecodeThread = t;
			t.start();
		}
	}

	/**
	 * join waits for the worker to finish its current callback. So stop must not be called from
	 * inside a LoadedCallback, where it would wait on its own thread.
	 */
	public void stop() {
		synchronized (this.mQueue) {
			this.mDone = true;
			this.mQueue.clear();
			this.mQueue.notifyAll();
		}
		if (this.mDecodeThread != null) {
			try {
				Thread t = this.mDecodeThread;
				t.join();
				this.mDecodeThread = null;
			} catch (InterruptedException ex) {
				// Don't care
			}
		}
	}

	private class WorkerThread implements Runnable {

		// call in worker thread
		public void run() {
			while (true) {
				WorkItem item = null;
				synchronized (mQueue) {
					if (mDone) {
						break;
					}
					if (mQueue.isEmpty()) {
						try {
							// After a wakeup or an interrupt the loop re-checks mDone and the
							// queue before taking anything.
							mQueue.wait();
						} catch (InterruptedException e) {
							Log.e(TAG, e.toString());
						}
						continue;
					} else {
						item = mQueue.remove(0);
					}
				}

				Bitmap bitmap = null;
				boolean cache_flag = false;
				// The cache lookup and the callback both run while sBufferLock is held, so a slow
				// callback delays every loader.
				synchronized (sBufferLock) {
					if (cache_flag == false) {
						bitmap = ImageBitmapMemCache.instance().getBitmap(
								item.mImageFilePath);
					}
					if (item.mOnLoadedCallBack != null) {
						item.mOnLoadedCallBack.run(bitmap, item.mIndex,
								item.mDataOwner);
					}
				}
			}
		}
	}
}
