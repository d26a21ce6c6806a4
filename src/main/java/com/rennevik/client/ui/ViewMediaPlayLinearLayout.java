/*
 * A LinearLayout that reports touch down and up to an observer, tagged with an integer type the
 * caller sets. It consumes every touch event itself.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ViewMediaPlayLinearLayout extends LinearLayout {
	private static final String LOG_TAG = "ViewMediaPlayLinearLayout";

	/**
	 * Passed back unchanged in both callbacks, so one observer can tell several layouts apart.
	 * Defaults to 0.
	 */
	private int mImageType = 0;
	private OnImageTouchUpDownObserver mUpDownObserver = null;

	public interface OnImageTouchUpDownObserver{
		public void touchDownNotify(int type);
		public void touchUpNotify(int type);
	}

	public ViewMediaPlayLinearLayout(Context context) {
		super(context);
	}

	public ViewMediaPlayLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchUpDownObserver(OnImageTouchUpDownObserver o){
		mUpDownObserver = o;
	}

	public void setType(int imageType){
		mImageType = imageType;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			if(mUpDownObserver != null){
				mUpDownObserver.touchDownNotify(mImageType);
			}	
			break;
		case MotionEvent.ACTION_UP:
			if(mUpDownObserver != null){
				mUpDownObserver.touchUpNotify(mImageType);
			}	
			break;
		default:
			break;
		}
		// Returning true even for moves keeps this view the target of the whole gesture, so the
		// matching UP arrives here. CANCEL is not reported to the observer.
		return true;
	}
}
