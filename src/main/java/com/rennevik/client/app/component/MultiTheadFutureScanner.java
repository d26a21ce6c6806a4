/*
 * Scans a directory tree recursively with Callable tasks whose futures carry a count for each
 * subtree. start launches a helper thread that submits the root task to a cached pool and blocks
 * on its result. Each task lists its directory and submits a child for each subdirectory. It
 * reports files of at least 100000 bytes to the callback, then waits on its children and adds
 * their counts. When the root finishes, the helper shuts the pool down and sets mIsEnd, while stop
 * cancels every task at once.
 */
package com.rennevik.client.app.component;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class MultiTheadFutureScanner extends AbsFileScanner {
	private static final String LOG_TAG = "MultiTheadFutureScanner";

	private volatile ExecutorService mTheadPool;
	/**
	 * Volatile because it is written by the helper thread and polled from other threads.
	 */
	private volatile boolean mIsEnd = true;

	@Override
	public void start(final String startPath) {
		if (mTheadPool != null) {
			Log.w(LOG_TAG, "has start scan !");
		} else {
			mIsEnd = false;
			// The scan runs on a new thread, so start returns at once.
			// A cached pool grows as needed; parents wait on children, so a bounded
			// pool could have every thread waiting.
			final ExecutorService pool = Executors.newCachedThreadPool();
			mTheadPool = pool;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MatchCounter counter = new MatchCounter(new File(
								startPath), pool);
						Future<Integer> result = pool.submit(counter);
						Log.i(LOG_TAG, "" + result.get() + " matching files.");
						mIsEnd = true;
					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					} finally {
						pool.shutdown();
						// The identity check keeps a run that finishes late from clearing a pool
						// created by a later start that followed stop.
						if (mTheadPool == pool) {
							mTheadPool = null;
						}
						mIsEnd = true;
					}
				}
			}).start();
		}
	}

	@Override
	public void stop() {
		if (mTheadPool != null) {
			mTheadPool.shutdownNow();
		}
		mIsEnd = true;
		mTheadPool = null;
	}

	@Override
	public boolean isEnd() {
		return mIsEnd;
	}

	class MatchCounter implements Callable<Integer> {

		private File m_Directory;
		private int count;
		private ExecutorService m_Pool;

		public MatchCounter(File dir, ExecutorService pool) {
			m_Directory = dir;
			m_Pool = pool;
		}

		@Override
		public Integer call() {
			count = 0;
			try {
				File[] files = null;
				if (mFileFilter != null) {
					files = m_Directory.listFiles(mFileFilter);
				} else {
					files = m_Directory.listFiles();
				}
				ArrayList<Future<Integer>> results = new ArrayList<Future<Integer>>();
				if (files != null) {
					for (File file : files) {
						if (file.isDirectory()) {
							MatchCounter counter = new MatchCounter(file,
									m_Pool);
							Future<Integer> result = m_Pool.submit(counter);
							results.add(result);
						} else {
							if (scan(file)) {
								count++;
							}
						}
					}
					for (Future<Integer> result : results) {
						try {
							// A child that failed is logged and adds nothing. An interrupt, for
							// example from shutdownNow, leaves this loop and returns the partial
							// count.
							count += result.get();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.i(LOG_TAG, m_Directory.getPath() + " has not file");
				}
			} catch (InterruptedException e) {
			}
			return count;
		}

		public boolean scan(File file) {
			boolean ret = false;
			// Files under 100000 bytes are skipped. For example, a file of 99999 bytes is neither
			// reported nor counted, while one of 100000 bytes is both.
			if (file.length() < 100000) {
				ret = false;
			} else {
				if (mCallback != null) {
					mCallback.onScanningOne(file.getPath());
				}
				ret = true;
			}
			return ret;
		}
	}
}
