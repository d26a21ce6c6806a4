/*
 * Extends Vitamio's MediaController so a host screen can take over parts of the playback controls.
 * When mIsSelfManageUi is true, it draws the play/pause icon itself, picked by orientation and
 * live flag, and lets the base class handle pause/resume and progress. When the flag is false, the
 * pause button only reports a click and progress updates are skipped. Seek-bar callbacks go to a
 * ProgressChangeListener. Raw touches become down, move-offset and up callbacks for an
 * OnTouchAndMoveListener.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.rennevik.client.R;

import io.vov.vitamio.widget.MediaController;

public class ViewMediaController extends MediaController {
	private final static String LOG_TAG = "ViewMediaController";
	//方向标识
	private  boolean mIsVerticalPlay = true;
	
	private ImageButton mPauseBtn; 
	private ProgressChangeListener mProgressChangeListener;
	private OnTouchAndMoveListener mTouchAndMoveListener;
	private AttachListener mListener;
	private OnPlayStateChangeListener mOnPlayStateChangeListener;
	private int mLastMotionY;
	private int mLastionMotionX;
	//最小响应距离
	private  int mTouchSlop = 40;
	/**
	 * When true, this controller updates the pause icon, toggles playback and updates progress
	 * itself. When false, those jobs belong to the host, which hears about the pause button only
	 * through onClickPauseBtn.
	 */
	private  boolean mIsSelfManageUi = true;
	private boolean mIsPlayLive = false;
	/**
	 * The host sets this during a gesture through setEnterSeekState, and every DOWN clears it.
	 * While it is set, the closing UP or CANCEL shows the controller instead of reaching the base
	 * class.
	 */
	private boolean mIsEnterSeekState = false;

	public interface ProgressChangeListener{
		public void startSeek(long newposMs);
		public void stopSeek(long newposMs, SeekBar seekBar);
		public void seeking(long newposMs);
	}

	public interface OnPlayStateChangeListener{
		public void onStartByUser();
		public void onPauseByuser();
		public void onClickPauseBtn();
	}

	public interface OnTouchAndMoveListener{
		public void onDown();
		public void onMove(int detaX, int detaY);
		public void onUp();
	}
	
	public interface AttachListener{
		public void  initControllerView(View view);
	}

	public void setProgressChangeListener(ProgressChangeListener l){
		mProgressChangeListener = l;
	}

	public void setOnTouchAndMoveListener(OnTouchAndMoveListener l){
		mTouchAndMoveListener = l;
	}

	public void setOnPlayStateChangeListener(OnPlayStateChangeListener l){
		mOnPlayStateChangeListener = l;
	}

	public ViewMediaController(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewMediaController(Context context, AttachListener l) {
		super(context);
		mListener = l;
	}

	public void setAttachListener(AttachListener l){
		mListener = l;
	}
	
	public void setIsVerticalPlay(boolean isVertical){
		mIsVerticalPlay = isVertical;
	}
	
	public void setIsSelfManageUi(boolean isSelfMange){
		mIsSelfManageUi = isSelfMange;
	}
	
	public void setIsPlayLive(boolean isLive){
		mIsPlayLive = isLive;
		mIsPlayLive = false;
	}

	@Override
	protected void updatePausePlay(){
		if(mIsSelfManageUi){
			// The button is looked up on the first update and cached. If the layout has no such
			// id, no icon is drawn.
			if (mPauseBtn == null){
				mPauseBtn = (ImageButton)findViewById(R.id.mediacontroller_play_pause);
			}
			if (mPauseBtn != null) {
				// A playing player shows a pause icon and otherwise a start icon. In live mode,
				// both states use the same icon for the given orientation.
				if ((getPlayer() != null) && getPlayer().isPlaying()) {
					if(mIsVerticalPlay){
						if(mIsPlayLive){
							mPauseBtn.setImageResource(R.drawable.v2_video_view_btn_pause_g);
						}else{
							mPauseBtn.setImageResource(R.drawable.v2_selector_btn_video_portrait_controller_pause);
						}
					}else{
						if(mIsPlayLive){
							mPauseBtn.setImageResource(R.drawable.v2_video_view_landscape_btn_pause_g);
						}else{
							mPauseBtn.setImageResource(R.drawable.v2_selector_btn_video_landscape_controller_pause_bg);
						}
					}
				} else {
					if(mIsVerticalPlay){
						if(mIsPlayLive){
							mPauseBtn.setImageResource(R.drawable.v2_video_view_btn_pause_g);
						}else{
							mPauseBtn.setImageResource(R.drawable.v2_selector_btn_video_portrait_controller_start);
						}
					}else{
						if(mIsPlayLive){
							mPauseBtn.setImageResource(R.drawable.v2_video_view_landscape_btn_pause_g);
						}else{
							mPauseBtn.setImageResource(R.drawable.v2_selector_btn_video_landscape_controller_start_bg);
						}
					}
				}
			}
		}
	}

	@Override
	protected void doPauseResume() {
		if(mIsSelfManageUi){
			// The base class toggles playback first, so isPlaying afterwards reflects the new
			// state: playing means the user just started it.
			super.doPauseResume();
			if ((getPlayer() != null) && getPlayer().isPlaying()) {
				if(mOnPlayStateChangeListener != null){
					mOnPlayStateChangeListener.onStartByUser();
				}
			} else {
				if(mOnPlayStateChangeListener != null){
					mOnPlayStateChangeListener.onPauseByuser();
				}
			}
		}else{
			if(mOnPlayStateChangeListener != null){
				mOnPlayStateChangeListener.onClickPauseBtn();
			}
		}
	}

	@Override
	protected long setProgress() {
		if(mIsSelfManageUi){
			return super.setProgress();
		}
		// When the host manages the UI, the base progress update is skipped and 0 is returned.
		return 0;
	}

	@Override
	protected void OnSeekBarStartTrackingTouch(long newposMs){
		Log.i(LOG_TAG, "start seek --> " + newposMs);
		// Positions arrive in milliseconds from the base class. All three seek hooks pass them on
		// unchanged and do nothing when no listener is set.
		if(mProgressChangeListener != null){
			mProgressChangeListener.startSeek(newposMs);
		}
	}

	@Override
	protected void OnSeekBarProgressChanged(long newposMs){
		if(mProgressChangeListener != null){
			mProgressChangeListener.seeking(newposMs);
		}
	}

	@Override
	protected void OnSeekBarStopTrackingTouch(long newposMs,SeekBar seekBar){
		Log.i(LOG_TAG, "stop seek --> " + newposMs);
		if(mProgressChangeListener != null){
			mProgressChangeListener.stopSeek(newposMs,seekBar);
		}
	}

	public void setEnterSeekState(){
		mIsEnterSeekState = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i(LOG_TAG, "onTouchEvent down");
				// Each gesture starts with the seek state cleared and the DOWN point saved as the
				// origin for MOVE offsets.
				mIsEnterSeekState = false;
				mLastionMotionX = (int) x;
				mLastMotionY = (int) y;
				if (mTouchAndMoveListener != null) {
					mTouchAndMoveListener.onDown();
				}
			break;
		
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mLastionMotionX = 0;
				mLastMotionY = 0;
				Log.i(LOG_TAG, "onTouchEvent up");
				// The base class's touch handling sees only the UP or CANCEL of a non-seek
				// gesture. DOWN and MOVE never reach it.
				if (!mIsEnterSeekState) {
					super.onTouchEvent(event);
				} else {
					show();
				}
			
				if (mTouchAndMoveListener != null) {
					mTouchAndMoveListener.onUp();
				}
			break;
		
			case MotionEvent.ACTION_MOVE:
				// Offsets are total travel from the DOWN point, not per-event deltas. For example,
				// DOWN at (100, 200) then MOVE at (130, 180) gives detaX 30 and detaY -20.
				final int detaX = (int) (x - mLastionMotionX);
				final int detaY = (int) (y - mLastMotionY);
				Log.i(LOG_TAG, "onTouchEvent move detaX is " + detaX + "  detaY: " + detaY);
				if (mTouchAndMoveListener != null) {
					mTouchAndMoveListener.onMove(detaX, detaY);
				}
			break;
		}
		// Returning true for every action keeps this view the target for the rest of the gesture.
		return true;
	}
}
