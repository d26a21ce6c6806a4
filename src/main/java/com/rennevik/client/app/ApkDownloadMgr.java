package com.rennevik.client.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.rennevik.client.app.component.StorageManagerFgc;
import com.rennevik.client.data.GameApk;
import com.rennevik.http.Constants.EHttpResultState;
import com.rennevik.http.Constants.ERespBodyType;
import com.rennevik.http.HttpEngine;
import com.rennevik.http.HttpReqObserver;
import com.rennevik.http.HttpRequest;
import com.rennevik.http.HttpResponse;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks APK downloads by id, persists their state through GameApkMgr and reports to a single
 * listener. State codes used here: 0 idle or failed, 1 downloading, 2 stopped, 3 finished.
 */
public class ApkDownloadMgr {

	/**
	 * All three callbacks are invoked from the HttpReqObserver in downloadFile. onProgress is
	 * given a percentage from 0 to 100.
	 */
	public interface DownloadListener {
		public void onDownloadOver(int id);

		public void onProgress(int id, int progress);

		public void onDownFailed(int id);
	}

	private final static String LOG_TAG = "ApkDownloadMgr";

	private Context mContext;

	private GameApkMgr mGameApkMgr;
	private StorageManagerFgc mStorageManager;
	private HttpEngine mHttpEngine;

	/**
	 * Maps an apk id to the handle returned by mHttpEngine.requst. A second download of the same
	 * id overwrites the entry.
	 */
	private Map<Integer, Integer> mControllerMap = new HashMap<Integer, Integer>();

	private DownloadListener mDownloadListener;

	/**
	 * Makes init and uninit run their work once per cycle; a repeated call only logs a warning.
	 */
	private boolean mIsLive = false;

	public ApkDownloadMgr() {
		Log.i(LOG_TAG, "CustomerGameMgr");
	}

	public void setDownloadListener(DownloadListener listener) {
		this.mDownloadListener = listener;
	}

	public void init(Context context) {
		Log.i(LOG_TAG, "init");
		if (mIsLive == false) {
			mContext = context;
			mStorageManager = new StorageManagerFgc(mContext);

			mHttpEngine = new HttpEngine(mContext);

			mGameApkMgr = new GameApkMgr();
			mGameApkMgr.init();

			// Ids are collected first and removed after the loop, so the collection returned by
			// getApks is not changed while it is being iterated.
			List<Integer> listBeRemoved = new ArrayList<Integer>();
			for (GameApk apk : mGameApkMgr.getApks()) {
				File file = new File(apk.getSavePath());
				if (!file.exists()) {
					Log.i(LOG_TAG, apk.getSavePath() + " has been deleted, to remove record");
					listBeRemoved.add(apk.getId());
				}
			}
			
			for (Integer id : listBeRemoved) {
				mGameApkMgr.removeItem(id);
			}
			
			mIsLive = true;
		} else {
			Log.w(LOG_TAG, "Has been inited !");
		}
	}

	public void uninit() {
		Log.i(LOG_TAG, "uninit");
		if (mIsLive) {
			mHttpEngine.stopAllRequesing();

			boolean hasDownloading = false;
			for (GameApk game : mGameApkMgr.getApks()) {
				// 1: downloading, 2: stopped
				if (game.getDownloadState() == GameApk.STATE_DOWNLOADING) {
					Log.i(LOG_TAG, game.getId() + " is downloading");
					// A download cut off by uninit is saved as unfinished rather than downloading,
					// so the record does not claim an active transfer after the next init.
					game.setDownloadState(GameApk.STATE_DOWNLOAD_UNFINISHED);
					hasDownloading = true;
				}
			}

			// The records are written only when at least one state actually changed.
			if (hasDownloading) {
				mGameApkMgr.save();
			}

			mGameApkMgr.uninit();
			mIsLive = false;
		} else {
			Log.w(LOG_TAG, "Has been uninited !");
		}
	}

