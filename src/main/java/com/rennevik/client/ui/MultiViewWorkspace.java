package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal pager of the list screens. It pages like IndexPageWorkspace, can be moved to a page
 * from code, and tells an IScrollViewListener when a move to a page starts and when it ends.
 */
public class MultiViewWorkspace extends IndexPageWorkspace {

	private IScrollViewListener mListener = null;

	/**
	 * Duration of a page move in ms; 0 keeps IndexPageWorkspace's distance based duration.
	 */
	private int mScrollTime = 0;

	public MultiViewWorkspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(IScrollViewListener listener) {
		mListener = listener;
	}

	public void setScrollTime(int ms) {
		mScrollTime = ms;
	}

	/**
	 * Shows page index at once, without animation and without calling the listener.
	 */
	public void defaultSwitchView(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		mCurrViewIndex = index;
		scrollTo(index * mWidth, 0);
	}

	/**
	 * Moves to page index with animation.
	 */
	public void switchView(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		snapToScreen(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// a new size keeps the current page in view
		if (changed && getScrollX() != mCurrViewIndex * getWidth()) {
			scrollTo(mCurrViewIndex * getWidth(), 0);
		}
	}

	@Override
	protected int getSnapDuration(int dx) {
		return mScrollTime > 0 ? mScrollTime : super.getSnapDuration(dx);
	}

	@Override
	protected void onSwitchStart(int index) {
		if (mListener != null) {
			mListener.startSwitchView(index);
		}
	}

	@Override
	protected void onSwitchEnd(int index) {
		if (mListener != null) {
			mListener.switchView(index);
		}
	}

	@Override
	protected void onEnterSwipe() {
		// list screens have no page after the last one
	}
}
