package com.rennevik.client.ui.local;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.rennevik.tools.AndroidTools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads full-screen pictures without running out of memory: each file is decoded at the
 * power-of-two sample that brings its long side down to the screen's long side, and kept through
 * a soft reference that the GC may clear under memory pressure.
 */
public class BitmapCacheAvoidOOM {
	private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();
	private final int mMaxSide;

	public BitmapCacheAvoidOOM() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		mMaxSide = Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 返回null表示文件不存在或无法解码
	 */
	public Bitmap loadBitmapImage(String filePath) {
		SoftReference<Bitmap> ref = mCache.get(filePath);
		Bitmap bitmap = (ref == null) ? null : ref.get();
		if (bitmap == null) {
			bitmap = AndroidTools.getFileBitmap(new File(filePath), mMaxSide);
			if (bitmap != null) {
				mCache.put(filePath, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
