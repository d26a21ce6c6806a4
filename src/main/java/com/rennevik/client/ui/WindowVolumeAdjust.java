/*
 * Shows a popup above an anchor view with a 0–100 seek bar and a percentage label for picking a
 * volume level. The constructor inflates the layout, sizes the bar and builds the popup once, and
 * show() can then be called repeatedly to place it. setVolumeValue moves the bar without notifying
 * the listener. A finished drag reports its final value, and any dismissal is passed on as
 * onDismiss.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

public class WindowVolumeAdjust {

	private static final String LOG_TAG = "WindowVolumeAdjust";
	/**
	 * Gets the value when the user releases the bar, and a call whenever the popup closes.
	 */
	public interface WindowVolumeAdjustListener{
		void onVolumeValueChange(int volumeValue);
		void onDismiss();
	}
	
	private View mParents;
    private PopupWindow mPopupWindow;    
    private int mWidth;
    private int mHeight;
    private TextView mVolumeTxtView;
    private SeekBar mVolumeSeekbar;
    private int mCurVolumeValue;
    private WindowVolumeAdjustListener mListener;
    private Context mContext;
    
    public WindowVolumeAdjust(View parents, Context context) {
    	mPopupWindow = null;
    	mCurVolumeValue = 0;
    	mParents = parents;
    	mContext = context;
    	// Divides before multiplying, so a 1080-pixel-wide screen gives 360 * 2 = 720.
    	mWidth = AndroidTools.getScreenWidth(mContext) / 3 * 2;
    	mHeight = AndroidTools.dip2px(mContext, 150);
    	LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout volumAdjLayout = (LinearLayout) inflater.inflate(R.layout.media_play_volume_adjust, null);
		mVolumeTxtView = (TextView)volumAdjLayout.findViewById(R.id.volume_notice);
		mVolumeSeekbar = (SeekBar)volumAdjLayout.findViewById(R.id.volume_seekerbar);
		mVolumeSeekbar.setOnSeekBarChangeListener(new VolumeSeekBarChangeListener());
		mVolumeSeekbar.setProgress(mCurVolumeValue);
		mVolumeSeekbar.setMax(100);
		LinearLayout seekerbTargetView = (LinearLayout) volumAdjLayout.findViewById(R.id.volume_seek_bar_layout);
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekerbTargetView.getLayoutParams();  
	    // Makes the bar narrower than the popup by three 15-dip amounts, each converted by dip2px.
	    lp.width = mWidth - AndroidTools.dip2px(mContext, 15) * 2 - AndroidTools.dip2px(mContext, 15);   
	    seekerbTargetView.setLayoutParams(lp);  
	    
		mPopupWindow = new PopupWindow(volumAdjLayout, mWidth, mHeight);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// With focus and outside touches enabled, the background drawable lets a touch outside the
		// popup close it, which then runs the dismiss listener below.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null){
					mListener.onDismiss();
				}
			}
		});
    }
    
    public void show(){
    	Rect rect = new Rect();
	    mParents.getGlobalVisibleRect(rect);
	    // With Gravity.TOP the y offset counts from the top of the window, so the popup's bottom
	    // ends 20 dip above the anchor's visible top. For example, a top of 1500, a height of 300
	    // and a gap of 40 pixels give y = 1160.
	    mPopupWindow.showAtLocation(mParents, Gravity.TOP, 0, rect.top - mHeight - AndroidTools.dip2px(mContext, 20));
    }
    
    public void setListener(WindowVolumeAdjustListener listener){
    	mListener = listener;
    }
    
    /**
     * Updates the label through onProgressChanged but does not call the listener, which is only
     * called from onStopTrackingTouch.
     */
    public void setVolumeValue(int volumeValue){
    	mCurVolumeValue = volumeValue;
    	mVolumeSeekbar.setProgress(mCurVolumeValue);
    }
    
    private class VolumeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        	
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	mVolumeTxtView.setText(progress + "%");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	// Reports once per drag, on release, rather than for every step in between.
        	if (mListener != null){
        		mListener.onVolumeValueChange(seekBar.getProgress());
        	}
        }
    }
}
