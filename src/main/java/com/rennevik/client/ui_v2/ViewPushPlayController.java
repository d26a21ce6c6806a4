/*
 * Turns touches on this frame into OnTouchAndMoveListener callbacks: onDown on press, onMove with
 * the horizontal distance from the press point on each drag, and onUp on release or cancel. It
 * consumes every touch event it receives. It also stores a controller-button listener and a
 * vertical-play flag, both set by callers.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class ViewPushPlayController extends FrameLayout {

	private final static String LOG_TAG = "ViewMediaController";

	private ImageButton mPauseBtn;
	private OnControllerBtnClickListener mControllerBtnClickListener;
	private OnTouchAndMoveListener mTouchAndMoveListener;
	private boolean mIsVerticalPlay = true;

	public ViewPushPlayController(Context context) {
		super(context);
	}

	public ViewPushPlayController(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ViewPushPlayController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProgressChangeListener(OnControllerBtnClickListener listener) {
		mControllerBtnClickListener = listener;

	}
	public void setOnTouchAndMoveListener(OnTouchAndMoveListener listener){
		mTouchAndMoveListener=listener;
	}
	public void setIsVerticalPlay(boolean isVertical){
		mIsVerticalPlay=isVertical;
	}

	public interface OnControllerBtnClickListener {

		public void onPushControllerPush();

		public void onPushControllerPause();

		public void onPushControllerStart();
		
		public void onPushControllerQuickFullScreen();
		
		public void onPushControllerFullScreen();

	}

	/**
	 * 推送屏幕控制
	 */
	public interface OnTouchAndMoveListener {

		public void onMove(int x);

		public void onDown();

		public void onUp();

	}

	private int mLastionMotionX;
	private int mLastMotionY;

	private int mTouchSlop = 40;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass result is ignored. Returning true consumes every event, so this view
		// keeps getting move and up events after a down.
		super.onTouchEvent(event);

		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Log.i(LOG_TAG, "onTouchEvent down");
			// The press point is saved only here, so each move is measured from the press and not
			// from the previous move. For example, a press at 100 followed by moves to 160 and 190
			// reports 60, then 90.
			mLastionMotionX = (int) x;
			mLastMotionY = (int) y;
			if (mTouchAndMoveListener != null)
				mTouchAndMoveListener.onDown();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int detaX = (int) (x - mLastionMotionX);
			// The vertical distance is only logged.
			final int detaY = (int) (y - mLastMotionY);
			Log.i(LOG_TAG, "onTouchEvent move detaX is " + detaX + "  detaY: "
					+ detaY);
			if (mTouchAndMoveListener != null)
				mTouchAndMoveListener.onMove(detaX);

			break;
		}
		case MotionEvent.ACTION_UP:
		// Cancel is handled like a release, so the listener still gets onUp when the gesture is
		// cut short; the press point resets to 0.
		case MotionEvent.ACTION_CANCEL:
			mLastionMotionX = 0;
			mLastMotionY = 0;
			Log.i(LOG_TAG, "onTouchEvent up");
			if (mTouchAndMoveListener != null)
				mTouchAndMoveListener.onUp();
			break;
		default:
			break;
		}
		return true;
	}
}
