/*
 * Button that swaps its text color while pressed: the pressed color on touch down, the normal
 * color on release or cancel. Both colors stay 0 until changeTextColor sets them.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ViewCommonButton extends Button
{
	private Context 	mContext = null;

	private int			mBackGroundId = 0;
	private int 		mTextColorN;
	private int 		mTextColorH;
	
	private String		mTextString = null;

	public ViewCommonButton(Context context)
	{
		super(context);
		mContext = context;
	}

	public ViewCommonButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public ViewCommonButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public void changeTextString(String newStr)
	{
		mTextString = newStr;
		setText(mTextString);
	}
	
	/**
	 * Nothing is repainted here; the colors take effect from the next touch.
	 */
	public void changeTextColor(int color_n,int color_h)
	{
		mTextColorN = color_n;
		mTextColorH = color_h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		int action = event.getAction();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			setTextColor(mTextColorH);
			break;
		case MotionEvent.ACTION_UP:
			setTextColor(mTextColorN);
			break;
		case MotionEvent.ACTION_CANCEL:
			setTextColor(mTextColorN);
			break;
		default:
			break;
		}
		// The superclass still handles the event, so click listeners keep firing.
		return super.onTouchEvent(event);
	}
	
}
