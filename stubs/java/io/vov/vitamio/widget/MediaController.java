// Stand-in for the modified Vitamio's MediaController (io.vov.vitamio.widget.MediaController): a FrameLayout of
// playback controls for the stand-in VideoView. Laid out in XML it binds its own children; built in code it inflates
// io.vov.vitamio.R.layout.mediacontroller. Views (each optional): mediacontroller_play_pause (ImageButton),
// mediacontroller_seekbar (SeekBar, max 1000), mediacontroller_time_current, mediacontroller_time_total and
// mediacontroller_file_name (TextView). show() hides it again after 3 s; hide() tells the OnHiddenListener.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import io.vov.vitamio.R;

public class MediaController extends FrameLayout {
	private static final int SHOW_TIMEOUT = 3000;
	private static final int PROGRESS_INTERVAL = 1000;
	private static final int SEEKBAR_MAX = 1000;

	public interface OnHiddenListener {
		void onHidden();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VideoView mPlayer;
	private OnHiddenListener mHiddenListener;
	private ImageButton mPauseButton;
	private SeekBar mSeekBar;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private TextView mFileName;
	private boolean mShowing;
	private boolean mDragging;
	private boolean mInstantSeeking = true;
	private boolean mCtrlVideoView = true;
	private boolean mIgnoreTotalTime;
	/** Duration the seek bar stands for, in ms. */
	private long mDuration;

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mProgressTick = new Runnable() {
		@Override
		public void run() {
			setProgress();
			updatePausePlay();
			if (mShowing) {
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mediacontroller, this);
		bindViews();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() == 0) {
			LayoutInflater.from(getContext()).inflate(R.layout.mediacontroller, this);
		}
		bindViews();
	}

	private void bindViews() {
		mPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doPauseResume();
					show();
				}
			});
		}
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		if (mSeekBar != null) {
			mSeekBar.setMax(SEEKBAR_MAX);
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		}
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mFileName = (TextView) findViewById(R.id.mediacontroller_file_name);
		mShowing = false;
		setVisibility(View.INVISIBLE);
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			mHandler.removeCallbacks(mHide);
			OnSeekBarStartTrackingTouch(positionOf(bar.getProgress()));
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (!fromUser) {
				return;
			}
			long position = positionOf(progress);
			if (mInstantSeeking && mCtrlVideoView && mPlayer != null) {
				mPlayer.seekTo(position);
			}
			setCurrentTime(position);
			OnSeekBarProgressChanged(position);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			long position = positionOf(bar.getProgress());
			if (!mInstantSeeking && mCtrlVideoView && mPlayer != null) {
				mPlayer.seekTo(position);
			}
			mDragging = false;
			OnSeekBarStopTrackingTouch(position, bar);
			show();
		}
	};

	private long positionOf(int progress) {
		return mDuration * progress / SEEKBAR_MAX;
	}

	void setPlayer(VideoView player) {
		mPlayer = player;
	}

	void setFileName(String name) {
		if (mFileName != null) {
			mFileName.setText(name);
		}
	}

	protected VideoView getPlayer() {
		return mPlayer;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	/** true: the player follows the thumb while it is dragged; false: it seeks when the thumb is let go. */
	public void setInstantSeeking(boolean seekWhenDragging) {
		mInstantSeeking = seekWhenDragging;
	}

	/** false: the controls do not drive the player (e.g. while the video plays on another device). */
	public void setIsCtrlVideoView(boolean isCtrlVideoView) {
		mCtrlVideoView = isCtrlVideoView;
	}

	/** true: the times and the seek bar are set by the caller only, not from the player. */
	public void setIsIgnoreTotalTimeNotice(boolean isIgnore) {
		mIgnoreTotalTime = isIgnore;
	}

	public void show() {
		if (!mShowing) {
			mShowing = true;
			setVisibility(View.VISIBLE);
		}
		setProgress();
		updatePausePlay();
		mHandler.removeCallbacks(mProgressTick);
		mHandler.postDelayed(mProgressTick, PROGRESS_INTERVAL);
		mHandler.removeCallbacks(mHide);
		if (!mDragging) {
			mHandler.postDelayed(mHide, SHOW_TIMEOUT);
		}
	}

	public void hide() {
		mHandler.removeCallbacks(mHide);
		mHandler.removeCallbacks(mProgressTick);
		if (mShowing) {
			mShowing = false;
			setVisibility(View.INVISIBLE);
			if (mHiddenListener != null) {
				mHiddenListener.onHidden();
			}
		}
	}

	void toggle() {
		if (mShowing) {
			hide();
		} else {
			show();
		}
	}

	/** A tap shows or hides the controls. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return true;
	}

	public void setTotalTime(long ms) {
		mDuration = ms;
		if (mTotalTime != null) {
			mTotalTime.setText(formatTime(ms));
		}
	}

	public void setCurrentTime(long ms) {
		if (mCurrentTime != null) {
			mCurrentTime.setText(formatTime(ms));
		}
	}

	public void updateProgressBar(long position, long duration) {
		if (duration <= 0) {
			return;
		}
		mDuration = duration;
		if (mSeekBar != null && !mDragging) {
			mSeekBar.setProgress((int) (SEEKBAR_MAX * position / duration));
		}
	}

	/** Shows the player's position and duration; returns the position. */
	protected long setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long position = mPlayer.getCurrentPosition();
		if (!mIgnoreTotalTime) {
			long duration = mPlayer.getDuration();
			setTotalTime(duration);
			setCurrentTime(position);
			updateProgressBar(position, duration);
		}
		return position;
	}

	protected void updatePausePlay() {
		if (mPauseButton != null && mPlayer != null) {
			mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.mediacontroller_pause : R.drawable.mediacontroller_play);
		}
	}

	protected void doPauseResume() {
		if (mPlayer != null && mCtrlVideoView) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
		}
		updatePausePlay();
	}

	protected void OnSeekBarStartTrackingTouch(long newPositionMs) {
	}

	protected void OnSeekBarProgressChanged(long newPositionMs) {
	}

	protected void OnSeekBarStopTrackingTouch(long newPositionMs, SeekBar seekBar) {
	}

	private static String formatTime(long ms) {
		long s = Math.max(0, ms) / 1000;
		if (s >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
