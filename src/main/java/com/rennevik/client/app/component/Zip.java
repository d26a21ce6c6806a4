/*
 * Extracts each entry of a zip stream under a destination folder and compares the entry's
 * canonical path with that folder before writing anything. A shared volatile flag lets abort()
 * stop both the entry loop and the copy loop.
 */
package com.rennevik.client.app.component;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip流到指定目录。abort() may be called from another thread; the running unzip then stops
 * and returns false.
 */
public class Zip {
	private static final String LOG_TAG = "Zip";
	private static final int BUFFER_LEN = 4096;

	private volatile boolean mIsAbort = false;

	public Zip() {
	}

	public void abort() {
		Log.i(LOG_TAG, "abort");
		mIsAbort = true;
	}

	public boolean UnZipInputStream(InputStream zip, String destFolder) throws IOException {
		ZipInputStream zis = new ZipInputStream(zip);
		byte[] buffer = new byte[BUFFER_LEN];
		String destCanonical = new File(destFolder).getCanonicalPath();
		try {
			ZipEntry entry;
			// The flag is never cleared, so once abort() has run, every later call on this
			// instance returns false.
			while (!mIsAbort && (entry = zis.getNextEntry()) != null) {
				File file = new File(destFolder, entry.getName());
				String fileCanonical = file.getCanonicalPath();
				// Entry "../x" under "/d" resolves to "/x", which neither equals "/d" nor starts
				// with "/d/", so the unzip stops with an IOException.
				if (!fileCanonical.equals(destCanonical)
						&& !fileCanonical.startsWith(destCanonical + File.separator)) {
					throw new IOException("Zip entry outside destination folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					while (!mIsAbort && (len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
				Log.i(LOG_TAG, "解压: " + file.getPath());
			}
		} finally {
			zis.close();
		}
		if (mIsAbort) {
			Log.w(LOG_TAG, "解压被中止");
			return false;
		}
		return true;
	}
}
