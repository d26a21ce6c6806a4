/*
 * Groups the media files reported by a pluggable AbsFileScanner into image, audio and video maps
 * keyed by parent directory. startScan validates the root, starts the scanner and starts a watcher
 * thread. The watcher polls isEnd every 50 ms, then stops the scanner and reports onScanOver. Each
 * reported file arrives through mScannerCallback, possibly on several threads at once. There it is
 * counted, classified by FileTypeFilter and added to its directory's list, and onGotNewFolder
 * fires the first time a directory is seen. Results build up across scans until clearScanResult;
 * test shows the full wiring.
 */
package com.rennevik.client.app.component;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaScannerFgc {
	private static final String LOG_TAG = "MediaScannerFgc";

	// Debug
	public static AtomicInteger count = new AtomicInteger(0);
	/**
	 * These static timing fields are shared by every instance and are used only for the log line
	 * when a scan ends.
	 */
	public static long startTime = 0;
	public static long endTime = 0;

	// param
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerImage = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	/**
	 * Each map goes from a directory path to the full paths of its files. Concurrent types are
	 * used because the maps are written from scanner threads.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerAudio = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerVideo = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();

	private AbsFileScanner mScanner;
	private Callback mCallback;

	public static enum MediaType {
		IMAGE, AUDIO, VIDEO
	}

	public static interface Callback {
		public void onScanningOne(String path);

		public void onScanOver();

		public void onGotNewFolder(MediaType type, String folderPath);
	}

	public MediaScannerFgc(AbsFileScanner scanner) {
		mScanner = scanner;
		// The scanner's per-file reports are routed into this object for classification.
		mScanner.setCallback(mScannerCallback);
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void startScan(String rootPath) {
		Log.i(LOG_TAG, "startScan");
		// A null or empty root still fires onScanOver, so a listener waiting for the end is
		// released.
		if (rootPath == null || rootPath.length() == 0) {
			Log.w(LOG_TAG, "check your path !");
			if (mCallback != null) {
				mCallback.onScanOver();
			}
			return;
		}
		// While a scan is running, the request is dropped silently with no callback.
		if (!mScanner.isEnd()) {
			Log.w(LOG_TAG, "is scanning");
			return;
		}
		File file = new File(rootPath);
		if (!file.isDirectory()) {
			Log.w(LOG_TAG, "it is not a directory");
			if (mCallback != null) {
				mCallback.onScanOver();
			}
			return;
		}
		startTime = System.currentTimeMillis();

		// The file counter is static, so it is reset here for each scan.
		count.set(0);
		mScanner.start(rootPath);

		// 检查扫描结束标识
		new Thread(mRunnableCheckScanEnd).start();
	}

	public void stopScan() {
		mScanner.stop();
	}

	public void clearScanResult() {
		mContainerImage.clear();
		mContainerAudio.clear();
		mContainerVideo.clear();
	}

	public ConcurrentHashMap<String, CopyOnWriteArrayList<String>> getImageResult() {
		return mContainerImage;
	}

	public ConcurrentHashMap<String, CopyOnWriteArrayList<String>> getAudioResult() {
		return mContainerAudio;
	}

	public ConcurrentHashMap<String, CopyOnWriteArrayList<String>> getVideoResult() {
		return mContainerVideo;
	}

	private void collection3TypeMedia(String path) {
		if (FileTypeFilter.isPictureFile(path)) {
			String dirPath = getDirPathFromFilePath(path);
			// The first file of a directory creates its list and announces the folder. For
			// example, "/sdcard/DCIM/a.jpg" creates the key "/sdcard/DCIM".
			if (!mContainerImage.containsKey(dirPath)) {
				mContainerImage.put(dirPath, new CopyOnWriteArrayList<String>());
				if (mCallback != null) {
					mCallback.onGotNewFolder(MediaType.IMAGE, dirPath);
				}
			}
			// addIfAbsent keeps a path listed once even if it is reported twice.
			mContainerImage.get(dirPath).addIfAbsent(path);
		} else if (FileTypeFilter.isMusicFile(path)) {
			String dirPath = getDirPathFromFilePath(path);
			if (!mContainerAudio.containsKey(dirPath)) {
				mContainerAudio.put(dirPath, new CopyOnWriteArrayList<String>());
				if (mCallback != null) {
					mCallback.onGotNewFolder(MediaType.AUDIO, dirPath);
				}
			}
			mContainerAudio.get(dirPath).addIfAbsent(path);
		} else if (FileTypeFilter.isMovieFile(path)) {
			String dirPath = getDirPathFromFilePath(path);
			if (!mContainerVideo.containsKey(dirPath)) {
				mContainerVideo.put(dirPath, new CopyOnWriteArrayList<String>());
				if (mCallback != null) {
					mCallback.onGotNewFolder(MediaType.VIDEO, dirPath);
				}
			}
			mContainerVideo.get(dirPath).addIfAbsent(path);
		}
	}

	// 检查结束标识的线程
	private Runnable mRunnableCheckScanEnd = new Runnable() {
		@Override
		public void run() {
			do {
				try {
					// If the watcher is interrupted it returns without stopping the scanner or
					// calling onScanOver.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			} while (!mScanner.isEnd());

			// 调试信息
			endTime = System.currentTimeMillis();
			long temp = endTime - startTime;
			long temp_sec = temp / 1000;
			// For example, 2345 ms elapsed is logged as "2s 345ms".
			long temp_ms = temp % 1000;
			Log.i(LOG_TAG, "**** over **** total file : " + count.get()
					+ "  use:  " + temp_sec + "s " + temp_ms + "ms");

			// Stopping after the end matters because FixTheadPoolScanner keeps its pool after the
			// count reaches zero and refuses a new start until the pool is cleared.
			mScanner.stop();
			if (mCallback != null) {
				mCallback.onScanOver();
			}
		}
	};

	// 扫描器的方法调用此回调
	private AbsFileScanner.Callback mScannerCallback = new AbsFileScanner.Callback() {
		@Override
		// 必须是线程安全的，可能是在不同线程中被调用
		public void onScanningOne(String path) {
			count.incrementAndGet();
			collection3TypeMedia(path);
			if (mCallback != null) {
				mCallback.onScanningOne(path);
			}
		}
	};

	private String getDirPathFromFilePath(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return "";
		}
		String path = "";
		// For example, "/sdcard/Music/x.mp3" gives "/sdcard/Music", and a name with no slash gives
		// "".
		int last = filePath.lastIndexOf("/");
		if (last >= 0) {
			path = filePath.substring(0, last);
		}
		return path;
	}

	public static void test(final Context context) {
		StorageManagerFgc storageManager = new StorageManagerFgc(context);
		String startPath = storageManager.getExternalStoragePath();

		int core = PhoneConfiguration.instance(context).getCupCoreCount();
		Log.i(LOG_TAG, "core: " + core);
		AbsFileScanner scanner = new FixTheadPoolScanner(core);

		// Every directory passes the filter so the walk can go deeper, while plain files pass only
		// if they are picture, music or movie files.
		scanner.setFileFilter(new FileFilter() { // 自定义filefilter接口
					public boolean accept(File pathname) {
						boolean is = true;
						if (!pathname.isDirectory()) {
							String path = pathname.getPath();
							is = (FileTypeFilter.isPictureFile(path)
									|| FileTypeFilter.isMusicFile(path) || FileTypeFilter.isMovieFile(path));
						}
						return is;
					}
				});

		final MediaScannerFgc mediaScanner = new MediaScannerFgc(scanner);

		mediaScanner.startScan(startPath);
		mediaScanner.setCallback(new Callback() {
			@Override
			public void onScanningOne(String path) {
			}

			@Override
			public void onScanOver() {
				Log.i(LOG_TAG, "onScanOver");
				// image
				Log.i(LOG_TAG, "------------------image------------------");
				ConcurrentHashMap<String, CopyOnWriteArrayList<String>> map = mediaScanner
						.getImageResult();
				// Logs each directory key followed by its file paths, for each media type in turn.
				Set<String> keys = map.keySet();
				for (String bucketName : keys) {
					Log.i(LOG_TAG, "bucket name: (" + bucketName + ")");
					CopyOnWriteArrayList<String> listPath = map.get(bucketName);
					for (String path : listPath) {
						Log.i(LOG_TAG, path);
					}
				}

				// audio
				Log.i(LOG_TAG, "------------------audio------------------");
				map = mediaScanner.getAudioResult();
				keys = map.keySet();
				for (String bucketName : keys) {
					Log.i(LOG_TAG, "bucket name: (" + bucketName + ")");
					CopyOnWriteArrayList<String> listPath = map.get(bucketName);
					for (String path : listPath) {
						Log.i(LOG_TAG, path);
					}
				}

				// video
				Log.i(LOG_TAG, "------------------video------------------");
				map = mediaScanner.getVideoResult();
				keys = map.keySet();
				for (String bucketName : keys) {
					Log.i(LOG_TAG, "bucket name: (" + bucketName + ")");
					CopyOnWriteArrayList<String> listPath = map.get(bucketName);
					for (String path : listPath) {
						Log.i(LOG_TAG, path);
					}
				}
			}
			@Override
			public void onGotNewFolder(MediaType type, String folderPath) {

			}
		});
	}
}
