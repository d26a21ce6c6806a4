/*
 * Runs a started service that takes play, start, pause and stop commands as intent extras and
 * drives one static MediaPlayer. It reports service start, completion, errors, track duration and
 * playback position as broadcasts on a single action. A PLAY command checks the file and stores
 * its path. doPlayMusic then resets, prepares and starts the player, and launches a
 * ThreadGetPosition that polls the position once a second. Completion, player errors and failed
 * setup all flag that thread to end, and error reports reuse the stored path, so the path is set
 * before playback begins.
 */
package com.rennevik.client.app.component;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.rennevik.client.app.component.MusicPlayerConstants.BroadcastMediaPlayInfo;
import com.rennevik.client.app.component.MusicPlayerConstants.ServiceCommand;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays one file at a time on a static MediaPlayer and reports its state through
 * "com.rennevik.client.broadcast_media_play" broadcasts, told apart by the "type" extra.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private final static String LOG_TAG = "MusicPlayerService";
	
	/**
	 * Static, so it outlives a single service instance. onCreate releases any leftover player, and
	 * onDestroy nulls the field, which also ends the polling loop.
	 */
	public static MediaPlayer mMediaPlayer = null;
	
	/**
	 * Path of the last file accepted by PLAY. Error broadcasts raised later from player callbacks
	 * report this value.
	 */
	private String mCurPlayingFileFullPath;

    @Override  
    public IBinder onBind(Intent intent) {  
    	
        // Returning null refuses binding, so clients drive the service only through startService
        // intents.
        return null;  
    }
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// A player left by an earlier instance in the static field is reset and released before a
		// fresh one is created, so its native resources are freed.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		
		sendBroadcastServiceHasStarted();
	}
	
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The system passes a null intent when it restarts the service with nothing to redeliver,
		// and nothing is played then.
		if (intent == null) {
			Log.i(LOG_TAG, "intent is null");
			return super.onStartCommand(intent, flags, startId);
		}
		
		// 0: play, 1: resume, 2: pause, 3: stop
		final int command_type = intent.getIntExtra(ServiceCommand.SERVICE_COMMAND_TYPE, ServiceCommand.PLAY);
		
		// An intent with no type extra is treated as PLAY, and unknown values fall through to
		// default and are ignored.
		switch (command_type) {
		case ServiceCommand.PLAY:
		{
			String path = intent.getStringExtra(ServiceCommand.SERVICE_COMMAND_MEDIA_FULL_PATH);
			// A null or empty path is only logged, with no broadcast. A missing file is reported
			// with its path. In both cases the current playback is left untouched.
			if (path != null && path.length() != 0) {
				File f = new File(path);
				if (! f.exists()) {
					Log.w(LOG_TAG, "file is not exists");
					sendBroadCastError(path);
					break;
				}
				
				// Stored before playing, so a failure inside doPlayMusic reports this file rather
				// than the previous one.
				mCurPlayingFileFullPath = path;
				doPlayMusic(path);
				
			} else {
				Log.w(LOG_TAG, "invalide file path");
			}
			
			break;
		}
		
		case ServiceCommand.START:
		{
			mMediaPlayer.start();
			break;
		}
		
		case ServiceCommand.PAUSE:
		{
			mMediaPlayer.pause();
			break;
		}
		
		case ServiceCommand.STOP:
		{
			// The polling thread is flagged first, so it stops sending positions for a stopped
			// player.
			if (mThreadGetPostion != null) {
				mThreadGetPostion.toDie();
			}
			mMediaPlayer.stop();
			break;
		}
		
		default: break;
		}

		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Log.i(LOG_TAG, "onCompletion..................................");
		sendBroadCastCompletion();
		killThreadGetPosition();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e(LOG_TAG, "play errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
		processPlayException();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	
	private void sendBroadcastServiceHasStarted()
	{
		Intent intent = new Intent();
		intent.setAction(BroadcastMediaPlayInfo.ACTION);
		intent.putExtra(BroadcastMediaPlayInfo.TYPE, BroadcastMediaPlayInfo.TYPE_SERVICE_STARTED);
		sendBroadcast(intent);
	}
	
	private void sendBroadCastCompletion()
	{
		Intent intent = new Intent();
		intent.setAction(BroadcastMediaPlayInfo.ACTION);
		intent.putExtra(BroadcastMediaPlayInfo.TYPE, BroadcastMediaPlayInfo.TYPE_COMPLETION);
		sendBroadcast(intent);
	}

	private void sendBroadCastError(String error_file)
	{
		Intent intent = new Intent();
		intent.setAction(BroadcastMediaPlayInfo.ACTION);
		intent.putExtra(BroadcastMediaPlayInfo.TYPE, BroadcastMediaPlayInfo.TYPE_ERROR);
		// The TYPE_ERROR constant doubles as the extra key carrying the failing path. From the
		// player callbacks, this path is null if no PLAY has been accepted yet.
		intent.putExtra(BroadcastMediaPlayInfo.TYPE_ERROR, error_file);
		sendBroadcast(intent);
	}

	private void sendBroadCastProgress(int progress)
	{
		Intent intent = new Intent();
		intent.setAction(BroadcastMediaPlayInfo.ACTION);
		intent.putExtra(BroadcastMediaPlayInfo.TYPE, BroadcastMediaPlayInfo.TYPE_PROGRESS);
		// As with errors, the type constant is also the key for the value, here the position in
		// milliseconds.
		intent.putExtra(BroadcastMediaPlayInfo.TYPE_PROGRESS, progress);
		sendBroadcast(intent);
	}
	
	private void sendBroadCastMaxProgress(int max_progress)
	{
		Intent intent = new Intent();
		intent.setAction(BroadcastMediaPlayInfo.ACTION);
		intent.putExtra(BroadcastMediaPlayInfo.TYPE, BroadcastMediaPlayInfo.TYPE_MAX_PROGRESS);
		intent.putExtra(BroadcastMediaPlayInfo.TYPE_MAX_PROGRESS, max_progress);
		sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// The thread is flagged before the player is released. Nulling the static field also fails
		// the loop's null test and its local copy check.
		killThreadGetPosition();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		Log.i(LOG_TAG, "service onDestroy");
	}
	
	private void doPlayMusic(String media_path)
	{
		Log.i(LOG_TAG, "play: " + media_path);
		try {
			// reset returns the player to the idle state that setDataSource requires, whether it
			// last played, stopped or failed.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(media_path);
			
			// prepare is synchronous, so it blocks the calling thread, here the service's main
			// thread, until the file is ready to start.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			
			// Duration is in milliseconds, e.g. 180000 for a three-minute track, so receivers can
			// size a progress bar before the first position update.
			sendBroadCastMaxProgress(mMediaPlayer.getDuration());
			
			// A thread left from the previous track is flagged to end before a new one starts
			// polling.
			if (mThreadGetPostion != null) {
				mThreadGetPostion.toDie();
			}
			// 启动线程，获取播放进度
			mThreadGetPostion = new ThreadGetPosition();
			mThreadGetPostion.start();
			
		} catch (IOException e) {
			Log.w(LOG_TAG, "IOException !!!!!!!!!!!!!");
			processPlayException();
		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "IllegalArgumentException !!!!!!!!!!!!!");
			processPlayException();
		} catch (Exception e) {
			Log.i(LOG_TAG, "Exception");
			processPlayException();
		}
	}
	
	private void processPlayException()
	{
		killThreadGetPosition();
		sendBroadCastError(mCurPlayingFileFullPath);
	}
	
	private void killThreadGetPosition()
	{
		if (mThreadGetPostion != null) {
			mThreadGetPostion.toDie();
		}
	}
	
	private ThreadGetPosition mThreadGetPostion;
	
	// 启动线程，获取播放进度
	private class ThreadGetPosition extends Thread implements Runnable
	{
		/**
		 * Atomic, so the flag set by toDie from the service thread is seen by this polling thread.
		 */
		private AtomicBoolean m_alive = new AtomicBoolean(true);

		@Override
		public void run()
		{
			int total = 0;
			
			// Duration is read only once. If the thread was flagged before running, total stays 0
			// and the loop below never runs.
			if (m_alive.get()) {
				total = mMediaPlayer.getDuration();
			}
			
			int progress = 0;
			
			// The loop ends when the thread is flagged, when the player is nulled, or once the
			// position reaches the duration. E.g. a total of 180000 ms stops after roughly 180
			// one-second polls.
			while (m_alive.get() && mMediaPlayer != null && progress < total) {
				try {
					Thread.sleep(1000);
					
					// A local copy is taken because onDestroy can null the static field between
					// the check and the call.
					MediaPlayer mp = mMediaPlayer;
					if (mp != null && m_alive.get()) {
						progress = mp.getCurrentPosition();
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					// If the position query throws this exception, polling ends without a final
					// broadcast.
					break;
				}

				// Sent after every poll even when the position was not re-read, which repeats the
				// previous value.
				sendBroadCastProgress(progress);
			}
			
			Log.i(LOG_TAG, "thread to die....................");
		}

		public void toDie()
		{
			m_alive.set(false);
		}
	}
}
