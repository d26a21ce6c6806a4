/*
 * Lays its children side by side, one page width apart, and lets the user drag between them
 * horizontally. onInterceptTouchEvent takes a gesture from the children once horizontal movement
 * passes the touch slop; onTouchEvent then scrolls with the finger and, on release, snaps by fling
 * velocity or to the nearest page. snapToScreen starts a Scroller animation that computeScroll
 * advances frame by frame, calling onSwitchStart when it begins and onSwitchEnd when it finishes.
 * On the last page, a leftward swipe longer than a fifth of the screen width also calls the
 * listener's enter.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.rennevik.tools.AndroidTools;

public class IndexPageWorkspace extends ViewGroup {
	private static String LOG_TAG = "IndexPageWorkspace";
	/**
	 * Fling speed in pixels per second, the unit computeCurrentVelocity(1000) produces; a faster
	 * release moves exactly one page.
	 */
	public static int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private Scroller mScroller = null;
	private int mTouchState = TOUCH_STATE_REST;
	private int mLastMotionY;
	private int mLastionMotionX;
	private int mTouchSlop;
	private VelocityTracker mVelocityTracker = null;

	protected int mCurrViewIndex;

	private IIndexPageViewListener mScrollViewListener = null;

	protected int mWidth;

	protected int mHeight;

	private Context mContext;

	/**
	 * Minimum leftward travel for the enter swipe, one fifth of the screen width; a 1080 px screen
	 * gives 216.
	 */
	private int mEnterTriggerSlop = 0;
	private int mDownPos = 0;
	private int mUpPos = 0;

	public IndexPageWorkspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexPageWorkspace(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		mContext = context;
		init();
	}

	public void addSwitchView(View view) {
		addView(view);
	}

	/**
	 * onMeasure uses these values instead of the measure specs, so the view measures as zero by
	 * zero until this is called.
	 */
	public void setWidthHeight(float widght, float height) {
		mHeight = (int) height;
		mWidth = (int) widght;
	}

	private void init() {
		DecelerateInterpolator di = new DecelerateInterpolator(1.6f);
		mScroller = new Scroller(mContext, di);

		mCurrViewIndex = 0;

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		mEnterTriggerSlop = (int) (AndroidTools.getScreenWidth(mContext) / 5);

		Log.i(LOG_TAG, "mEnterTriggerSlop: " + mEnterTriggerSlop);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int startLeft = 0;
		int startTop = 0;

		int childCount = getChildCount();
		int curWwidth = getWidth();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			// GONE children are not laid out but still take a page slot, because startLeft
			// advances for every child; page i always starts at i times the width.
			if (child.getVisibility() != View.GONE) {
				child.layout(startLeft, startTop, startLeft + curWwidth,
						startTop + mHeight);
			}
			startLeft += curWwidth;
		}

	}

	public void computeScroll() {
		// Each frame moves to the scroller's position and requests another frame; onSwitchEnd
		// fires on the frame where the animation finishes, so a snap aborted by a new touch never
		// reports it.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			if (mScroller.isFinished()) {
				onSwitchEnd(mCurrViewIndex);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
		}
	}

	// /////////////////////////首先判断是否将touch事件拦截，在拦后ontouch再接手后续处理

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// While a drag or snap is in progress, every move is taken from the children at once.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			mLastionMotionX = (int) x;
			mLastMotionY = (int) y;
			// onTouchEvent misses this down when a child takes it; the enter swipe is still
			// measured from here.
			mDownPos = (int) x;
			// A down during a running snap starts in the scrolling state, so the workspace claims
			// the gesture and the child never receives it.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastionMotionX - x);
			// Only horizontal travel counts, so vertical drags stay with the children.
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			return false;

		}
		return mTouchState != TOUCH_STATE_REST;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		super.onTouchEvent(event);

		final float x = event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mScroller != null && !mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastionMotionX = (int) x;
			mDownPos = (int) x;
			break;
		case MotionEvent.ACTION_MOVE:
			// detaX is positive when the finger moves left; content then scrolls toward later
			// pages.
			int detaX = (int) (mLastionMotionX - x);

			// the first page only scrolls forward, the last page only backward
			if ((mCurrViewIndex != 0 || detaX > 0) && (mCurrViewIndex != getChildCount() - 1 || detaX < 0)) {
				scrollBy(detaX, 0);
			}
			mLastionMotionX = (int) x;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_UP:
			mUpPos = (int) x;

			// Example: with a slop of 216, a down at 900 and an up at 600 give -300, which is
			// below -216, so enter fires; the snap below still runs afterwards.
			if ((mCurrViewIndex == getChildCount() - 1)
					&& 
					(mUpPos - mDownPos < -mEnterTriggerSlop)) {
				onEnterSwipe();
			}

			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			// A positive velocity is a rightward fling and goes back a page; at either end the
			// fling falls through to nearest-page snapping.
			if (velocityX > SNAP_VELOCITY && mCurrViewIndex > 0) {
				snapToScreen(mCurrViewIndex - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurrViewIndex < getChildCount() - 1) {
				snapToScreen(mCurrViewIndex + 1);
			} else {
				snapToDestination();
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;

			break;
		}
		return true;
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Adding half a width before the integer division rounds to the nearest page: with width
		// 1080 and scrollX 600, (600+540)/1080 gives page 1.
		final int whichScreen = (getScrollX() + (screenWidth / 2))
				/ getWidth();
		snapToScreen(whichScreen);
	}

	protected void snapToScreen(int whichScreen) {
		// get the valid layout page
		mCurrViewIndex = whichScreen;
		// Indices past the end are clamped to the last child.
		if (mCurrViewIndex > getChildCount() - 1) { // 只有足够的页面数量的情况下，才能滚动
			mCurrViewIndex = getChildCount() - 1;
		}
		final int newX = mCurrViewIndex * getWidth();
		final int dx = newX - getScrollX();
		Log.i(LOG_TAG, "dx: " + dx);
		mScroller.startScroll(getScrollX(), 0, dx, 0, getSnapDuration(dx));
		invalidate();

		// The listener receives the target page when the animation starts, not when it ends.
		onSwitchStart(mCurrViewIndex);
	}

	/**
	 * Twice the pixel distance in milliseconds, so a 540 px snap lasts 1080 ms; subclasses may
	 * override it.
	 */
	protected int getSnapDuration(int dx) {
		return Math.abs(dx) * 2;
	}

	protected void onSwitchStart(int index) {
		if (mScrollViewListener != null) {
			mScrollViewListener.switchToIndex(index);
		}
	}

	/**
	 * Called when a snap animation has reached its page.
	 */
	protected void onSwitchEnd(int index) {
	}

	/**
	 * No null check here, so the listener must be set before an enter swipe on the last page can
	 * happen.
	 */
	protected void onEnterSwipe() {
		mScrollViewListener.enter();
	}

	public void setScrollViewListener(IIndexPageViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

}
