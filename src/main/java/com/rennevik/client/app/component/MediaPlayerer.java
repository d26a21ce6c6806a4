/*
 * Client-side front for MusicPlayerService. init registers a receiver for play-info broadcasts and
 * starts the service. play, pause, start and stop send commands as start intents. When the service
 * broadcasts that it has started, the receiver takes the service's static MediaPlayer, attaches a
 * Visualizer and an Equalizer to its audio session and marks this object initialized. Later
 * completion, error, progress and max-progress broadcasts are forwarded to the notifier. unInit
 * stops the service, releases the effects and unregisters the receiver.
 */
package com.rennevik.client.app.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.media.audiofx.Visualizer.OnDataCaptureListener;
import android.util.Log;

import com.rennevik.client.app.component.MusicPlayerConstants.BroadcastMediaPlayInfo;
import com.rennevik.client.app.component.MusicPlayerConstants.ServiceCommand;

public class MediaPlayerer {
	private static final String LOG_TAG = "MediaPlayerer";

	private MediaPlayer mMediaPlayer;
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;
	private IMediaPlayNotify mNotifier;
	private BroadcastReceiver mPlayInfoBroadcast;
	private IntentFilter filter;
	private Context mContext;
	/**
	 * Set true only when the service-started broadcast has been handled, not when init returns, so
	 * callers should poll isInitialized before using seekTo or isPlaying.
	 */
	private boolean mIsInitialized = false;

	public MediaPlayerer(Context context) {
		mContext = context;
	}

	public void init() {
		initBroadcast();
		initService();
	}

