/*
 * Walks a directory tree on a fixed-size thread pool and reports each listed entry that is not a
 * directory to the inherited callback. start submits one task for the root. Each task lists its
 * directory, through the inherited file filter when one is set, submits a new task for each
 * subdirectory and reports the other entries. All tasks share one atomic counter, which goes up
 * when a task is built and down when its listing loop ends, so isEnd treats a zero count as
 * completion. stop cancels the pool and resets the counter.
 */
package com.rennevik.client.app.component;

import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 使用固定数量的线程池
 * 
 */
public class FixTheadPoolScanner extends AbsFileScanner {
	private static final String LOG_TAG = "FixTheadPoolScanner";

	// 线程池数量
	private int mCoreThreadCount = 4;
	private ExecutorService mTheadPool; // 固定数量的线程池
	private AtomicInteger mTaskCount = new AtomicInteger(0);

	public FixTheadPoolScanner(int core) {
		this.mCoreThreadCount = core;
	}

	/**
	 * 这个方法会立即返回
	 */
	@Override
	public void start(String startPath) {
		if (mTheadPool != null) {
			Log.w(LOG_TAG, "has start scan !");
		} else {
			// A fresh counter is needed before the root task is built, because the public
			// MatchCounter constructor captures whatever mTaskCount holds at that moment.
			mTaskCount = new AtomicInteger(0);
			mTheadPool = Executors.newFixedThreadPool(mCoreThreadCount);
			// 这个task就相当于一个类的扫描目录的方法
			MatchCounter counter = new MatchCounter(new File(startPath),
					mTheadPool);
			mTheadPool.submit(counter);
		}
	}

	@Override
	public void stop() {
		if (mTheadPool != null) {
			mTheadPool.shutdownNow();
		}
		mTaskCount.set(0);
		mTheadPool = null;
	}

	@Override
	public boolean isEnd() {
		// Before start, and after stop, the pool is null, so the scanner reads as ended.
		return (mTheadPool == null) || (mTaskCount.get() == 0);
	}

	class MatchCounter implements Runnable {
		private File m_Directory;
		private ExecutorService m_Pool;
		private AtomicInteger m_Count;

		public MatchCounter(File dir, ExecutorService pool) {
			this(dir, pool, mTaskCount);
		}

		private MatchCounter(File dir, ExecutorService pool, AtomicInteger count) {
			m_Directory = dir;
			m_Pool = pool;
			m_Count = count;
			// 每创建一个任务, 计数器就加1
			m_Count.incrementAndGet();
		}

		@Override
		public void run() {
			File[] files = null;
			if (mFileFilter != null) {
				files = m_Directory.listFiles(mFileFilter);
			} else {
				files = m_Directory.listFiles();
			}
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						// 当遇到一个子目录时，就再生成一个Task加入线程池
						MatchCounter counter = new MatchCounter(file, m_Pool, m_Count);
						m_Pool.submit(counter);
					} else {
						scan(file);
					}
				}
				// An unreadable directory (null listing) is also decremented in the else branch,
				// so it cannot hold isEnd false.
				m_Count.decrementAndGet();
			} else {
				Log.i(LOG_TAG, m_Directory.getPath() + " has not file");
				m_Count.decrementAndGet();
			}
		}

		public boolean scan(File file) {
			boolean ret = false;
			if (mCallback != null) {
				mCallback.onScanningOne(file.getPath());
			}
			ret = true;
			return ret;
		}
	}
}
