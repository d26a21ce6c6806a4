package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SettingRelativeLayout extends RelativeLayout {
	private static final String LOG_TAG = "SettingRelativeLayout";
	private ISettingRelativeTouchEventNotify mSettingNotify = null;
	
	public SettingRelativeLayout(Context context) {
		super(context);
	}
	
	public SettingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReceiverOfNotify(ISettingRelativeTouchEventNotify r){
		mSettingNotify = r ;
	}
	
	/**
	 * Returns true so that after consuming DOWN this view keeps receiving the rest of the gesture,
	 * including the UP that triggers the notify.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i(LOG_TAG, "onTouchEvent");
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			if (event.getX() >= 0 && event.getX() < getWidth()
					&& event.getY() >= 0 && event.getY() < getHeight()) {
				switchView(false);
			}
			break;
		}

		super.onTouchEvent(event);
		return true;
	}
	
	private void switchView(boolean focus){
		if(!focus && mSettingNotify != null){
			// Sends this view's own id, so one receiver can serve several bars. It fires only on
			// an UP whose position is still inside the view.
			mSettingNotify.notifyLocalBarClicked(getId());
		}
	}
}
