/*
 * A horizontal scroll view that replaces the framework's maximum scroll amount with a step sized
 * from the screen width, and reports every scroll change to an optional listener. The listener
 * learns whether the last child sits flush with the left edge, flush with the right edge, or
 * neither.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.rennevik.tools.AndroidTools;

public class HorizontalScrollView2 extends HorizontalScrollView {

	private OnScrollListener2 mListener;

	
	public HorizontalScrollView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollView2(Context context) {
		super(context);
	}

	
	
	/**
	 * Takes the screen width, subtracts twice the getImageWidth value, and divides the rest into 7
	 * steps with integer division. For example, a 1080 px screen with getImageWidth returning 42
	 * gives (1080 - 84) / 7 = 142.
	 */
	@Override
	public int getMaxScrollAmount(){
		//  math : maxscrollamount = (screen_wideth - imghasleft*2 ) / floor_float_count
		int floor_float_count = 7; 
		int screen_wideth = AndroidTools.getScreenWidth( getContext() );
		return (screen_wideth - getImageWidth()*2) / floor_float_count;
	}
	
	/**
	 * Returns AndroidTools.dip2px of 14 for this view's context; the "+ 0" leaves the value at 14.
	 */
	private int getImageWidth(){
		float ImgHasLeft = 14 + 0;
		return AndroidTools.dip2px( getContext(), ImgHasLeft);
	}
	
	
	/**
	 * Measures both edges against the last child: a left edge equal to scrollX fires onLeft, a
	 * right edge equal to width plus scrollX fires onRight, and anything else fires onScroll.
	 * Exactly one callback runs per change, and the super call follows in every case.
	 */
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(getChildCount() - 1);
 
        if (mListener == null) {
        	// ActivityLiveTVProgram2 shows this strip without a listener
        } else if ((view.getLeft() - getScrollX()) == 0) {
        	mListener.onLeft();
        }else if( (view.getRight() - (getWidth() + getScrollX())) == 0 ){
        	mListener.onRight();
        }else{
        	mListener.onScroll();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
	
    public void setOnScrollListener2(final OnScrollListener2 listener) {
    	 mListener = listener;
    }
    
    

	
	
	  public static interface OnScrollListener2 {
		  public void onRight();
		  public void onLeft();
		  public void onScroll();
	  }

	
	

}
