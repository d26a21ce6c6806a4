/*
 * Unpacks the DLNA native library from a supplied stream into a folder on a background AsyncTask,
 * then builds the UPnP stack and its control point from that library path and activates the
 * InformationCenter with them. unsyncInit starts the work and marks it in progress, and
 * onPostExecute clears that mark when it finishes. A marker file in the folder records an earlier
 * successful unpack, so later runs skip the unzip. uninit stops DLNA and nulls the client, and
 * onPostExecute checks for that before starting anything.
 */
package com.rennevik.client.app;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.rennevik.client.app.component.Zip;
import com.rennevik.share.dlna.InformationCenter;
import com.rennevik.share.dlna.UPnP;
import com.rennevik.share.dlna.UpnpCtrl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DlnaInitManager {

	private final String LOG_TAG = DlnaInitManager.class.getSimpleName();
	
	private final String DLNA_LIB_NAME = "libupnp_jni.so";
	private final String DLNA_UNCOMPRESS_OK_MARK_FILE = ".dlna_lib_ok";
	
	private Looper mLooper;
	private InformationCenter mDlnaClient;
	private Zip mZip;
	private InputStream mLibInputStream;
	private String mDestUncompressFolder;
	private String mLibFullFilePath;
	
	/**
	 * Set true once unsyncInit has launched the task and reset in onPostExecute on every path, so
	 * isIniting reports whether unpacking and startup are still pending.
	 */
	private boolean mIsIniting = false;
	private boolean mIsAbortInit = false;
	
	public DlnaInitManager() {
		Log.i(LOG_TAG, "DlnaInitManager");
		
		mZip = new Zip();
		mDlnaClient = new InformationCenter();
	}
	
	public void unsyncInit(Looper looper, InputStream libIs, String destUncompressFolder) {
		Log.i(LOG_TAG, "unsyncInit");
		
		mLooper = looper;
		mLibInputStream = libIs;
		mDestUncompressFolder = destUncompressFolder;
		mLibFullFilePath = destUncompressFolder + "/" + DLNA_LIB_NAME;
		Log.i(LOG_TAG, "lib full file path: " + mLibFullFilePath);
		new InitAsyncTask().execute();
		mIsIniting = true;
	}
	
	public void uninit() {
		if (mDlnaClient != null) {
			mDlnaClient.stopDLNA();
			mDlnaClient = null;
		}
	}
	
	public boolean isIniting() {
		return mIsIniting;
	}
	
	/**
	 * Forwards the stop request to the Zip unpacker that doInBackground is using.
	 */
	public void abortInit() {
		mZip.abort();
	}
	
	public InformationCenter getDlnaClient() {
		return mDlnaClient;
	}
	
	private class InitAsyncTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean rtn = true;
			
			// The marker is only created after a successful unzip, so its presence means the
			// library is already in place.
			File file = new File(mDestUncompressFolder + "/" + DLNA_UNCOMPRESS_OK_MARK_FILE);
			// 判断lib文件是否之前已经解压过。
			if (file.exists()) {
				Log.i(LOG_TAG, "lib file has uncompressed");
			} else {
				File folder = new File(mDestUncompressFolder);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				// 解压lib。
				try {
					rtn = mZip.UnZipInputStream(mLibInputStream, mDestUncompressFolder);
				} catch (Exception e) {
					e.printStackTrace();
					rtn = false;
				}
				
				if (rtn) {
					// 创建一个标记文件，用于标记lib解压缩是否成功。
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// No marker is written on failure, so the next unsyncInit tries the unzip
					// again.
					folder.delete();
				}
			}
			return rtn;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			// uninit may have run while the library was unpacking, leaving the client null; in
			// that case nothing is started.
			if (mDlnaClient == null) {
				Log.w(LOG_TAG, "mDlnaClient == null");
				mIsIniting = false;
				return;
			}
			
			if (result) {
				// The handler is bound to the Looper passed to unsyncInit, so DLNA updates are
				// handled on that Looper's thread.
				InformationCenter.UpdateMessageHandler handler = mDlnaClient.new UpdateMessageHandler(mLooper);
				// 初始化upnp和它的控制点。
				UPnP upnp = new UPnP(mLibFullFilePath);
				UpnpCtrl upnpController = new UpnpCtrl(handler, mLibFullFilePath);
				upnp.addCtrlPoint(upnpController);
				upnp.start();
				mDlnaClient.active(handler, upnp, upnpController);
			} else {
				Log.w(LOG_TAG, "lib uncompress occur an error");
			}
			mIsIniting = false;
	    }
	}
}
