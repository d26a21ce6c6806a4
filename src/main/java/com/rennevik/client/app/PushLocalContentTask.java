/*
 * Pushes a local media file to a DLNA renderer by serving it through the local HTTP service and
 * sending that URL to the DLNA client. execute takes exactly two strings, the file path and the
 * display name; any other count returns false. The background step starts the service, waits for
 * it, builds the URL and pushes, then records the local path and position in the push play state.
 * onPostExecute reports statistics and shows a toast on failure. The setters must be called before
 * execute to take effect.
 */
package com.rennevik.client.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.rennevik.client.R;
import com.rennevik.http.server.HttpServService;
import com.rennevik.share.dlna.MediaPushPlayState;
import com.rennevik.tools.AndroidTools;

import java.net.URLEncoder;

public class PushLocalContentTask extends AsyncTask<String , Integer ,Boolean>{
	
	public PushLocalContentTask(Context content , String mediaType) {
		mcontext = content;
		mMediaType = mediaType;
		mApp = (ClientApp2) mcontext.getApplicationContext();
	}
	
	
	public void setTargetUuid(String targetUuid) {
		mTargetUuid = targetUuid;
	}

	public void setPlayLocalPath(String playLocalPath){
		mPlayLocalPath = playLocalPath;
	}
	
	public void setPlayLocalPos(int playLocalPos){
		mPlayLocalPos = playLocalPos;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean ok = false;
		if(params.length != 2)
		{
			return ok;
		}
		String playName = params[1];
		Intent servIntent = new Intent(mcontext, HttpServService.class);
		mcontext.startService(servIntent);
		// The service binds its server asynchronously: the URL names the port it bound.
		for (int i = 0; i < 50 && !HttpServService.isServing(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		
		// substring(1) drops the path's first character and URLEncoder also encodes "/", so
		// "/sdcard/a b.mp3" becomes "sdcard%2Fa+b.mp3" after the host.
		String  playUrl = HttpServService.sHttpServerHost + "/" + URLEncoder.encode(params[0].substring(1));
		Log.i(LOGTAG, "PushLocalContentTask. path = "+ params[0].substring(1));
		Log.i(LOGTAG, "PushLocalContentTask. url = "+ playUrl);
		
		// Without a target uuid, the overload that takes no device is used.
		if( mTargetUuid == null ){
			ok =  mApp.getDlnaClient().playOnlineMedia(mMediaType, playName, playUrl , MediaPushPlayState.VIEW_TYPE_MUSIC_LIST , false );
		}else{
			ok =  mApp.getDlnaClient().playOnlineMedia(mMediaType, playName, mTargetUuid, playUrl , MediaPushPlayState.VIEW_TYPE_MUSIC_LIST , false );
		}
		
		// The local path and position are set after the push, and only if the client returns a
		// play state.
		MediaPushPlayState pushPlayState = mApp.getDlnaClient().getPushMediaPlayState();
		if( pushPlayState != null){
			pushPlayState.setPlayLocalPath(mPlayLocalPath);
			pushPlayState.setPlayLocalPos(mPlayLocalPos);
		}
		return ok;
	}
	@Override
	protected void onPostExecute(Boolean result) {	
		// onPostExecute runs on the UI thread, so the statistics call and the toast happen there.
		AndroidTools.statisticsPush(mApp, result , true);
		if( ! result ){
			AndroidTools.ToastShow(mcontext, R.string.toast_push_failed, false);
		}
	}
	
	private ClientApp2 mApp;
	private String mTargetUuid;
	private Context mcontext;
	private String mMediaType;
	private String mPlayLocalPath;
	private int mPlayLocalPos;
	private static final String LOGTAG = "PushLocalContentTask";
}
