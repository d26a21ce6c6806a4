// Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent): no Umeng server is asked. The run offers a
// newer version through system properties umeng.update.version, umeng.update.log and umeng.update.apk (APK address,
// e.g. http://apk.example/files/update.apk); without them, or when that version is not newer, the answer is "no update".
// Downloads go over plain HTTP into the app's files dir; the ignored version is kept in SharedPreferences.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static final String LOG_TAG = "UmengUpdateAgent";
	private static final String PREFS = "umeng_update";
	private static final String KEY_IGNORE = "ignore_version";
	private static final int STATUS_HAS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;
	private static boolean sAutoPopup = true;

	private UmengUpdateAgent() {
	}

	/** Kept for the caller; the stand-in shows no dialog of its own either way. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		final UpdateResponse response = offeredUpdate(context);
		final UmengUpdateListener listener = sListener;
		Log.i(LOG_TAG, "update: " + (response == null ? "none" : response.version) + " autoPopup: " + sAutoPopup);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(response == null ? STATUS_NO_UPDATE : STATUS_HAS_UPDATE, response);
				}
			}
		});
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return response.version != null && response.version.equals(prefs(context).getString(KEY_IGNORE, null));
	}

	public static void ignoreUpdate(Context context, UpdateResponse response) {
		prefs(context).edit().putString(KEY_IGNORE, response.version).apply();
	}

	/** The APK already downloaded for this version, or null. */
	public static File downloadedFile(Context context, UpdateResponse response) {
		File file = apkFile(context, response);
		return file.isFile() && file.length() > 0 ? file : null;
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Downloads the APK off the main thread, then starts its install on the main thread. */
	public static void startDownload(Context context, final UpdateResponse response) {
		final Context app = context.getApplicationContext();
		final File file = apkFile(app, response);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(response.apkUrl, file);
				} catch (IOException e) {
					Log.e(LOG_TAG, "download failed: " + response.apkUrl, e);
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						startInstall(app, file);
					}
				});
			}
		}, "UmengUpdateDownload").start();
	}

	private static void download(String address, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File part = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(file)) {
				throw new IOException("can't rename " + part);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static UpdateResponse offeredUpdate(Context context) {
		String version = System.getProperty("umeng.update.version");
		if (version == null || version.length() == 0 || !isNewer(version, installedVersion(context))) {
			return null;
		}
		UpdateResponse response = new UpdateResponse();
		response.version = version;
		response.updateLog = System.getProperty("umeng.update.log", "");
		response.apkUrl = System.getProperty("umeng.update.apk");
		return response;
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Compares dotted versions number by number, e.g. "2.10" is newer than "2.9". */
	private static boolean isNewer(String version, String installed) {
		if (installed == null) {
			return true;
		}
		String[] a = version.split("\\.");
		String[] b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static File apkFile(Context context, UpdateResponse response) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return new File(dir, "update-" + response.version + ".apk");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
