/*
 * Plays one video, local or network, in a ViewSmartVideo. Video details come either from a VIEW
 * intent's data string or from enter, which writes both static fields and intent extras. onCreate
 * prefers the static fields and falls back to the extras when the URL field is null. Playback
 * starts only after Vitamio's asynchronous init finishes, lifecycle calls are forwarded to the
 * view, and the app's outside-play setup made in onCreate is undone in onDestroy.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.rennevik.client.R;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.tools.AndroidTools;

import io.vov.vitamio.LibsChecker;

public class ActivityLocalVideoPlaying extends BaseActivity implements ViewSmartVideo.OnListener{
	private String LOG_TAG = ActivityLocalVideoPlaying.class.getSimpleName();
	private ViewSmartVideo mSmartVideo;
	private static String sVideoName;
	private static String sVideoUrl;
	private static boolean sIsLocal;
	private static boolean sIsPushReenter = false;
	private static final String EXTRA_VIDEO_NAME = "video_name";
	private static final String EXTRA_VIDEO_URL = "video_url";
	private static final String EXTRA_IS_LOCAL = "is_local";
	private static final String EXTRA_IS_PUSH_REENTER = "is_push_reenter";
	
	/**
	 * The values stay in static fields until the next call, and onCreate reads them from there,
	 * or from the intent extras when the static fields have been reset.
	 */
	public static void enter(Context context,String videoName,String videoUrl,boolean isLocal,boolean isPushReenter){
		sVideoName = videoName;
		sVideoUrl = videoUrl;
		sIsLocal = isLocal;
		sIsPushReenter = isPushReenter;
		Intent intent = new Intent(context, ActivityLocalVideoPlaying.class);
		intent.putExtra(EXTRA_VIDEO_NAME, videoName);
		intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
		intent.putExtra(EXTRA_IS_LOCAL, isLocal);
		intent.putExtra(EXTRA_IS_PUSH_REENTER, isPushReenter);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_a_local_video_playing);
		Log.i(LOG_TAG, "onCreate");
		
    	Intent intent = getIntent();
    	String action = intent.getAction();
        // A VIEW intent from another app supplies a single data string, used as both name and URL
        // and always treated as local without push reenter.
        if (Intent.ACTION_VIEW.equals(action)) {
        	Log.i(LOG_TAG, "from outside video.");
    		String path = intent.getDataString();
    		sVideoName = path;
    		sVideoUrl = path;
    		sIsLocal = true;
    		sIsPushReenter = false;
        } else if (sVideoUrl == null) {
        	sVideoName = intent.getStringExtra(EXTRA_VIDEO_NAME);
        	sVideoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
        	sIsLocal = intent.getBooleanExtra(EXTRA_IS_LOCAL, false);
        	sIsPushReenter = intent.getBooleanExtra(EXTRA_IS_PUSH_REENTER, false);
        }
		Log.i(LOG_TAG, "file name: "+sVideoName + "   file path: "+sVideoUrl);		
		// Except on push reenter, the name is replaced by the last path segment of the decoded
		// URL, so ".../videos/clip.mp4" becomes "clip.mp4". With no slash, lastIndexOf gives -1
		// and the whole string is kept.
		if(!sIsPushReenter){
			String rawUrl = Uri.decode(sVideoUrl);// 解码，对于中文乱码有用
			int slashIndex = rawUrl.lastIndexOf("/");
			sVideoName = rawUrl.substring(slashIndex+1);
		}
		Log.i(LOG_TAG, "file name after decode: "+sVideoName);		
		mSmartVideo = (ViewSmartVideo) findViewById(R.id.smart_video);
        mSmartVideo.setListener(this);
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LOCAL);
        // The outside-play setup is done before the app is handed to the view and is undone in
        // onDestroy.
        mApp.initAppForOutsidePlay();
        mSmartVideo.onCreate(mApp);
        // firstPlay is called only from this init callback, so nothing plays before Vitamio is
        // ready.
        LibsChecker.asyncInitVitamio(this, new LibsChecker.OnVitamioInitObserver(){
			@Override
			public void onInitOver() {
				Log.i(LOG_TAG, "vitamio init ok");
				firstPlay();
			}	});
	}
	
	/**
	 * Local videos use pushReenter when the push flag is set and play otherwise; every non-local
	 * video is played as a network video.
	 */
	private void firstPlay(){
		if(sIsLocal){
			if(sIsPushReenter){
				Log.i(LOG_TAG, "push reenter");					
				mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LOCAL);
				mSmartVideo.pushReenter(new VideoPlayCore.LocalVideo(sVideoName, sVideoUrl));
			}else{
				mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LOCAL);
				mSmartVideo.play(new VideoPlayCore.LocalVideo(sVideoName, sVideoUrl));
			}	
		}else{
			mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_NETWORK);
			mSmartVideo.play(new VideoPlayCore.NetWorkVideo(sVideoName, sVideoUrl));
		}
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	@Override
	public void onGetVideoSource(VideoInfor videoInfor) {
		
	}



	/**
	 * Any forced screen switch closes the player.
	 */
	@Override
	public void onForceSwitchScreen(boolean isPortrait) {
		finish();
	}
	
	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
	}

	@Override
	public void onVerticalReturnButtonClicked() {
	}

	//播放出错
	@Override
	public boolean onError() {
		AndroidTools.ToastShow(this,"遗憾.. 播放出错了",false);
		return true;
	}

	//播放结束
	@Override
	public void onCompletion() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		mSmartVideo.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		super.onPause();
		mSmartVideo.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		if(mSmartVideo != null){
			mSmartVideo.onDestroy();
		}
		mApp.uninitAppForOutsidePlay();
		super.onDestroy();
	}
}
