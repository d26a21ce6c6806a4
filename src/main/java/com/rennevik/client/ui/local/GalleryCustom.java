/*
 * Extends the platform Gallery so a listener hears of every fling. The Gallery's own fling
 * handling runs first, and its result is passed through unchanged.
 */
package com.rennevik.client.ui.local;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of full-screen images that tells its listener after each fling.
 */
public class GalleryCustom extends Gallery {

	public interface OnFlingNotify {
		void notifyFling();
	}

	private OnFlingNotify mOnFlingNotify;

	public GalleryCustom(Context context) {
		super(context);
	}

	public void setOnFlingNotify(OnFlingNotify onFlingNotify) {
		mOnFlingNotify = onFlingNotify;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = super.onFling(e1, e2, velocityX, velocityY);
		// The listener is optional. With none set, a fling behaves as in a plain Gallery.
		if (mOnFlingNotify != null) {
			mOnFlingNotify.notifyFling();
		}
		return handled;
	}
}
