// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget.VideoView). Vitamio is a renderer: this black View decodes
// and shows nothing. setVideoPath checks that the address opens (http/https: a GET answers below 400; a local path:
// the file exists; other schemes such as rtsp: accepted), then on the main looper reports onPrepared, starts playing
// and reports buffering start and end; otherwise onError. The position runs on SystemClock.uptimeMillis() while
// playing, over a fixed duration of 10 minutes, and onCompletion comes when it reaches the end.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
	private static final String LOG_TAG = "VideoView";
	static final long DURATION = 10 * 60 * 1000;
	private static final int ERROR_UNKNOWN = 1;

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mPlayer = new MediaPlayer();
	private MediaController mController;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;
	private MediaPlayer.OnPreparedListener mOnPrepared;
	private MediaPlayer.OnErrorListener mOnError;
	private MediaPlayer.OnInfoListener mOnInfo;
	private MediaPlayer.OnCompletionListener mOnCompletion;

	private int mState = STATE_IDLE;
	/** Counts setVideoPath/stopPlayback calls, so answers for an earlier address are dropped. */
	private int mOpenCount;
	private boolean mStartWhenPrepared;
	private long mSeekWhenPrepared;
	/** Position at mStartedAt (uptime) while playing, the position otherwise. */
	private long mPosition;
	private long mStartedAt;

	private final Runnable mEndCheck = new Runnable() {
		@Override
		public void run() {
			if (mState != STATE_PLAYING) {
				return;
			}
			if (getCurrentPosition() < DURATION) {
				scheduleEndCheck();
				return;
			}
			mPosition = DURATION;
			mState = STATE_COMPLETED;
			if (mOnCompletion != null) {
				mOnCompletion.onCompletion(mPlayer);
			}
		}
	};

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(final String path) {
		final int open = ++mOpenCount;
		mHandler.removeCallbacks(mEndCheck);
		mState = STATE_PREPARING;
		mStartWhenPrepared = true;
		mSeekWhenPrepared = 0;
		mPosition = 0;
		Log.i(LOG_TAG, "open " + path);
		final Uri uri = Uri.parse(path == null ? "" : path);
		String scheme = uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean ok = httpAnswers(path);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							opened(open, ok, uri);
						}
					});
				}
			}, "VideoViewOpen").start();
			return;
		}
		final boolean ok;
		if (scheme == null) {
			ok = path != null && new File(path).isFile();
		} else if ("file".equalsIgnoreCase(scheme)) {
			ok = uri.getPath() != null && new File(uri.getPath()).isFile();
		} else {
			ok = true;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				opened(open, ok, uri);
			}
		});
	}

	private static boolean httpAnswers(String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			Log.i(LOG_TAG, "HTTP " + code + " " + address);
			return code < 400;
		} catch (IOException e) {
			Log.w(LOG_TAG, "can't open " + address + ": " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void opened(final int open, boolean ok, Uri uri) {
		if (open != mOpenCount) {
			return;
		}
		if (!ok) {
			mState = STATE_ERROR;
			if (mOnError != null) {
				mOnError.onError(mPlayer, ERROR_UNKNOWN, 0);
			}
			return;
		}
		mState = STATE_PREPARED;
		mPosition = mSeekWhenPrepared;
		if (mController != null) {
			mController.setFileName(uri.getLastPathSegment());
		}
		if (mOnPrepared != null) {
			mOnPrepared.onPrepared(mPlayer);
		}
		if (open != mOpenCount) {
			return;
		}
		if (mStartWhenPrepared) {
			start();
		}
		if (mController != null) {
			mController.show();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (open == mOpenCount && mOnInfo != null) {
					mOnInfo.onInfo(mPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
				}
			}
		});
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (open != mOpenCount) {
					return;
				}
				if (mOnBufferingUpdate != null) {
					mOnBufferingUpdate.onBufferingUpdate(mPlayer, 100);
				}
				if (mOnInfo != null) {
					mOnInfo.onInfo(mPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
				}
			}
		});
	}

	public boolean isInPlaybackState() {
		return mState == STATE_PREPARED || mState == STATE_PLAYING || mState == STATE_PAUSED || mState == STATE_COMPLETED;
	}

	public boolean isPlaying() {
		return mState == STATE_PLAYING;
	}

	public void start() {
		mStartWhenPrepared = true;
		if (isInPlaybackState() && mState != STATE_PLAYING) {
			if (mState == STATE_COMPLETED) {
				mPosition = 0;
			}
			mStartedAt = SystemClock.uptimeMillis();
			mState = STATE_PLAYING;
			scheduleEndCheck();
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mState == STATE_PLAYING) {
			mPosition = getCurrentPosition();
			mState = STATE_PAUSED;
			mHandler.removeCallbacks(mEndCheck);
		}
	}

	public void seekTo(long ms) {
		long position = Math.max(0, Math.min(DURATION, ms));
		if (!isInPlaybackState()) {
			mSeekWhenPrepared = position;
			return;
		}
		mPosition = position;
		if (mState == STATE_PLAYING) {
			mStartedAt = SystemClock.uptimeMillis();
			scheduleEndCheck();
		} else if (mState == STATE_COMPLETED) {
			mState = STATE_PAUSED;
		}
	}

	public void stopPlayback() {
		mOpenCount++;
		mHandler.removeCallbacks(mEndCheck);
		mState = STATE_IDLE;
		mStartWhenPrepared = false;
		mPosition = 0;
	}

	/** The picture's surface goes with the window, and the player with it, as on a phone. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlayback();
	}

	public long getCurrentPosition() {
		if (mState == STATE_PLAYING) {
			return Math.min(DURATION, mPosition + SystemClock.uptimeMillis() - mStartedAt);
		}
		return isInPlaybackState() ? mPosition : 0;
	}

	/** The fixed duration once prepared, 0 while unknown. */
	public long getDuration() {
		return isInPlaybackState() ? DURATION : 0;
	}

	private void scheduleEndCheck() {
		mHandler.removeCallbacks(mEndCheck);
		mHandler.postDelayed(mEndCheck, DURATION - getCurrentPosition());
	}

	/** The stand-in keeps no buffer. */
	public void setBufferSize(int bufSize) {
	}

	public void setMediaController(MediaController controller) {
		mController = controller;
		if (controller != null) {
			controller.setPlayer(this);
		}
	}

	/** A tap shows or hides the controller. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isInPlaybackState() && mController != null) {
			mController.toggle();
		}
		return true;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdate = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnError = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfo = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletion = l;
	}
}
