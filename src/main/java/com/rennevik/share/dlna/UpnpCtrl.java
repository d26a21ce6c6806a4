/*
 * Turns the callbacks of UpnpController into messages for the update handler given at
 * construction, which is the class's only state. Every override logs, and most then build a
 * message whose what is a Constants code and whose obj carries the payload, and send it to that
 * handler. Server and renderer add/remove events, renderer notifications, query results and action
 * results all take this path. Query results are forwarded only when the query succeeded, forwarded
 * action results carry their success flag in either outcome, and nine callbacks only log.
 */
package com.rennevik.share.dlna;

import android.util.Log;

public class UpnpCtrl extends UpnpController {
	private static final String			LOG_TAG					= "UpnpCtrl";
	/**
	 * Receives every forwarded event; every forwarding callback dereferences it, so it must be
	 * non-null before the superclass starts delivering callbacks.
	 */
	private InformationCenter.UpdateMessageHandler		mUpdateMessageHandler;

	
	/**
	 * The agent package name goes straight to the superclass; only the handler is kept here.
	 */
	public UpnpCtrl(InformationCenter.UpdateMessageHandler updateMessageHandler, String agentPackageName) { 
		super(agentPackageName);
		mUpdateMessageHandler = updateMessageHandler;
	}
	
	private void test() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(4*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				final UpnpDeviceInfo test_info = new UpnpDeviceInfo() {{
					uuid = "xxx-xxx-xxx-xxx";
					name = "TestRender (192.168.0.1)";
				}};
				mUpdateMessageHandler.obtainMessage(Constants.MsMrChange.MR_ADD, test_info).sendToTarget();

			}
		});
		t.start();
	}

	//MediaServer
	@Override
	public boolean OnMSAdded(String uuid, String name) {
		// The device info comes from the superclass by uuid; its ip field is read for the log, so
		// the lookup must not return null. The whole UpnpDeviceInfo object is the message payload.
		UpnpDeviceInfo deviceInfo = getMSDeviceInfo(uuid);
		Log.i(LOG_TAG, "OnMSAdded add: " + name + "  ip: " + deviceInfo.ip);
		
		mUpdateMessageHandler.obtainMessage(Constants.MsMrChange.MS_ADD, deviceInfo).sendToTarget();
		return true;
	}

	@Override
	public void OnMSRemoved(String uuid) {
		Log.i(LOG_TAG, "OnMSRemoved remove: " + uuid);
		// A removal does no lookup and sends only a new String copy of the uuid, so the receiver
		// must match devices by uuid.
		mUpdateMessageHandler.obtainMessage(Constants.MsMrChange.MS_REMOVE, new String(uuid)).sendToTarget();
	}

	@Override
	public boolean OnMRAdded(String uuid, String name) {
		// Same path as a server addition, but through the renderer lookup and under MR_ADD.
		UpnpDeviceInfo deviceInfo = getMRDeviceInfo(uuid);
		Log.i(LOG_TAG, "OnMRAdded add: " + name + "  ip: " + deviceInfo.ip);
		
		mUpdateMessageHandler.obtainMessage(Constants.MsMrChange.MR_ADD, deviceInfo).sendToTarget();
		return true;
	}

	@Override
	public void OnMRRemoved(String uuid) {
		Log.i(LOG_TAG, "OnMRRemoved remove: " + uuid);
		mUpdateMessageHandler.obtainMessage(Constants.MsMrChange.MR_REMOVE, new String(uuid)).sendToTarget();
	}
	
	/**
	 * Changes of default server or renderer only log and send no message.
	 */
	@Override
	public void OnDefaultMSChanged(String uuidOld, String uuidCur) {
		Log.i(LOG_TAG, "OnDefaultMSChanged");
	}

	@Override
	public void OnDefaultMRChanged(String uuidOld, String uuidCur) {
		Log.i(LOG_TAG, "OnDefaultMRChanged");
	}
	
	@Override
	public void OnNotifyDuration(int duration) {
		Log.i(LOG_TAG, "OnNotifyDuration : " +  duration + " ms");
		// Uses the same DURATION code as a successful OnGetMediaInfoResult, so the receiver cannot
		// tell a pushed duration from a queried one.
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.DURATION, new Integer(duration)).sendToTarget();
	}
	
	@Override
	public void OnNotifyPlaybackState(int state) {
		// Maps each PLAYBACK_STATE_* value to a MediaPlayState code sent with no payload; any
		// other value logs a warning and sends nothing.
		switch (state) {
		case Constants.PLAYBACK_STATE_NO_MEDIA_PRESENT:
			Log.i(LOG_TAG, "OnNotifyPlaybackState : no media present");
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.NOMEDIA).sendToTarget();
			break;
		case Constants.PLAYBACK_STATE_TRANSITIONING:
			Log.i(LOG_TAG, "OnNotifyPlaybackState : transitioning");
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.TRANSITIONING).sendToTarget();
			break;
		case Constants.PLAYBACK_STATE_PLAYING:
			Log.i(LOG_TAG, "OnNotifyPlaybackState : playing");
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.PLAYING).sendToTarget();
			break;
		case Constants.PLAYBACK_STATE_PAUSED_PLAYBACK:
			Log.i(LOG_TAG, "OnNotifyPlaybackState : pause");
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.PAUSED).sendToTarget();
			break;
		case Constants.PLAYBACK_STATE_STOPPED:
			Log.i(LOG_TAG, "OnNotifyPlaybackState : stopped");
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.STOPED).sendToTarget();
			break;
		default:
			Log.w(LOG_TAG, "invalid play state.");
			break;
		}
	}
	
	@Override
	public void OnNotifyCurrentPosition(int position) {
		Log.i(LOG_TAG, "OnNotifyCurrentPosition: " + position);
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.POSITION, new Integer(position)).sendToTarget();
	}

	@Override
	public void OnNotifyVolume(int volume) {
		Log.i(LOG_TAG, "OnNotifyVolume : " + volume);
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.VOLUME, new Integer(volume)).sendToTarget();
	}

	@Override
	public void OnNotifyMute(boolean bMute) {
		Log.i(LOG_TAG, "OnNotifyMute : " + (bMute? "yes" : "no"));
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.MUTE, new Boolean(bMute)).sendToTarget();
	}

	/**
	 * The play speed is only logged.
	 */
	@Override
	public void OnNotifyPlaySpeed(int speed) {
		Log.i(LOG_TAG, "OnNotifyPlaySpeed : " + speed);
	}

	@Override
	public void OnMediaOpenResult(boolean bRet) {
		Log.i(LOG_TAG, "OnMediaOpenResult : " + (bRet? "success" : "failed"));
		// The success flag is boxed as the payload under MEDIAOPEN, while the result of opening
		// the next item is only logged.
		mUpdateMessageHandler.obtainMessage(Constants.MediaOpenResult.MEDIAOPEN, new Boolean(bRet)).sendToTarget();
	}

	@Override
	public void OnMediaOpenNextResult(boolean bRet) {
		Log.i(LOG_TAG, "OnMediaOpenNextResult : " + (bRet? "success" : "failed"));
	}

	@Override
	public void OnGetMediaInfoResult(boolean bRet, int duration) {
		Log.i(LOG_TAG, "OnGetMediaInfoResult : " + (bRet? "success " : "failed ") + " " + duration);
		// Sent only on success; a failed query sends nothing, so the receiver keeps whatever
		// duration it had.
		if (bRet) {
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.DURATION, new Integer(duration)).sendToTarget();
		} else {
			Log.w(LOG_TAG, "OnGetMediaInfoResult failed.");
		}
	}

	@Override
	public void OnGetPlaybackInfoResult(boolean bRet, int state, int speed) {
		// Maps states the same way as OnNotifyPlaybackState but only after a successful query; the
		// speed is ignored. For example, bRet true with PLAYBACK_STATE_PAUSED_PLAYBACK sends
		// PAUSED, and bRet false sends nothing.
		if (bRet) {
			switch (state) {
			case Constants.PLAYBACK_STATE_NO_MEDIA_PRESENT:
				Log.i(LOG_TAG, "OnGetPlaybackInfoResult : no media present");
				mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.NOMEDIA).sendToTarget();
				break;
			case Constants.PLAYBACK_STATE_TRANSITIONING:
				Log.i(LOG_TAG, "OnGetPlaybackInfoResult : transitioning");
				mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.TRANSITIONING).sendToTarget();
				break;
			case Constants.PLAYBACK_STATE_PLAYING:
				Log.i(LOG_TAG, "OnGetPlaybackInfoResult : playing");
				mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.PLAYING).sendToTarget();
				break;
			case Constants.PLAYBACK_STATE_PAUSED_PLAYBACK:
				Log.i(LOG_TAG, "OnGetPlaybackInfoResult : pause");
				mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.PAUSED).sendToTarget();
				break;
			case Constants.PLAYBACK_STATE_STOPPED:
				Log.i(LOG_TAG, "OnGetPlaybackInfoResult : stopped");
				mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.STOPED).sendToTarget();
				break;
			default:
				Log.w(LOG_TAG, "invalid play state.");
				break;
			}
		} else {
			Log.w(LOG_TAG, "OnGetPlaybackInfoResult failed.");
		}
	}

	@Override
	public void OnGetPositionInfoResult(boolean bRet, int position) {
		// The position is logged before bRet is checked, so a failed query still logs a value.
		Log.i(LOG_TAG, "OnGetPositionInfoResult: " + position);
		if (bRet) {
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.POSITION, new Integer(position)).sendToTarget();
		} else {
			Log.w(LOG_TAG, "OnGetPositionInfoResult failed.");
		}
	}

	/**
	 * Play mode results, and the next, previous, set-play-mode and set-mute results below, are
	 * only logged.
	 */
	@Override
	public void OnGetPlayModeResult(boolean bRet, int mode) {
		Log.i(LOG_TAG, "OnGetPlayModeResult");
	}

	@Override
	public void OnPlayResult(boolean bRet) {
		Log.i(LOG_TAG, "OnPlayResult : " + (bRet? "success" : "failed"));
		// Action results use MediaPlayAsyncSet codes and send the Boolean in both outcomes, unlike
		// query results, which send nothing on failure.
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayAsyncSet.START, new Boolean(bRet)).sendToTarget();
	}

	@Override
	public void OnPauseResult(boolean bRet) {
		Log.i(LOG_TAG, "OnPauseResult : " + (bRet? "success" : "failed"));
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayAsyncSet.PAUSE, new Boolean(bRet)).sendToTarget();
	}

	@Override
	public void OnStopResult(boolean bRet) {
		Log.i(LOG_TAG, "OnStopResult : " + (bRet? "success" : "failed"));
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayAsyncSet.STOP, new Boolean(bRet)).sendToTarget();
	}

	@Override
	public void OnSeekResult(boolean bRet) {
		Log.i(LOG_TAG, "OnSeekResult : " + (bRet? "success" : "failed"));
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayAsyncSet.SEEK, new Boolean(bRet)).sendToTarget();
	}

	@Override
	public void OnNextResult(boolean bRet) {
		Log.i(LOG_TAG, "OnNextResult");
	}

	@Override
	public void OnPreviousResult(boolean bRet) {
		Log.i(LOG_TAG, "OnPreviousResult");
	}

	@Override
	public void OnSetPlayModeResult(boolean bRet) {
		Log.i(LOG_TAG, "OnSetPlayModeResult");
	}

	@Override
	public void OnSetVolumeResult(boolean bRet) {
		Log.i(LOG_TAG, "OnSetVolumeResult : " + (bRet? "success" : "failed"));
		// MediaPlayAsyncSet.VOLUME carries only whether the set succeeded; the level itself
		// travels under MediaPlayState.VOLUME.
		mUpdateMessageHandler.obtainMessage(Constants.MediaPlayAsyncSet.VOLUME, new Boolean(bRet)).sendToTarget();
	}

	@Override
	public void OnGetVolumeResult(boolean bRet, int volume) {
		Log.i(LOG_TAG, "OnGetVolumeResult : " + (bRet? "success" : "failed") + "  " + volume);
		if (bRet) {
			// A successful query sends the same code and payload type as OnNotifyVolume.
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.VOLUME, new Integer(volume)).sendToTarget();
		} else {
			Log.w(LOG_TAG, "OnGetVolumeResult failed.");
		}
	}

	@Override
	public void OnSetMuteResult(boolean bRet) {
		Log.i(LOG_TAG, "OnSetMuteResult");
	}

	@Override
	public void OnGetMuteResult(boolean bRet, boolean mute) {
		Log.i(LOG_TAG, "OnGetMuteResult : " + (bRet? "success" : "failed") + "  " + (mute? "yes" : "no"));
		if (bRet) {
			// A successful query sends the mute state under the same code as OnNotifyMute.
			mUpdateMessageHandler.obtainMessage(Constants.MediaPlayState.MUTE, new Boolean(mute)).sendToTarget();
		} else {
			Log.w(LOG_TAG, "OnGetMuteResult failed.");
		}
	}
}
