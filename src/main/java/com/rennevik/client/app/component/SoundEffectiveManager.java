/*
 * Plays short sounds from a raw resource, a file path or a URI through a lazily created singleton
 * that holds one static MediaPlayer. Each play call stops and releases the previous player, builds
 * a new one with this object as completion and error listener, then prepares and starts it
 * synchronously. Setup failures are caught and only logged. No caller is told, and both listeners
 * only log.
 */
package com.rennevik.client.app.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class SoundEffectiveManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private final String LOG_TAG= "SoundEffectiveManager";  
	private static SoundEffectiveManager mSoundEffectiveManager = null;
	/**
	 * Static and replaced on every play call, so isPlaying reflects only the most recent sound.
	 */
	public static MediaPlayer mMediaPlayer = null;

	private Context mContext;

	private SoundEffectiveManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Keeps the first context given. That context is later used to open raw resources and URIs.
	 */
	public static SoundEffectiveManager instance(Context context)
	{
		if (mSoundEffectiveManager == null) {
			mSoundEffectiveManager = new SoundEffectiveManager(context);
			
		}

		return mSoundEffectiveManager;
	}

	private void initMediaPlayer()
	{
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}
	
	/**播放 raw 资源中的音效*/
	public void playRawFile(int raw_res_id)
	{
		Log.i(LOG_TAG, "playRawFile");
		
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		
		// MediaPlayer.create returns a player that is already prepared with the resource as its
		// data source.
		mMediaPlayer = MediaPlayer.create(mContext, raw_res_id);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		
		doPlayRawFile();
	}
	
	public boolean isPlaying()
	{
		// Returns false before any sound has been played.
		if (mMediaPlayer == null) {
			return false;
		}
		return mMediaPlayer.isPlaying();
	}

	/**
	 * 播放音乐
	 */
	public void playSound(String filePath)
	{
		if (filePath == null || filePath.length() == 0) {
			Log.e(LOG_TAG, "check params !");
			return;
		}

		// The old player is released and replaced before the path is set, so a second call cuts
		// off a sound still playing.
		initMediaPlayer();
		doPlayMusic(filePath);
	}

	/**
	 * 播放音乐
	 */
	public void playSound(Uri fileUri)
	{
		if (fileUri == null) {
			Log.e(LOG_TAG, "check params !");
			return;
		}

		initMediaPlayer();
		// The path is read only for logging. Playback uses the whole URI through the context, so
		// content URIs resolve as well as file ones.
		final String _path = fileUri.getPath();
		Log.i(LOG_TAG, "fileUri path: " + _path);
		doPlayMusic(fileUri);
	}
	
	private void doPlayRawFile()
	{
		// stop moves the prepared player to the stopped state, which is why prepare must run again
		// before start can play it.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}

		try {
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "IllegalArgumentException !!!!!!!!!!!!!");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.w(LOG_TAG, "IllegalStateException !!!!!!!!!!!!!");
			e.printStackTrace();
		} catch (IOException e) {
			Log.w(LOG_TAG, "IOException !!!!!!!!!!!!!");
			e.printStackTrace();
		}
	}


	private void doPlayMusic(Uri media_uri)
	{
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext, media_uri);
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (IOException e) {
			Log.w(LOG_TAG, "IOException !!!!!!!!!!!!!");
		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "IllegalArgumentException !!!!!!!!!!!!!");
		}
	}

	private void doPlayMusic(String media_path)
	{
		Log.i(LOG_TAG, "play: " + media_path);
		
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(media_path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (IOException e) {
			Log.w(LOG_TAG, "IOException !!!!!!!!!!!!!");
		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "IllegalArgumentException !!!!!!!!!!!!!");
		} 
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e(LOG_TAG,"play errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
		// Returning true marks the error as handled, so onCompletion is not also called.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Log.i(LOG_TAG, "onCompletion..................................");
	}
}
