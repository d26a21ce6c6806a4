/*
 * Passes touch phases to a registered FocusBanner but never takes the gesture itself.
 * onInterceptTouchEvent always returns false, so children still get every event. On DOWN it tells
 * the banner to stop vertical scrolling, and on UP or CANCEL it lets the banner scroll again.
 * dispatchTouchEvent runs after the children have had the event and releases the lock a second
 * time.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 热门界面时的大RelatieLayout
 * 拦截下按下事件, 传给了热门推荐焦点图， 通知它不允许 上下滚动.
 * 
 */
public class OnlineVideoRelativeLayout extends RelativeLayout{
    private static final String TAG = "OnlineVideoRelativeLayout";
    
    public interface FocusBanner{
    	void setAllowVerticalScoll(boolean allow);
    }
    

	/**
	 * Optional. Every call site checks it for null, so with no banner set the layout acts like a
	 * plain RelativeLayout.
	 */
	private FocusBanner mFocusBanner = null;

    
    public OnlineVideoRelativeLayout(Context context) {
		super(context);
	}
	
	public OnlineVideoRelativeLayout(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	
	public OnlineVideoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle) ;
	}
	
	public void setFocusBanner(FocusBanner focusBanner ){
		mFocusBanner = focusBanner ;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() ; 
		boolean result = false ;
		switch(action){
		// The lock lasts from DOWN until UP or CANCEL. dispatchTouchEvent also lifts it, for
		// gestures whose UP never reaches this method.
		case MotionEvent.ACTION_DOWN:
			if( mFocusBanner !=null ){
				 mFocusBanner.setAllowVerticalScoll(false);
			}
			break;
			
		case MotionEvent.ACTION_CANCEL: 
			 if( mFocusBanner !=null ){
				 mFocusBanner.setAllowVerticalScoll(true) ;
			 }
			 break ;
			 
		case MotionEvent.ACTION_UP:
			 if( mFocusBanner !=null ){
				 mFocusBanner.setAllowVerticalScoll(true) ;
			 }
			 break; 
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Dispatch runs first so that handled is known. A DOWN that nobody handled gets no
		// follow-up events, so the lock taken during that dispatch is released at once.
		boolean handled = super.dispatchTouchEvent(ev) ;
		int action = ev.getAction() ;
		if( (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| (action == MotionEvent.ACTION_DOWN && !handled)) && mFocusBanner != null ){
			mFocusBanner.setAllowVerticalScoll(true) ;
		}
		return handled;
	}

}
