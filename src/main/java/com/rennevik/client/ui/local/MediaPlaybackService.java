/*
 * Keeps one MediaPlayer for the service's whole life: it is created in onCreate, released in
 * onDestroy, and driven through the binder stub that onBind hands to clients. mLoaded records
 * whether the player holds a prepared track, and the playback calls check it first, so a failed
 * open leaves the service idle. When a track ends, onCompletion picks the next queue index and
 * goes through the same stub methods clients use, so the same broadcasts go out.
 */
package com.rennevik.client.ui.local;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.Random;

/**
 * The old music player's playback service (ActivityMediaMusicPlaying binds it through
 * MusicUtils): plays a queue of files on a MediaPlayer, going on to the next one by the repeat
 * and shuffle modes. It broadcasts PLAYSTATE_CHANGED when playing starts or stops and
 * META_CHANGED when the current track changes.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {
	private static final String LOG_TAG = "MediaPlaybackService";
	public static final String PLAYSTATE_CHANGED = "com.rennevik.client.playstatechanged";
	public static final String META_CHANGED = "com.rennevik.client.ui.local.metachanged";

	private MediaPlayer mPlayer;
	private boolean mLoaded = false;
	private String[] mQueue = new String[0];
	/**
	 * This is -1 until a track is opened. It can also hold an index outside the queue, and then
	 * nothing is loaded.
	 */
	private int mPos = -1;
	private int mRepeatMode = 0;
	private int mShuffleMode = 0;
	private final Random mRandom = new Random();

	private final ServiceStub mBinder = new ServiceStub();

	private class ServiceStub extends IMediaPlaybackService.Stub {
		public void open(String[] paths, int position) {
			mQueue = paths;
			mPos = -1;
			setQueuePosition(position);
		}

		public int getQueuePosition() {
			return mPos;
		}

		public void setQueuePosition(int index) {
			// Resetting first puts the player back in the idle state, where setDataSource is
			// accepted. stop resets only when a track was loaded, and a failed prepare resets in
			// the catch.
			stop();
			mPos = index;
			if (index >= 0 && index < mQueue.length) {
				try {
					mPlayer.setDataSource(mQueue[index]);
					mPlayer.prepare();
					mLoaded = true;
				} catch (IOException e) {
					Log.e(LOG_TAG, "无法打开 " + mQueue[index] + ": " + e);
					mPlayer.reset();
				}
			}
			sendBroadcast(new Intent(META_CHANGED));
		}

		public boolean isPlaying() {
			return mLoaded && mPlayer.isPlaying();
		}

		public void play() {
			if (mLoaded && !mPlayer.isPlaying()) {
				mPlayer.start();
				sendBroadcast(new Intent(PLAYSTATE_CHANGED));
			}
		}

		public void pause() {
			if (isPlaying()) {
				mPlayer.pause();
				sendBroadcast(new Intent(PLAYSTATE_CHANGED));
			}
		}

		public void stop() {
			if (mLoaded) {
				mPlayer.reset();
				mLoaded = false;
				sendBroadcast(new Intent(PLAYSTATE_CHANGED));
			}
		}

		public long position() {
			return mLoaded ? mPlayer.getCurrentPosition() : -1;
		}

		public long duration() {
			return mLoaded ? mPlayer.getDuration() : -1;
		}

		public void seek(long pos) {
			if (mLoaded) {
				mPlayer.seekTo((int) pos);
			}
		}

		public void setRepeatMode(int repeatMode) {
			mRepeatMode = repeatMode;
		}

		public void setShuffleMode(int shuffleMode) {
			mShuffleMode = shuffleMode;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Example with 3 tracks at index 2. With no repeat or shuffle, next is 3, which is past
		// the end, so playback stops. Repeat mode 2 wraps to 0 instead. Repeat mode 1 replays
		// index 2, and it takes priority over shuffle.
		int next = mPos + 1;
		if (mRepeatMode == 1) {
			next = mPos;
		} else if (mShuffleMode == 1) {
			next = mRandom.nextInt(mQueue.length);
		} else if (next >= mQueue.length && mRepeatMode == 2) {
			next = 0;
		}
		if (next < mQueue.length) {
			mBinder.setQueuePosition(next);
			mBinder.play();
		} else {
			mBinder.stop();
		}
	}
}
