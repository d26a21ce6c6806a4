/*
 * A ScrollView that lets touches pass to its children until a drag has moved far enough
 * vertically. OnlineVideoRelativeLayout can also tell it to stop taking gestures altogether. init
 * scales the system touch slop by 2.5. onInterceptTouchEvent records the DOWN y, and on MOVE it
 * compares the distance from that point with the scaled slop. Only then does it defer to
 * ScrollView's own interception, and only while the flag from setAllowVerticalScoll is true.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 在线视频专用的ScrollView.
 * 纵向移动距离不超过 2.5 倍 touch slop 时不拦截事件.
 *
 */
public class OnlineVideoScrollView extends ScrollView implements OnlineVideoRelativeLayout.FocusBanner{
	
	private static final String TAG="OnlineVideoScrollView";
	
	private int mLastMotionY = 0;
	private int mTouchSlop = 0 ;
	private boolean mAllowVerticalScoll = true ;
	
	public OnlineVideoScrollView(Context context){
		super( context);
		init();
	}
	
	public OnlineVideoScrollView(Context context, AttributeSet attrs){
		super(context, attrs) ;
		init();
	}
	
	public OnlineVideoScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init() ;
	}
	
	private void init(){
		final ViewConfiguration conf = ViewConfiguration.get( this.getContext() );
		mTouchSlop = conf.getScaledTouchSlop() ;
		// Example: a scaled slop of 8 px becomes (int)(8 * 2.5) = 20 px.
		mTouchSlop = (int)(mTouchSlop * 2.5 );
		Log.d(TAG, "min vertical response distance: "+mTouchSlop );
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		boolean allowIntercept = true ; //默认交给ScrollView处理
		final float x = ev.getX() , y= ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// The distance is measured from the DOWN point, not from the previous MOVE, so a slow
			// drag still intercepts once its total travel passes the threshold. With a 20 px
			// threshold, 20 px returns false and 21 px defers to ScrollView.
			final int yDiff = (int) Math.abs( mLastMotionY - y);
			if( yDiff <= mTouchSlop ){ //纵向滑动距离不超过mTouchSlop时不处理
				allowIntercept =  false ;
			}
			break;
           
			case MotionEvent.ACTION_DOWN:
	            mLastMotionY = (int) y;
	            break;
	        
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
	            break;
		}
		
		//只有允许滑动Scroll 且 y轴距离 大于 mTouchSlop 才允许
		if( mAllowVerticalScoll &&  allowIntercept ){
			return super.onInterceptTouchEvent(ev) ;
		}else {
			return false ; 
		}
	}

	@Override
	public void setAllowVerticalScoll(boolean allowVerticalScroll) {
		mAllowVerticalScoll = allowVerticalScroll ;
	}
	
}
