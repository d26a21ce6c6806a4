/*
 * Makes rotated copies of bitmaps through a Matrix, with filtering on so the resampled pixels are
 * smoothed.
 */
package com.rennevik.client.ui.local;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片变换工具
 */
public class ScaleTools {

	/**
	 * 返回旋转 degrees 度（顺时针为正）后的新图片，原图不变。
	 */
	public static Bitmap reTate(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