	public void unInit() {
		Intent localIntent = new Intent();
		localIntent.setClass(mContext, MusicPlayerService.class);
		mContext.stopService(localIntent);

		if (mVisualizer != null) {
			mVisualizer.release();
		}
		if (mEqualizer != null) {
			mEqualizer.release();
		}
		// unInit requires a prior init, because the receiver it unregisters is created and
		// registered there.
		mContext.unregisterReceiver(mPlayInfoBroadcast);
		mIsInitialized = false;
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	private void initBroadcast() {
		mPlayInfoBroadcast = new PlayInfoBroadcastReceiver();
		filter = new IntentFilter(
				BroadcastMediaPlayInfo.ACTION);
		mContext.registerReceiver(mPlayInfoBroadcast, filter);
	}

	private void initService() {
		Intent localIntent = new Intent();
		localIntent.setClass(mContext, MusicPlayerService.class);
		mContext.startService(localIntent);
	}

	private void initVisualizer() {
		if (mMediaPlayer == null) {
			Log.e(LOG_TAG, "mMediaPlayer is null! (initVisualizer)");
			return;
		}

		// The maximum capture rate is in milliHertz, and the listener below asks for half of it.
		final int maxCR = Visualizer.getMaxCaptureRate();
		Log.i(LOG_TAG, "maxCR: " + maxCR);

		int audioSessionId = mMediaPlayer.getAudioSessionId();
		Log.i(LOG_TAG, "audio session id: " + audioSessionId);
		// An audio session id of zero is treated as not ready, so neither a visualizer nor an
		// equalizer is created.
		if (audioSessionId == 0) {
			Log.e(LOG_TAG, "has not init visualizer");
			return;
		}
		mVisualizer = new Visualizer(audioSessionId);

		final int[] range = Visualizer.getCaptureSizeRange();
		Log.i(LOG_TAG, "range: " + range[0] + "  " + range[1]);
		// Uses the smallest supported capture size.
		mVisualizer.setCaptureSize(range[0]);

		mVisualizer.setDataCaptureListener(new OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer,
					byte[] waveform, int samplingRate) {
				if (mNotifier != null) {
					mNotifier.onWaveNotify(waveform);
				}
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] fft,
					int samplingRate) {
				if (mNotifier != null) {
					mNotifier.onFftNotify(fft);
				}
			}
		}, maxCR / 2, false, true);
		mVisualizer.setEnabled(true);

		// For setting the Visualizer to be used with the audio volume
		// knobs side effect example:
		setEqualizerForVolumeSideEffect();
	}

	private void setEqualizerForVolumeSideEffect() {
		if (mMediaPlayer == null) {
			Log.e(LOG_TAG, "mMediaPlayer is null! (setEqualizerForVolumeSideEffect)");
			return;
		}

		// The equalizer runs at priority 0 on the same audio session as the player.
		mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
		mEqualizer.setEnabled(true);
	}

	public void setNotifier(IMediaPlayNotify notifier) {
		mNotifier = notifier;
	}

	// 调用者应先调用init启动服务, 不再使用时调用unInit停止服务

	// 以下播放控制方法都是使用intent发送消息，实际的播放控制会在SERVICE中响应

	public void play(String fullPath) {
		// Each command intent names the service class explicitly and carries an int code from
		// ServiceCommand under SERVICE_COMMAND_TYPE. Play also adds the media path.
		Intent localIntent = new Intent();
		localIntent.putExtra(ServiceCommand.SERVICE_COMMAND_TYPE,
				ServiceCommand.PLAY);
		localIntent.putExtra(ServiceCommand.SERVICE_COMMAND_MEDIA_FULL_PATH, fullPath);
		localIntent.setClass(mContext, MusicPlayerService.class);
		mContext.startService(localIntent);
	}

	public void pause() {
		Log.i(LOG_TAG, "pause");
		Intent localIntent = new Intent();
		localIntent.putExtra(ServiceCommand.SERVICE_COMMAND_TYPE,
				ServiceCommand.PAUSE);
		localIntent.setClass(mContext, MusicPlayerService.class);
		mContext.startService(localIntent);
	}

	public void start() {
		Log.i(LOG_TAG, "start");
		Intent localIntent = new Intent();
		localIntent.putExtra(ServiceCommand.SERVICE_COMMAND_TYPE,
				ServiceCommand.START);
		localIntent.setClass(mContext, MusicPlayerService.class);
		mContext.startService(localIntent);
	}

	public void stop() {
		Log.i(LOG_TAG, "stop");
		Intent localIntent = new Intent();
		localIntent.putExtra(ServiceCommand.SERVICE_COMMAND_TYPE,
				ServiceCommand.STOP);
		localIntent.setClass(mContext, MusicPlayerService.class);
		mContext.startService(localIntent);
	}

	public void seekTo(int i) {
		// Unlike the intent-based commands, this acts at once on the service's static player,
		// which must already exist.
		MusicPlayerService.mMediaPlayer.seekTo(i);
	}

	public boolean isPlaying() {
		return MusicPlayerService.mMediaPlayer.isPlaying();
	}

	private class PlayInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the TYPE extra. A missing type, or a type not listed below, is
			// ignored.
			String type = intent.getStringExtra(BroadcastMediaPlayInfo.TYPE);
			if (type != null) {
				if (type.equals(BroadcastMediaPlayInfo.TYPE_SERVICE_STARTED)) {
					processServiceStarted();
				} else if (type.equals(BroadcastMediaPlayInfo.TYPE_COMPLETION)) {
					Log.i(LOG_TAG, "completion");
					processCompletion();
				} else if (type.equals(BroadcastMediaPlayInfo.TYPE_ERROR)) {
					Log.i(LOG_TAG, "error");
					String errorInfo = intent
							.getStringExtra(BroadcastMediaPlayInfo.TYPE_ERROR);
					processError(errorInfo);
				} else if (type.equals(BroadcastMediaPlayInfo.TYPE_MAX_PROGRESS)) {
					int maxProgress = intent.getIntExtra(
							BroadcastMediaPlayInfo.TYPE_MAX_PROGRESS, 0);
					Log.i(LOG_TAG, "max progress: " + maxProgress);
					processMaxProgress(maxProgress);
				} else if (type.equals(BroadcastMediaPlayInfo.TYPE_PROGRESS)) {
					int progress = intent.getIntExtra(
							BroadcastMediaPlayInfo.TYPE_PROGRESS, 0);
					Log.i(LOG_TAG, "progress: " + progress);
					processProgress(progress);
				}
			}
		}

		private void processServiceStarted() {
			// The player reference must be copied before initVisualizer, which reads mMediaPlayer
			// for its audio session.
			mMediaPlayer = MusicPlayerService.mMediaPlayer;
			initVisualizer();
			mIsInitialized = true;
		}

		private void processCompletion() {
			if (mNotifier != null) {
				mNotifier.onPlayCompletionNotify();
			}
		}

		private void processError(String errorInfo) {
			if (mNotifier != null) {
				mNotifier.onPlayErrorNotify(errorInfo);
			}
		}

		private void processMaxProgress(int max) {
			if (mNotifier != null) {
				mNotifier.onPlayMaxProgressNotify(max);
			}
		}

		private void processProgress(int progress) {
			if (mNotifier != null) {
				mNotifier.onPlayProgressNotify(progress);
			}
		}
	}
}
