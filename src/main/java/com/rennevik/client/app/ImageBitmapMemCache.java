/*
 * Caches decoded bitmaps in memory, keyed by file path, holding each through a SoftReference so
 * the garbage collector may reclaim it. getBitmap returns a live cached bitmap or decodes the file
 * and caches the result; updateBitmap replaces an entry directly. clean drops keys whose bitmaps
 * have already been reclaimed. The map is static and concurrent, and the single instance shares
 * it.
 */
package com.rennevik.client.app;

import android.graphics.Bitmap;

import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImageBitmapMemCache {
	private static final String LOG_TAG = "ImageBitmapMemCache";
	private static ImageBitmapMemCache sImageMemCache = new ImageBitmapMemCache();
	public static ImageBitmapMemCache instance() {
		return sImageMemCache;
	}
	
	private static Map<String, SoftReference<Bitmap>> StaticDrawableMap = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	
	public void clean() {
		Set<String> keys = StaticDrawableMap.keySet();
		for(String path : keys) {
			SoftReference<Bitmap> bitmapRef = StaticDrawableMap.get(path);
			if(bitmapRef != null && bitmapRef.get() == null) {
				StaticDrawableMap.remove(path);
			}
		}
	}
	
	/**
	 * A failed decode returns null and leaves any cleared reference in the map for clean to
	 * remove.
	 */
	public Bitmap getBitmap(final String filePath) {
		Bitmap bitmap = null;
		if(StringUtils.IsEmpty(filePath)) {
			return bitmap;
		} else {
			SoftReference<Bitmap> bitmapRefe = StaticDrawableMap.get(filePath);
			if (bitmapRefe != null && bitmapRefe.get() != null) {
				bitmap = bitmapRefe.get();
			} else {
				Bitmap bitmap1 = AndroidTools.getFileBitmap(new File(filePath), 400);
				if (bitmap1 != null) {
					StaticDrawableMap.remove(filePath);
					StaticDrawableMap.put(filePath, new SoftReference<Bitmap>(bitmap1));
					bitmap = bitmap1;
				}
			}
			return bitmap;
		}
	}	
	
	public void updateBitmap(final String filePath, Bitmap bm) {
		if(!StringUtils.IsEmpty(filePath) && bm != null) {
			StaticDrawableMap.remove(filePath);
			StaticDrawableMap.put(filePath, new SoftReference<Bitmap>(bm));
		}
	}
	
	private ImageBitmapMemCache() {

	}

}
