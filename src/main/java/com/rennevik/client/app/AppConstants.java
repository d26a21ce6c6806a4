/*
 * Holds intent parameter keys and builds app directories under "targetv" on external storage. The
 * base paths are fixed when the class loads. getAppVideoImgDir creates a subfolder named by the
 * current time on its first successful call and caches it in videoImage_dir_cur. Every later call
 * returns that same folder until cleanTempDir clears the cache, after which the next call creates
 * a new subfolder.
 */
package com.rennevik.client.app;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.rennevik.tools.AndroidTools;

import java.io.File;

public final class AppConstants {
	private static final String LOG_TAG = "AppConstants";

	public final static String INTENT_PARAM_CHANNEL_NAME = "channelName";
	public static final String INTENT_PARAM_VIDEO_ID = "videoid";
	public final static String INTENT_PARAM_CHANNEL_NAVIG_ENTER_FLAG = "navigate_enter_flag";

	private static final String APP_BASE_DIR = "targetv";

	/**
	 * Resolved once at class load. Later changes to the external storage location are not picked
	 * up.
	 */
	private static final String app_dir = Environment
			.getExternalStorageDirectory().toString() + "/" + APP_BASE_DIR;

	private static final String banner_dir = app_dir + "/" + "banner";
	private static final String videoImage_dir = app_dir + "/" + "image";
	private static String videoImage_dir_cur = null;

	private AppConstants() {
	}

	public final static String getAppExtStorageDir() {
		return app_dir;
	}

	public final static void cleanTempDir() {
		AppConstants.videoImage_dir_cur = null;
	}

	/**
	 * Returns null when the banner directory cannot be created or is still not a directory
	 * afterwards.
	 */
	private static String getAppBannerImgDir() {
		String appBannerImgDir = null;

		do {
			File bannerDir = new File(banner_dir);
			if (bannerDir.exists() == false) {
				if (bannerDir.mkdirs() == false) {
					Log.w(LOG_TAG,
							"fail to mkdirs for " + bannerDir.getName());
					break;
				}
			} else if (bannerDir.isFile()) {
				// A plain file with the directory's name is replaced by a directory. The results
				// of delete and mkdirs go unchecked here, so the isDirectory test below decides
				// the outcome.
				bannerDir.delete();
				bannerDir.mkdirs();
			}
			if (bannerDir.isDirectory() == false) {
				Log.w(LOG_TAG, "fail to check if is dir for "
						+ bannerDir.getName());
				break;
			}

			appBannerImgDir = AppConstants.banner_dir;
		} while (false);

		return appBannerImgDir;
	}

	public static String getAppDir(Context context) {
		String appDir = null;
		appDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
		return appDir;
	}

	public static String getAppVideoImgDir() {

		String appVideoImgDir = null;
		
		do
		{
			// Once cached, the folder is returned without re-checking that it still exists on
			// disk.
			if(null!=videoImage_dir_cur)
			{
				appVideoImgDir = videoImage_dir_cur;
				break;
			}
			
			File videoImageDir = new File(videoImage_dir);
			if(videoImageDir.exists())
			{
				if(videoImageDir.isFile())
				{
					videoImageDir.delete();
					videoImageDir.mkdirs();
				}	
			}
			else
			{
				if (videoImageDir.mkdirs() == false) 
				{
					Log.w(LOG_TAG,
							"fail to mkdirs for " + videoImageDir.getName());
					break;
				}
			}
			

			if (videoImageDir.isDirectory() == false) {
				Log.w(LOG_TAG, "fail to check if is dir for "
						+ videoImageDir.getName());
				break;
			}
			
			/* a new subdirectory named by the current time */
		    long curTimeCount = AndroidTools.getCurDate();
		    // The result of mkdir is not checked, so this path is cached and returned whether or
		    // not the subfolder was created.
		    videoImage_dir_cur = new String(videoImage_dir+ "/" + Long.toString(curTimeCount));
		    File videoNewImageDir = new File(videoImage_dir_cur);
		    videoNewImageDir.mkdir();
		    
			appVideoImgDir = videoImage_dir_cur;
		}while(false);
		return appVideoImgDir;
	}

	public enum ESourceType {
		ESourceTypeUndefined, EMediaSource, EHttpEngine, EVersionChecker, EDownloadMgr, EConfiger, ELocalFileMgr
	};
}