	// install apk file
	public boolean toInstallApk(String fileFullPath) {
		Log.i(LOG_TAG, "toInstallApk");
		boolean bRet = false;

		if (StringUtils.IsEmpty(fileFullPath)) {

			Log.w(LOG_TAG, "check your param ");
		} else {

			// The do/while(false) lets the missing-file case break straight to returning false.
			do {
				File installFile = new File(fileFullPath);
				if (false == installFile.exists()) {
					Log.e(LOG_TAG,
							"file is not exist : info.mNewVerFilePath");
					break;
				}
				Uri uri = Uri.fromFile(installFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// NEW_TASK is required because mContext may be a non-Activity context. mContext is
				// null until init has run.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				bRet = true;
			} while (false);
		}
		return bRet;
	}

	public int getDownloadState(int id) {
		GameApk apk = getDownloadItemById(id);
		// An unknown id is reported as STATE_NOT_DOWNLOAD instead of null.
		return apk == null ? GameApk.STATE_NOT_DOWNLOAD : apk.getDownloadState();
	}

	public String getFileSavePath(int id) {
		// Unlike getDownloadState, an unknown id here makes getDownloadItemById return null, which
		// throws NullPointerException.
		return getDownloadItemById(id).getSavePath();
	}

	/**
	 * Linear scan that returns the first record whose id matches.
	 */
	private GameApk getDownloadItemById(int id) {
		for (GameApk apk : mGameApkMgr.getApks()) {
			if (apk.getId() == id) {
				return apk;
			}
		}

		return null;
	}

	public void toDownloadFile(int id, final String fileName, String url) {
		Log.i(LOG_TAG, "toDownloadFile for id : " + id);

		boolean recorded = true;
		// External storage is preferred. Internal storage is used only when the external path is
		// null.
		String path = mStorageManager.getExternalStoragePath();
		if (path == null) {
			path = mStorageManager.getInternalStoragePath();
			Log.i(LOG_TAG, "use internal storage: " + path);
		} else {
			Log.i(LOG_TAG, "use external storag: " + path);
		}
		// This path is used only when a new record is created below. An existing record keeps the
		// save path it was created with.
		path += "/" + fileName;

		GameApk item = getDownloadItemById(id);
		if (item != null) {
			Log.i(LOG_TAG, "has in recorded");
			recorded = true;
		} else {
			Log.i(LOG_TAG, "has't in recorded");
			item = new GameApk(id, url, path);
			recorded = false;
		}

		// The state is reset before the request. downloadFile sets it to downloading once the
		// engine accepts the request.
		item.setDownloadState(GameApk.STATE_NOT_DOWNLOAD);

		// A new record is added and saved only if the request was accepted. On failure the item is
		// dropped, and an existing record keeps the reset state without being saved.
		if (downloadFile(item)) {
			if (!recorded) {
				mGameApkMgr.addItem(item);
			}
			mGameApkMgr.save();
		} else {
			Log.i(LOG_TAG, "downloadFile called failed");
		}
	}

	private boolean downloadFile(GameApk item) {
		Log.i(LOG_TAG, "downloadFile");
		boolean bRet = true;

		Log.i(LOG_TAG, item.toString());
		final GameApk downItem = item;
		HttpRequest req = new HttpRequest(item.getUrl(), ERespBodyType.EFileNormal,
				new HttpReqObserver() {

					@Override
					public void HttpReqDone(HttpRequest req, HttpResponse resp) {
						if (resp.getState() != EHttpResultState.EOK && resp.getState() != EHttpResultState.EDownloading) {
							Log.w(LOG_TAG, "req " + downItem.getId() + " failed  "
									+ resp.getState() + " " + resp.getRespCode());

							AndroidTools.printFunctionCallStack(LOG_TAG, 8);

							if (mDownloadListener != null) {
								mDownloadListener.onDownFailed(downItem.getId());
							}
							downItem.setDownloadState(GameApk.STATE_NOT_DOWNLOAD);
							mGameApkMgr.save();
						} else if (resp.getState() == EHttpResultState.EDownloading) {
							if (mDownloadListener != null) {
								// The 100L keeps the multiplication in long, so large files do not
								// overflow int. For example, 512000 of 2048000 bytes gives 25. An
								// unknown total of 0 reports 0.
								mDownloadListener.onProgress(downItem.getId(), resp.mContentTotalLen > 0
										? (int) (100L * resp.mContentGotLen / resp.mContentTotalLen) : 0);
							}
						} else {
							// 3: finished
							downItem.setDownloadState(GameApk.STATE_DOWNLOAD_OVER);
							mGameApkMgr.save();
							if (mDownloadListener != null) {
								mDownloadListener.onDownloadOver(downItem.getId());
							}
						}
					}

				});
		req.setFullPathFileName(item.getSavePath());
		req.setNeedNotifyProg(true);
		int c = mHttpEngine.requst(req);

		// A handle of -1 means the engine did not take the request, so no state is recorded.
		if (c == -1) {
			Log.w(LOG_TAG, "request failed , check your network, or filter HttpEngine log for more detail info.");
			bRet = false;
		} else {
			mControllerMap.put(downItem.getId(), c);
			downItem.setDownloadState(GameApk.STATE_DOWNLOADING);
			mGameApkMgr.save();
		}

		return bRet;
	}
}
