package com.rennevik.client.ui.local;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager holding zoomable PhotoViews. While a page handles a pinch, ViewPager's touch
 * interception can throw IllegalArgumentException (pointer index out of range); the event is
 * then left to the page instead of ending the app.
 */
public class HackyViewPager extends ViewPager {
	private static final String LOG_TAG = "HackyViewPager";

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "onInterceptTouchEvent: " + e.getMessage());
			return false;
		}
	}
}
