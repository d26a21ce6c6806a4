/*
 * Plays one video stream full screen in a VideoView, with an overlay controller, a title bar and a
 * bar of navigation buttons. Two static entry points fill static fields before starting the
 * activity: either the online video and its definition list, or a local video name and its origin.
 * onCreate then picks online or local mode by whether the online-content extra is present. For
 * online content, a JsVideoPlayParser reports parsed media lists, and episode, previous/next and
 * definition choices resolve a source site before posting to PlayVideoHandler, which calls
 * playVideo. While a popup is open, mIsHasPopWindow keeps the controller on screen; playback
 * position is saved on pause or definition change and restored in onPrepared.
 */
package com.rennevik.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.JSParsedData;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.app.VideoSourceInfor;
import com.rennevik.client.ui_v2.WindowDMRDeviceListLikeDialog;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class ActivityVideoPlaying extends Activity implements View.OnClickListener,
		ViewMediaController.AttachListener, MediaController.OnHiddenListener, ViewMediaController.ProgressChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
	
	private static String LOG_TAG = "ActivityVideoPlaying";

	public static String INTENT_PARAM_STREAM_URL = "stream_url";
	public static String INITENT_PARAM_EPISODE_NUMBER = "episode_number";
	public static String INTENT_PARAM_FROM_SITE = "from_site";
	/**
	 * The extra is stored with its own key string as the value; onCreate only tests whether it is
	 * present.
	 */
	public static String INTENT_PARAM_ONLINE_CONTENT = "online_content";
		
	/**
	 * Static, so startPlayingView can hand the video over before the activity exists. No code in
	 * this class resets it, so it keeps the last online video even after a local start.
	 */
	private static VideoInfor sPlayingVideo;
	/**
	 * Written only by startLocalOrLocalNetworkPlayingView and read in the local branch of init for
	 * the title and the origin notice.
	 */
	private static String sLocalOrLocalNetworkVideoName = null;
	private static String sFromLocalOrLocalNetwork = null;
	
	// RelativeLayout part
	private RelativeLayout mTitleBar;
	private LinearLayout mNaviBar;

	// Title bar view
	private Button mBtnReturn;
	private TextView mTitleHeadLine;

	// Navigator bar view
	private LinearLayout mNaviBtnPushLayout;
	private LinearLayout mNaviBtnSettingLayout;
	private LinearLayout mNaviBtnDefinitionLayout;
	private LinearLayout mNaviBtnVolumeLayout;
	private LinearLayout mNaviBtnSourceLayout;
	private LinearLayout mNaviBtnepisodeLayout;
	private LinearLayout mNaviPreviousLayout;
	private LinearLayout mNaviNextLayout;
	private TextView mFromSiteNotice;
	/**
	 * Image states shared by changeNaviBarButtonFocus and changeDefinitionNaviIcon; the latter
	 * compares against the literal values 1, 2 and 3, so these numbers must stay as they are.
	 */
	private static final int NAVI_BTN_IMAGE_GRAY = 1;
	private static final int NAVI_BTN_IMAGE_NOMAL = 2;
	private static final int NAVI_BTN_IMAGE_FOCUS = 3;
	
	// Volume adjust window
	private TextView mVolumeTextView;
	private SeekBar mVolumeSeekBar;
	private int mSaveVolume = 0;
	private PopupWindow volumeAdjustPopWindow;
	/**
	 * Computed in initVolumeAdjustWindow; the height is also subtracted when placing the popup
	 * above the navigation bar.
	 */
	private int volumePopWindowWidth = 0;
	private int volumePopWindowHeight = 0;
	

	// Seek time notice window
	private PopupWindow mSeekTimeNoticePopWindow;
	private TextView mSeekTimeNotice;

	private WebView mParserWebView;
	private JsVideoPlayParser mVideoPlayParser;
	private	 JSParsedData mJSParseData;
	private ViewMediaController mMediaController;
	private VideoView mVideoView;
	private TextView current_definition_notice;
	/**
	 * Shown while a stream is loading; dismissed in onPrepared, on a buffering-start info event,
	 * or in onDestroy.
	 */
	private CommomProgressDialog loadingBar = new CommomProgressDialog();

	private WindowSourceSiteList mSourceListPopWindow;
	private WindowEpisodeGridView mEpisodeGridViewPopWindow;
	/**
	 * Site indexes of the online video, used as the search list for episode names and for sources
	 * when the current site lacks an episode.
	 */
	private List<Long> mSiteIndexs;
	private String mCurrentSiteShowName;
	/**
	 * Zero-based episode position, used directly as an index into mEpisodeNames for the title.
	 */
	private int mCurrentEpisodeNumber = 0;
	/**
	 * Site of the current source; stays -1 until a source is found, and is cast to int for
	 * getVideoSourceInfor lookups.
	 */
	private long mCurrentSiteIndex = -1;
	
	/**
	 * Created while the activity object is constructed, so it is bound to that thread's looper;
	 * message 0 plays the first parsed media URL and message 1 plays the URL in obj.
	 */
	private PlayVideoHandler mPlayVideoHandler = new PlayVideoHandler();

	/**
	 * Set before any popup is shown and cleared by the popups' dismiss or select callbacks;
	 * onHidden re-shows the controller while it is true.
	 */
	private boolean mIsHasPopWindow = false;
	/**
	 * Stays true until the first onPrepared, so onHidden keeps re-showing the controller during
	 * the initial load.
	 */
	private boolean mIsCacheEnd = true;
	/**
	 * Set in updateControllerViewInfo for the "movie" and "mv" data types; it disables
	 * previous/next clicks and makes completion finish the activity.
	 */
	private boolean mIsMovieOrMv = false;
	/**
	 * Milliseconds to seek to on the next onPrepared; 0 means start from the beginning. Episode
	 * changes reset it, while onPause and definition changes store the current position.
	 */
	private long mSavePositionWhenPause = 0;
	private boolean mIsOnlineContent = true;

	/**
	 * Static definition state: a 1-based current number, the maximum, and the names.
	 * startPlayingView fills it and successful parser results overwrite it; name lookups use the
	 * current number minus one.
	 */
	private static int mCurDefinitionNumber = 0;
	private static int mMaxDefinitionNumber = 0;
	private static List<String> mDefinitionNames = new ArrayList<String>();
	/**
	 * Built lazily by popDefinitionWindow and set back to null after each successful parse, so the
	 * next open rebuilds it with a height fitted to the new name count.
	 */
	private WindowSourceSiteList mDefinitionPopWindow;
	private String mCurDefinitionName;
	private AudioManager mAudioManager;
	/**
	 * Last URL given to the video view; the default device-list listener pushes this URL.
	 */
	private String mCurrentPlayUrl;
	/**
	 * mMaxVolume is the music stream maximum; mVolumeMeasure is the integer percent per volume
	 * step, 100 / max. For example, a maximum of 15 gives 6, so full volume shows as 90 on the
	 * seek bar.
	 */
	private int mMaxVolume = 0;
	private int mVolumeMeasure = 0;

	// 设备推送窗口
	private WindowDMRDeviceListLikeDialog mDeviceListWindow = null;
	
	// 视频选集
	private List<String> mEpisodeNames;

	   /**
	    * Stores the video and its definition state in the static fields, then starts the activity
	    * with the stream URL, episode position, site name and the online marker. It does nothing
	    * when video is null, so no activity starts in that case.
	    */
	   public static void startPlayingView(Context context, VideoInfor video, 
				String streamUrl,  int episodePos, String fromSite, 
				int curDefinitionVersion,  
				int maxDefinitionVersion, 
				List<String> definitionNames ) {
		   
	        if (video != null) {
	        	sPlayingVideo = video;
	        	mCurDefinitionNumber = curDefinitionVersion;
	        	mMaxDefinitionNumber = maxDefinitionVersion;
	        	// The list is shared and static, so it is cleared first to keep names from an
	        	// earlier video out of it.
	        	mDefinitionNames.clear();
	        	for(String s : definitionNames){
	        		mDefinitionNames.add(s);
	        		Log.i(LOG_TAG, s);
	        	}
	        	
	            Intent intent = new Intent(context, ActivityVideoPlaying.class);
	            intent.putExtra(INTENT_PARAM_STREAM_URL, streamUrl);
	            intent.putExtra(INITENT_PARAM_EPISODE_NUMBER, episodePos);
	            intent.putExtra(INTENT_PARAM_FROM_SITE, fromSite);
	            intent.putExtra(INTENT_PARAM_ONLINE_CONTENT, INTENT_PARAM_ONLINE_CONTENT);
	            
	            context.startActivity(intent);
	        }
	    }
	
	/**
	 * Starts the activity with only the stream URL; the missing online extra makes onCreate choose
	 * local mode, which uses the two static strings set here.
	 */
	public static void startLocalOrLocalNetworkPlayingView(Context context, String streamUrl,  String videoName, String from) {
		sLocalOrLocalNetworkVideoName = videoName;
		sFromLocalOrLocalNetwork = from;
		Intent intent = new Intent(context, ActivityVideoPlaying.class);
		intent.putExtra(INTENT_PARAM_STREAM_URL, streamUrl);
		context.startActivity(intent);
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		
		// When the Vitamio native libraries are not ready, the method returns before
		// setContentView and init, leaving the activity without a layout.
		if (!LibsChecker.checkVitamioLibs(this)){
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
			return;
		}

		Intent intent = getIntent();

		// Local or local network videos are started without this extra.
		if(intent.getStringExtra(INTENT_PARAM_ONLINE_CONTENT)  != null){
		   this.mIsOnlineContent = true;
		} else {
		   this.mIsOnlineContent = false;
		}

		// Online mode needs sPlayingVideo for titles, sites and episodes, so the method stops
		// before any layout is set.
		if (sPlayingVideo == null && mIsOnlineContent == true) {
			Log.e(LOG_TAG, "sPlayingVideo is null");
			return;
		}
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_video_playing);

		init();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// Dropping pending play messages keeps the handler from calling playVideo on a video view
		// that is about to stop.
		mPlayVideoHandler.removeCallbacksAndMessages(null);
		if (loadingBar.isLoading()) {
			loadingBar.stopProgressBar();
		}
		if (volumeAdjustPopWindow != null) {
			volumeAdjustPopWindow.dismiss();
		}
		if (mSeekTimeNoticePopWindow != null) {
			mSeekTimeNoticePopWindow.dismiss();
		}
		if (mSourceListPopWindow != null) {
			mSourceListPopWindow.toDismiss();
		}
		if (mEpisodeGridViewPopWindow != null) {
			mEpisodeGridViewPopWindow.toDismiss();
		}
		if (mDefinitionPopWindow != null) {
			mDefinitionPopWindow.toDismiss();
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		if (mParserWebView != null) {
			mParserWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Binds the views and listeners, starts loading the intent URL, and then configures either the
	 * online parser with its episode and site state or a local layout with grayed buttons. Both
	 * popup windows are built last, in both modes.
	 */
	private void init() {
		Intent intent = getIntent();
		String streamUrl = intent.getStringExtra(INTENT_PARAM_STREAM_URL);

		mVideoView = (VideoView) findViewById(R.id.surface_view);

		// video player controller view.
		mMediaController = (ViewMediaController)findViewById(R.id.media_controller);
		mMediaController.setAttachListener(ActivityVideoPlaying.this);
		mMediaController.setOnHiddenListener(ActivityVideoPlaying.this);
		mMediaController.setProgressChangeListener(ActivityVideoPlaying.this);
		// The controller is attached before setVideoPath, so it is in place when the stream is
		// prepared.
		mVideoView.setMediaController(mMediaController);
		mVideoView.requestFocus();
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(this);
		// Loading of the intent URL starts at once; in online mode, a later parser result or
		// episode change replaces it through the handler.
		mVideoView.setVideoPath(streamUrl);
		mVideoView.setOnInfoListener(this);
		// show loading page.
		loadingBar.showProgressBar(this);
		mCurrentPlayUrl = streamUrl;

		// paly info and controller view.
		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
		mBtnReturn = (Button) findViewById(R.id.title_btn_return);
		mBtnReturn.setOnClickListener(this);
		mTitleHeadLine = (TextView) findViewById(R.id.title_headline);
		mNaviBar = (LinearLayout) findViewById(R.id.paly_control_navi_bar);
		mNaviBtnSettingLayout = (LinearLayout) findViewById(R.id.navi_btn_setting);
		mNaviBtnSettingLayout.setOnClickListener(this);
		mNaviBtnPushLayout = (LinearLayout) findViewById(R.id.navi_btn_push);
		mNaviBtnPushLayout.setOnClickListener(this);
		mNaviBtnDefinitionLayout = (LinearLayout) findViewById(R.id.navi_btn_definition);
		mNaviBtnDefinitionLayout.setOnClickListener(this);
		current_definition_notice = (TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice);
		mNaviBtnVolumeLayout = (LinearLayout) findViewById(R.id.navi_btn_volume);
		mNaviBtnVolumeLayout.setOnClickListener(this);
		mNaviBtnSourceLayout = (LinearLayout) findViewById(R.id.navi_btn_source);
		mNaviBtnSourceLayout.setOnClickListener(this);
		mNaviBtnepisodeLayout = (LinearLayout) findViewById(R.id.navi_btn_episode);
		mNaviBtnepisodeLayout.setOnClickListener(this);
		mNaviPreviousLayout = (LinearLayout) findViewById(R.id.navi_btn_previous);
		mNaviPreviousLayout.setOnClickListener(this);
		mNaviNextLayout = (LinearLayout) findViewById(R.id.navi_btn_next);
		mNaviNextLayout.setOnClickListener(this);
		mFromSiteNotice = (TextView) findViewById(R.id.from_site_notice);
		
		if(this.mIsOnlineContent)
		{
			mCurrentEpisodeNumber = intent.getIntExtra(INITENT_PARAM_EPISODE_NUMBER, 0);
			mCurrentSiteShowName = intent.getStringExtra(INTENT_PARAM_FROM_SITE);
			// Must be set before updateControllerViewInfo, which copies this list to build episode
			// names.
			mSiteIndexs = sPlayingVideo.getSiteIndexs();
			// The current site is the one that has the episode's source; the episode and
			// definition changes look there first.
			VideoSourceInfor firstSource = sPlayingVideo.getSourceInfors().getVideoSourceInforByEpisodePos(mCurrentEpisodeNumber, mSiteIndexs);
			// With no source for this episode, mCurrentSiteIndex stays -1 and later lookups for
			// the current site find nothing.
			if (firstSource != null) {
				mCurrentSiteIndex = firstSource.getSiteIndex();
			}
			
			updateControllerViewInfo();
			mParserWebView = (WebView) findViewById(R.id.js_parse_webview);
			// Stores the WebView's user-agent string under the user-agent config key before the
			// parser is created.
			Config.setValue(Config.CONFIG_KEY_USER_AGENT,
					mParserWebView.getSettings().getUserAgentString());
			
			
			mVideoPlayParser = new JsVideoPlayParser(this, mParserWebView,
					new JsVideoPlayParser.IParsObserver() {

						@Override
						public void onPageLoadFinished() {
							Log.i(LOG_TAG, "onPageLoadFinished, webview has loaded !");
						}

						@Override
						public void onParseFinished(boolean successful,
								JSParsedData data) {
							// A successful parse replaces the shared definition state, clamps the
							// current number, drops the definition popup, and posts message 0 so
							// the first media URL of the new data is played.
							if (successful) {
								if (data == null) {
									Log.e(LOG_TAG,
											"JS parse_resp return NULL !!!");
									AndroidTools
											.VideDetailToastShow(
													ActivityVideoPlaying.this,
													R.string.toast_get_video_addr_failed,
													false);
									return;
								}

								Log.i(LOG_TAG,
										"JS parse_resp OK for this video... ");

								mCurDefinitionNumber = data.mCurVersion;
								mMaxDefinitionNumber = data.mMaxVersion;
								// Cleared before refilling so the list holds exactly the parser's
								// version names.
								mDefinitionNames.clear();
								
								for(String s : data.mVersionNames){
									mDefinitionNames.add(s);
								}
								
								// The existing popup gets the new names before the reference is
								// dropped below.
								if (mDefinitionPopWindow != null) {
									mDefinitionPopWindow.updateData(mDefinitionNames);
								}
								
								// Keeps the 1-based number within the list; for example, current 4
								// with 3 names becomes 3, so the name at index 2 is used.
								if (mCurDefinitionNumber > mDefinitionNames.size()) {
									mCurDefinitionNumber = mDefinitionNames.size();
								}

								mCurDefinitionName = mDefinitionNames
										.get(mCurDefinitionNumber - 1);

								// Nulling forces popDefinitionWindow to rebuild the popup with a
								// position and height for the new list size.
								mDefinitionPopWindow = null;
								mJSParseData = data;
								// mJSParseData must be set before the message, because
								// playVideo(null) reads mMediaList from it.
								mPlayVideoHandler.sendEmptyMessage(0);
							} else {
								Log.e(LOG_TAG, "JS parse_resp ERROR !!!");
								AndroidTools
										.VideDetailToastShow(
												ActivityVideoPlaying.this,
												R.string.toast_get_video_addr_failed,
												false);
							}
						}

						@Override
						public void onGetDefinitionListFinished(boolean successful,
								List<String> definitionList) {
						}
						
					});
			mVideoPlayParser.init();
			// Update controller view.
			Log.i(LOG_TAG, "original definition number: " + mCurDefinitionNumber);
			// Same clamp as in the parser callback, applied to the values that startPlayingView
			// passed in.
			if (mCurDefinitionNumber > mDefinitionNames.size()) {
				mCurDefinitionNumber = mDefinitionNames.size();
			}
			Log.i(LOG_TAG, "first definition number: " + (mCurDefinitionNumber - 1));
			mCurDefinitionName = mDefinitionNames.get(mCurDefinitionNumber - 1);
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
			
		} else {
			// Local mode has fixed labels and grayed buttons; onClick still receives clicks, but
			// guards the definition, source, episode and previous/next actions with
			// mIsOnlineContent.
			mCurDefinitionName = this.getResources().getString(R.string.definition_setting_smooth);
			changeNaviBarButtonFocus(R.id.navi_btn_setting, NAVI_BTN_IMAGE_GRAY);
			changeNaviBarButtonFocus(R.id.navi_btn_push, NAVI_BTN_IMAGE_GRAY);
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_GRAY);
			changeNaviBarButtonFocus(R.id.navi_btn_source, NAVI_BTN_IMAGE_GRAY);
			changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_GRAY);
			changeNaviBarButtonFocus(R.id.navi_btn_previous, NAVI_BTN_IMAGE_GRAY);
			changeNaviBarButtonFocus(R.id.navi_btn_next, NAVI_BTN_IMAGE_GRAY);
			mTitleHeadLine.setText(ActivityVideoPlaying.sLocalOrLocalNetworkVideoName);
			mFromSiteNotice.setText(this.getResources().getString(R.string.from) + " "+  ActivityVideoPlaying.sFromLocalOrLocalNetwork);		
		}
		
		
		initVolumeAdjustWindow();
		initSeekTimeNoticePopWindow();
	}

	/**
	 * Builds the volume popup once. The seek bar works in percent, and dismissing the popup
	 * restores the volume icon and clears the popup flag.
	 */
	private void initVolumeAdjustWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout volumeAdjLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.media_play_volume_adjust, null);

		mVolumeTextView = (TextView) volumeAdjLayout
				.findViewById(R.id.volume_notice);
		mVolumeSeekBar = (SeekBar) volumeAdjLayout
				.findViewById(R.id.volume_seekerbar);
		mVolumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarChangeListener());
		mVolumeSeekBar.setProgress(0);

		// Adjust the seeker bar width.
		LinearLayout volumeSeekBarLayout = (LinearLayout) volumeAdjLayout
				.findViewById(R.id.volume_seek_bar_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) volumeSeekBarLayout.getLayoutParams();
		// With m as dip2px(15) and w as the screen width, the width is 2 * (w / 3) - 3m; for
		// example, w = 1080 and m = 45 gives 720 - 135 = 585 px.
		lp.width = ((AndroidTools.getScreenWidth(this) / 3) * 2)
				- (AndroidTools.dip2px(this, 15) * 2)
				- AndroidTools.dip2px(this, 15);
		volumeSeekBarLayout.setLayoutParams(lp);

		// Integer division makes this about half the screen; for example, 1080 gives 540, and 1081
		// also gives 270 * 2 = 540.
		volumePopWindowWidth = (AndroidTools.getScreenWidth(this) / 4) * 2;
		volumePopWindowHeight = AndroidTools.dip2px(this, 150);
		volumeAdjustPopWindow = new PopupWindow(volumeAdjLayout,
				volumePopWindowWidth, volumePopWindowHeight);
		// Focusable and outside-touchable together with a background drawable let a touch outside
		// the popup dismiss it, which fires the dismiss listener below.
		volumeAdjustPopWindow.setFocusable(true);
		volumeAdjustPopWindow.setOutsideTouchable(true);
		volumeAdjustPopWindow.setBackgroundDrawable(new BitmapDrawable());
		volumeAdjustPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				changeNaviBarButtonFocus(R.id.navi_btn_volume,
						NAVI_BTN_IMAGE_NOMAL);
				mIsHasPopWindow = false;
			}
		});
	}

	/**
	 * Builds a fixed 155 by 60 dp popup whose text seeking() keeps updated with the seek target
	 * time; startSeek shows it and stopSeek dismisses it.
	 */
	private void initSeekTimeNoticePopWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout seekTimeNoticeLayout = (LinearLayout) layoutInflater
				.inflate(R.layout.media_play_seek_time_notice, null);

		mSeekTimeNotice = (TextView) seekTimeNoticeLayout
				.findViewById(R.id.current_time_notice);

		mSeekTimeNoticePopWindow = new PopupWindow(seekTimeNoticeLayout,
				AndroidTools.dip2px(this, 155), AndroidTools.dip2px(this, 60));
		mSeekTimeNoticePopWindow.setFocusable(true);
		mSeekTimeNoticePopWindow.setOutsideTouchable(true);
		mSeekTimeNoticePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mSeekTimeNoticePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.i(LOG_TAG, "seek time notice pop window dismiss.");
			}
		});
	}

	private void popSeekTimeNoticeWindow() {
		Rect naviBarRect = new Rect();
		mNaviBar.getGlobalVisibleRect(naviBarRect);

		// The y offset from the top is half the screen height minus 80 px; for example, a 1920 px
		// screen gives 880.
		mSeekTimeNoticePopWindow.showAtLocation(mNaviBar, Gravity.TOP, 0,
				(AndroidTools.getScreenHeight(this) / 2) - 80);
	}

	/**
	 * Reads the AudioManager and stream maximum lazily on first open, then sets the seek bar to
	 * the current volume in percent. For example, a maximum of 15 gives a measure of 6, and a
	 * current volume of 10 shows 60.
	 */
	private void popVolumeAdjustWindow() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// A maximum of 100 or more leaves mVolumeMeasure at 0, so progress shows 0 and
			// onStopTrackingTouch refuses to set the volume.
			if (mMaxVolume < 100) {
				mVolumeMeasure = 100 / mMaxVolume;
			} else {
				Log.e(LOG_TAG, "max volume is exceed 100 !");
			}
		}

		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.i(LOG_TAG, "current volume: " + currentVolume);
		Log.i(LOG_TAG, "max volume: " + mMaxVolume);

		mVolumeSeekBar.setProgress(mVolumeMeasure * currentVolume);

		Rect naviBarRect = new Rect();
		mNaviBar.getGlobalVisibleRect(naviBarRect);
		// Places the popup's bottom 20 dp above the top of the navigation bar.
		volumeAdjustPopWindow.showAtLocation(mNaviBar, Gravity.TOP, 0, naviBarRect.top
				- volumePopWindowHeight - AndroidTools.dip2px(this, 20));
	}

	/**
	 * Builds the source list popup on first open and only refreshes its data on later opens. The
	 * list is sized at 49 dp per item, and the first item is marked as selected.
	 */
	private void popSourceSiteListWindow() {
		Rect titleBarRect = new Rect();
		Rect naviBarRect = new Rect();
		mTitleBar.getGlobalVisibleRect(titleBarRect);
		mNaviBar.getGlobalVisibleRect(naviBarRect);

		List<String> tempList = new ArrayList<String>();
		int curSiteIndex = 0;

		if (mSourceListPopWindow == null) {

			// The list grows upward from the navigation bar top. If it would pass the title bar
			// bottom, it is pinned there and its height becomes the gap between the two bars.
			int posY = naviBarRect.top
					- (tempList.size() * AndroidTools.dip2px(this, 49));
			int height = (tempList.size() * AndroidTools.dip2px(this, 49));

			if (posY < titleBarRect.bottom) {
				posY = titleBarRect.bottom;
				height = naviBarRect.top - titleBarRect.bottom;
			}

			mSourceListPopWindow = new WindowSourceSiteList(this, mNaviBar,
					tempList, AndroidTools.getScreenWidth(this), posY,
					AndroidTools.dip2px(this, 140), height);
			mSourceListPopWindow.setSelectdSite(curSiteIndex);

			mSourceListPopWindow
					.setSiteListSelectListener(new WindowSourceSiteList.SiteListSelectListener() {

						@Override
						public void onSourceSitePopWindowDismiss() {
							changeNaviBarButtonFocus(R.id.navi_btn_source,
									NAVI_BTN_IMAGE_NOMAL);
							mIsHasPopWindow = false;
						}

						@Override
						public void onSelectListItem(String itemName) {
							// A null item name leaves the popup open and the flag unchanged.
							if(itemName != null){
							mSourceListPopWindow.toDismiss();
							mIsHasPopWindow = false;
		}
	}
});
	} else	{
		mSourceListPopWindow.updateData(tempList);
	}

	mSourceListPopWindow.show();
}

	/**
	 * Shows the episode picker unless the video has only one episode, in which case the episode
	 * button is grayed and nothing opens. Selecting an item resolves a site, updates the title and
	 * dismisses the picker.
	 */
	private void popEpisodeGridViewWindow() {
		Rect titleBarRect = new Rect();
		Rect naviBarRect = new Rect();
		mTitleBar.getGlobalVisibleRect(titleBarRect);
		mNaviBar.getGlobalVisibleRect(naviBarRect);

		List<String> episodeNames = sPlayingVideo.getSourceInfors().getVideoEpisodeNames(mSiteIndexs);
		
		if(episodeNames.size() == 1)
		{
			changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_GRAY);
			
		} else
		{

	if (mEpisodeGridViewPopWindow == null) {
		int row = 0;
		// row is size / 2 rounded up; for example, 7 names give 4.
		if (episodeNames.size() % 2 != 0) {
			row = (episodeNames.size() / 2) + 1;
		} else {
			row = (episodeNames.size() / 2);
		}

		int i = naviBarRect.top - (row * AndroidTools.dip2px(this, 45));
		int i1 = row * AndroidTools.dip2px(this, 45);
		// The grid always spans the whole gap between the title bar bottom and the navigation bar
		// top.
		int posY = titleBarRect.bottom;
		int height = naviBarRect.top - titleBarRect.bottom;

		// For the "tv" data type, the window is 375 dp wide, offset 150 dp left of the navigation
		// bar's right edge, with 5 as its last argument; other types get 150 dp at screen width
		// with 1.
		if (sPlayingVideo.getDataType().equals("tv")) {
			mEpisodeGridViewPopWindow = new WindowEpisodeGridView(
					this,
					mNaviBar,
					episodeNames,
					naviBarRect.right
							- AndroidTools.dip2px(this, 150),
					posY,
					AndroidTools.dip2px(this, 375),
					height, 5);
		} else {
			mEpisodeGridViewPopWindow = new WindowEpisodeGridView(
					this,
					mNaviBar,
					episodeNames,
					AndroidTools.getScreenWidth(this),
					posY,
					AndroidTools.dip2px(this, 150),
					height, 1);
		}
		mEpisodeGridViewPopWindow
				.setGridViewSelectListener(new WindowEpisodeGridView.EpisodeGridViewListener() {

					@Override
					public void onSelectGridItem(int episodePos) {
						Log.i(LOG_TAG, "select episode: " + episodePos);
						// The picked position becomes current before the lookup, and stays current
						// even when no source is found.
						mCurrentEpisodeNumber = episodePos;
						boolean result = true;

						// 执行选集变更
						String url = new String();
						// The position is turned into an episode index to test whether the current
						// site carries it. If it does, only that site is searched; otherwise all
						// of the video's sites are searched, which may change mCurrentSiteIndex.
						int episodeindex = sPlayingVideo.getSourceInfors().getEpisodeIndexNumByPos(episodePos);
						if(sPlayingVideo.getSourceInfors().getVideoSourceInfor(episodeindex, (int)mCurrentSiteIndex) != null)
					   {
						List<Long> siteindexs = new ArrayList<Long>();
						siteindexs.add(Long.valueOf(mCurrentSiteIndex));
						// A newly picked episode starts from the beginning instead of the saved
						// position.
						mSavePositionWhenPause = 0;
						result = parseSelectVideoEpisodeByJs(siteindexs, mCurrentEpisodeNumber, url);
					   } else {
						Log.w(LOG_TAG, "getVideoSourceInfor return a null.");
						mSavePositionWhenPause = 0;
					     result = parseSelectVideoEpisodeAndSite(episodePos, url);
					   }
						// Three outcomes: a non-empty url is posted as message 1, a false result
						// shows the no-source toast, and a true result with an empty url shows the
						// loading bar.
						if (result && url.length() > 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = url;
							mPlayVideoHandler.sendMessage(msg);
						} else if (!result) {
							AndroidTools
									.VideDetailToastShow(
											ActivityVideoPlaying.this,
											R.string.toast_no_video_push_infor,
											false);
						} else {
							loadingBar
									.showProgressBar(ActivityVideoPlaying.this);
						}
						
						// Update title
						if(result){
							// mCurrentEpisodeNumber must be below the size of mEpisodeNames, which
							// updateControllerViewInfo built from mSiteIndexs.
							mTitleHeadLine.setText(sPlayingVideo.getVideoName() + " " + mEpisodeNames.get(mCurrentEpisodeNumber));
						}

						mEpisodeGridViewPopWindow.toDismiss();
						mIsHasPopWindow = false;
					}

					@Override
					public void onEpisodePopWindowDismiss() {
						changeNaviBarButtonFocus(R.id.navi_btn_episode,
								NAVI_BTN_IMAGE_NOMAL);
						mIsHasPopWindow = false;
					}
				});
	}

		// The current episode is focused on every open, so the grid follows previous/next changes
		// made since it was built.
		mEpisodeGridViewPopWindow.setFoucsPos(mCurrentEpisodeNumber);
		mEpisodeGridViewPopWindow.show();
		}
	}

	/**
	 * With a null url, plays the first entry of the last parsed media list; without parse data, it
	 * shows a toast and keeps the current stream. The URL is recorded for pushing, and
	 * setVideoPath reloads, so onPrepared then applies any saved position.
	 */
	private void playVideo(String url) {
		
		if(sPlayingVideo == null){
			AndroidTools.VideDetailToastShow(this,	R.string.toast_no_video_infor, false);
		} else {
			String videoUrl;
			if(url != null){
				videoUrl = url;
			} else {
				
				if(mJSParseData == null){
					AndroidTools
				    .VideDetailToastShow(
							ActivityVideoPlaying.this,
							R.string.toast_no_video_push_infor,
							false);
				   return;
				}
				videoUrl = mJSParseData.mMediaList.get(0);
			}
			Log.i(LOG_TAG, "play: " + videoUrl);
			mCurrentPlayUrl = videoUrl;
			mVideoView.setVideoPath(videoUrl);
		}
	}

		/**
		 * Sets the site label, builds mEpisodeNames from mSiteIndexs, writes the title, and grays
		 * previous/next for movies. It reads mSiteIndexs and mCurrentEpisodeNumber, so those must
		 * be set first.
		 */
		private void updateControllerViewInfo() {
			// Set source site name
			updateSiteNameView(mCurrentSiteShowName);
		
			// Set episode status.
			List<Long> selectedSiteIndexList = new ArrayList<Long>();
			// Copies the site list, so the lookup gets its own list instead of the field's.
			selectedSiteIndexList.addAll(mSiteIndexs);
			mEpisodeNames = sPlayingVideo.getSourceInfors().getVideoEpisodeNames(selectedSiteIndexList);
			if(mEpisodeNames.size() == 1)
			{
				changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_GRAY);
			}
			
			if (mEpisodeNames.size() > 1) {
				// The episode name is appended only when there are several episodes; with one or
				// zero names, the title is just the video name.
				mTitleHeadLine.setText(sPlayingVideo.getVideoName() + mEpisodeNames.get(mCurrentEpisodeNumber));
		} else {
			mTitleHeadLine.setText(sPlayingVideo.getVideoName());
		}
		
		if (sPlayingVideo.getDataType().equals("movie")
				|| sPlayingVideo.getDataType().equals("mv")) {
			changeNaviBarButtonFocus(R.id.navi_btn_previous,
					NAVI_BTN_IMAGE_GRAY);
			changeNaviBarButtonFocus(R.id.navi_btn_next, NAVI_BTN_IMAGE_GRAY);
			mIsMovieOrMv = true;
		}
	}

	/**
	 * Keeps the field and the "from" notice in step; pushVideoToMrDev reads the field as the site
	 * name.
	 */
	private void updateSiteNameView(String siteShowName) {
		mCurrentSiteShowName = siteShowName;
		mFromSiteNotice.setText(this.getResources().getString(R.string.from) + " "+ mCurrentSiteShowName);
	}

	/*
	 * 1:gray, 2:nomal, 3:high light.
	 */
	private void changeDefinitionNaviIcon(int state) {
		// Change icon color and text color.
		Log.i(LOG_TAG, "changeDefinitionNaviIcon: " + mCurDefinitionName);
		((TextView) mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice)).setText(mCurDefinitionName);
		// The label is always refreshed first; a state outside 1 to 3 leaves the background and
		// text colour as they were.
		if(state == 2)
		{	
		mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_bg).setBackgroundResource(R.drawable.play_ctrl_nav_definition_bg_n);
		((TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice)).setTextColor(getResources().getColor(R.color.play_ctrl_navi_definition_text_n));
		} else if(state == 3)
		{	
			mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_bg).setBackgroundResource(R.drawable.play_ctrl_nav_definition_bg_h);
			((TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice)).setTextColor(getResources().getColor(R.color.play_ctrl_navi_definition_text_h));
		}else if(state == 1)
		{	
			mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_bg).setBackgroundResource(R.drawable.play_ctrl_nav_definition_bg_g);
			((TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice)).setTextColor(getResources().getColor(R.color.play_ctrl_navi_definition_text_g));
		}
		
	}

	/**
	 * Maps a button id and state to a drawable on that button's navi_btn_img child; unknown ids
	 * are only logged. The push button uses its invalid drawable in all three states.
	 */
	private void changeNaviBarButtonFocus(int id, int imageState) {
		if (imageState == NAVI_BTN_IMAGE_GRAY) {
			switch (id) {
			case (R.id.navi_btn_push):
				((ImageView) mNaviBtnPushLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.play_ctrl_nav_push_picture_invalid);
				break;
				
			case (R.id.navi_btn_setting):
				((ImageView) mNaviBtnSettingLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.play_ctrl_nav_setting_picture_invalid);
				break;
				
			case (R.id.navi_btn_definition):
				((ImageView) mNaviBtnDefinitionLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.play_ctrl_nav_definition_picture_invalid);
				break;
				
			case (R.id.navi_btn_volume):
				((ImageView) mNaviBtnVolumeLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.play_ctrl_nav_volume_picture_invalid);
				break;
				
			case (R.id.navi_btn_source):
				((ImageView) mNaviBtnSourceLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.play_ctrl_nav_source_picture_invalid);
				break;
				
			case (R.id.navi_btn_episode):
				((ImageView) mNaviBtnepisodeLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.play_ctrl_nav_episode_picture_invalid);
				break;
				
			case (R.id.navi_btn_previous):
				((ImageView) mNaviPreviousLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.playing_btn_previous_invalid);
				break;
				
			case (R.id.navi_btn_next):
				((ImageView) mNaviNextLayout.findViewById(R.id.navi_btn_img))
				.setImageResource(R.drawable.playing_btn_next_invalid);
				break;
				
			default:
				Log.i(LOG_TAG, "changeNaviBarButtonFocus(): invalid id.");
				break;
			}
			
		} else if (imageState == NAVI_BTN_IMAGE_NOMAL) {
				switch (id) {
				case (R.id.navi_btn_push):
					((ImageView) mNaviBtnPushLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.play_ctrl_nav_push_picture_invalid);
					Log.i(LOG_TAG, "push button normal");
					break;
					
				case (R.id.navi_btn_setting):
					((ImageView) mNaviBtnSettingLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.play_ctrl_nav_setting_picture_n);
					break;
					
				case (R.id.navi_btn_definition):
					((ImageView) mNaviBtnDefinitionLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.play_ctrl_nav_definition_picture_n);
					break;
					
				case (R.id.navi_btn_volume):
					((ImageView) mNaviBtnVolumeLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.play_ctrl_nav_volume_picture_n);
					break;
					
				case (R.id.navi_btn_source):
					((ImageView) mNaviBtnSourceLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.play_ctrl_nav_source_picture_n);
					break;
					
				case (R.id.navi_btn_episode):
					((ImageView) mNaviBtnepisodeLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.play_ctrl_nav_episode_picture_n);
					break;
					
				case (R.id.navi_btn_previous):
					((ImageView) mNaviPreviousLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.playing_btn_previous);
					break;
					
				case (R.id.navi_btn_next):
					((ImageView) mNaviNextLayout.findViewById(R.id.navi_btn_img))
					.setImageResource(R.drawable.playing_btn_next);
					break;
					
				default:
					Log.i(LOG_TAG, "changeNaviBarButtonFocus(): invalid id.");
					break;
				}
		} else if (imageState == NAVI_BTN_IMAGE_FOCUS) {
 				// Previous and next have no highlight image, so the focus state leaves their icons
 				// unchanged.
 				switch (id) {
				case (R.id.navi_btn_push):
					((ImageView) mNaviBtnPushLayout.findViewById(R.id.navi_btn_img))
					    .setImageResource(R.drawable.play_ctrl_nav_push_picture_invalid);
					Log.i(LOG_TAG, "push button hight light");
					break;
					
				case (R.id.navi_btn_setting):
					((ImageView) mNaviBtnSettingLayout.findViewById(R.id.navi_btn_img))
				    .setImageResource(R.drawable.play_ctrl_nav_setting_picture_h);
					break;
					
				case (R.id.navi_btn_definition):
					((ImageView) mNaviBtnDefinitionLayout.findViewById(R.id.navi_btn_img))
				    .setImageResource(R.drawable.play_ctrl_nav_definition_picture_h);
					break;
					
				case (R.id.navi_btn_volume):
					((ImageView) mNaviBtnVolumeLayout.findViewById(R.id.navi_btn_img))
				    .setImageResource(R.drawable.play_ctrl_nav_volume_picture_h);
					break;
					
				case (R.id.navi_btn_source):
					((ImageView) mNaviBtnSourceLayout.findViewById(R.id.navi_btn_img))
				    .setImageResource(R.drawable.play_ctrl_nav_source_picture_h);
					break;
					
				case (R.id.navi_btn_episode):
					((ImageView) mNaviBtnepisodeLayout.findViewById(R.id.navi_btn_img))
				    .setImageResource(R.drawable.play_ctrl_nav_episode_picture_h);
					break;
					
				case (R.id.navi_btn_previous):

				case (R.id.navi_btn_next):
					break;
				default:
					Log.i(LOG_TAG, "changeNaviBarButtonFocus(): invalid id.");
					break;
				}
		}
	}

	/**
	 * Return finishes the activity, and push and setting only log. Volume works in both modes, and
	 * each popup opener sets the focus icon and mIsHasPopWindow before showing its window.
	 */
	@Override
	public void onClick(View v) {
		Log.i(LOG_TAG, "onClick");
		switch (v.getId()) {

		case R.id.title_btn_return:
			Log.i(LOG_TAG, "onClick title_btn_return");
			finish();
			break;

		case R.id.navi_btn_push:
			Log.i(LOG_TAG, "onClick navi_btn_push");
			break;
		
				
		case R.id.navi_btn_setting:
			Log.i(LOG_TAG, "onClick navi_btn_setting");
			break;

		case R.id.navi_btn_definition:
			Log.i(LOG_TAG, "onClick navi_btn_definition");
			if(mIsOnlineContent)
			{
				changeDefinitionNaviIcon(NAVI_BTN_IMAGE_FOCUS);
				mIsHasPopWindow = true;
				popDefinitionWindow();
			}
			break;

		case R.id.navi_btn_volume:
			Log.i(LOG_TAG, "onClick navi_btn_volume");
			changeNaviBarButtonFocus(R.id.navi_btn_volume, NAVI_BTN_IMAGE_FOCUS);
			mIsHasPopWindow = true;
			popVolumeAdjustWindow();
			break;

		case R.id.navi_btn_source:
			Log.i(LOG_TAG, "onClick navi_btn_source");
			if(mIsOnlineContent)
			{
				changeNaviBarButtonFocus(R.id.navi_btn_source, NAVI_BTN_IMAGE_FOCUS);
				mIsHasPopWindow = true;
				popSourceSiteListWindow();
			}
			break;

		case R.id.navi_btn_episode:
			Log.i(LOG_TAG, "onClick navi_btn_episode");
			if(mIsOnlineContent){
				changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_FOCUS);
				mIsHasPopWindow = true;
				popEpisodeGridViewWindow();
			}

			break;
			
		case R.id.navi_btn_previous:
			Log.i(LOG_TAG, "onClick play_ctrl_back_layout");
			// Movies and mvs have no neighbouring episodes, so previous/next only act for online
			// series content.
			if(mIsOnlineContent && !mIsMovieOrMv)
				playPreviousEpisode();
			break;

		case R.id.navi_btn_next:
			Log.i(LOG_TAG, "onClick play_ctrl_foward_layout");
			if(mIsOnlineContent && !mIsMovieOrMv)
				playNextEpisode(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the device window once. When no listener is given, a default one pushes
	 * mCurrentPlayUrl to the chosen device; a given listener replaces the current one, even on an
	 * existing window.
	 */
	private WindowDMRDeviceListLikeDialog getDeviceList(View parents, WindowDMRDeviceListLikeDialog.WindowDMRListListener listner) {
		if (mDeviceListWindow == null) {
			mDeviceListWindow = new WindowDMRDeviceListLikeDialog(parents, this);
			mDeviceListWindow.setPhoneDevFlag(false);// 不显示本机设备
			if (listner != null) {
				mDeviceListWindow.setListener(listner);
			} else {
				mDeviceListWindow
						.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener() {
							@Override
							public void onItemClick(String itemUuid) {
								pushVideoToMrDev(itemUuid, mCurrentPlayUrl);
							}

							@Override
							public void onDismiss() {
								changeNaviBarButtonFocus(R.id.navi_btn_push, NAVI_BTN_IMAGE_NOMAL);
							}

							@Override
							public void onRefresh() {
							}
						});
			}
		} else {
			if (listner != null) {
				mDeviceListWindow.setListener(listner);
			}
		}
		return mDeviceListWindow;
	}
	
	/**
	 * Starts the media control activity for a "video" with the url, the device uuid, the fixed
	 * value 1 and the current episode. The site name falls back to the all-sites string when none
	 * is known.
	 */
	private void pushVideoToMrDev(String devUuid, String url) {
        if (sPlayingVideo == null) {
            AndroidTools.VideDetailToastShow(this,
                    R.string.toast_no_video_infor, false);
        } else {
        	String site;
        	if(mCurrentSiteShowName == null){
        		site = getResources().getString(R.string.all_site);
        	} else {
        		site = mCurrentSiteShowName;
        	}
        	
            ActivityMediaPlayControl.startMediaPlayControlActivity(this, "video", 
            		                                               null, url, 
            		                                               site, devUuid, 1, 
            		                                               mCurrentEpisodeNumber);
        }
       }

	/**
	 * Steps back one episode, undoing the step with a toast when it would go below 0; for example,
	 * position 0 becomes -1, returns to 0, and the toast is shown. Site resolution and the three
	 * outcomes match the episode picker.
	 */
	private void playPreviousEpisode(){
		Log.i(LOG_TAG, "play previous episode.");
		// Reset before the boundary check, so even a refused step clears the saved position.
		mSavePositionWhenPause = 0;
		List<String> episodeNames = sPlayingVideo.getSourceInfors().getVideoEpisodeNames(mSiteIndexs);
		if(episodeNames.size() == 1)
		{
			changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_GRAY);
			
		} else
		{
				mCurrentEpisodeNumber--;
				if (mCurrentEpisodeNumber < 0) {
					mCurrentEpisodeNumber++;
					AndroidTools.ToastShow(this, R.string.toast_not_is_first_episode, false);
					return ;
				}

				// 执行选集变更
				String url = new String();
				int episodeindex = sPlayingVideo.getSourceInfors()
						.getEpisodeIndexNumByPos(mCurrentEpisodeNumber);
				boolean result = true;
				// If the current site has this episode, only that site is searched; otherwise all
				// sites are, which may move mCurrentSiteIndex.
				if (sPlayingVideo.getSourceInfors().getVideoSourceInfor(
						episodeindex, (int) mCurrentSiteIndex) != null) {
					List<Long> siteindexs = new ArrayList<Long>();
					siteindexs.add(Long.valueOf(mCurrentSiteIndex));
					result = parseSelectVideoEpisodeByJs(siteindexs,
							mCurrentEpisodeNumber, url);
				} else {
					Log.w(LOG_TAG, "getVideoSourceInfor return a null.");
					result = parseSelectVideoEpisodeAndSite(
							mCurrentEpisodeNumber, url);
				}
				if (result && url.length() > 0) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = url;
					mPlayVideoHandler.sendMessage(msg);
				} else if (!result) {
					AndroidTools.VideDetailToastShow(ActivityVideoPlaying.this,
							R.string.toast_no_video_push_infor, false);
				} else {
					loadingBar.showProgressBar(ActivityVideoPlaying.this);
				}

				// Update title
				if (result) {
					mTitleHeadLine.setText(sPlayingVideo.getVideoName()
							+ mEpisodeNames.get(mCurrentEpisodeNumber));
				}
			}
	}
	
	/**
	 * Steps forward one episode. At the last one, the step is undone, and the activity finishes
	 * when isAuto is true (playback completed) or a toast is shown otherwise. For example, with 5
	 * names, position 4 becomes 5, which is not below 5, so it returns to 4.
	 */
	private void playNextEpisode(boolean isAuto){
		Log.i(LOG_TAG, "play next episode.");
		mSavePositionWhenPause = 0;
		List<String> episodeNames = sPlayingVideo.getSourceInfors().getVideoEpisodeNames(mSiteIndexs);
		if(episodeNames.size() == 1)
		{
			changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_GRAY);
		} else {
		mCurrentEpisodeNumber++;
		if (mCurrentEpisodeNumber >= episodeNames.size()) {
			mCurrentEpisodeNumber--;
			
			if(isAuto)
				finish();
			else
				AndroidTools.ToastShow(this, R.string.toast_not_is_last_episode, false);
			return ;
		}

		// 执行选集变更
		String url = new String();
		int episodeindex = sPlayingVideo.getSourceInfors().getEpisodeIndexNumByPos(mCurrentEpisodeNumber);
		boolean result = true;
		// Same site rule as previous: try the current site first, then fall back to every site of
		// the video.
		if(sPlayingVideo.getSourceInfors().getVideoSourceInfor(episodeindex, (int)mCurrentSiteIndex) != null)
	   {
		List<Long> siteindexs = new ArrayList<Long>();
		siteindexs.add(Long.valueOf(mCurrentSiteIndex));
		result = parseSelectVideoEpisodeByJs(siteindexs, mCurrentEpisodeNumber, url);
	   } else {
		Log.w(LOG_TAG, "getVideoSourceInfor return a null.");
	     result = parseSelectVideoEpisodeAndSite(mCurrentEpisodeNumber, url);
	   }
		if (result && url.length() > 0) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = url;
			mPlayVideoHandler.sendMessage(msg);
		} else if (!result) {
			AndroidTools.VideDetailToastShow(ActivityVideoPlaying.this,
					R.string.toast_no_video_push_infor, false);
		} else {
			loadingBar.showProgressBar(ActivityVideoPlaying.this);
		}
		// Update title
		if (result) {
			mTitleHeadLine.setText(sPlayingVideo.getVideoName() + mEpisodeNames.get(mCurrentEpisodeNumber));
		}
		}

	}
	
	/**
	 * Opens the definition list, building it when it is null (first open or after a parse) and
	 * refreshing names otherwise. A current number above the maximum only resets the icon and
	 * shows no popup.
	 */
	private void popDefinitionWindow() {
		Log.i(LOG_TAG, "popDefinitionWindow");
		
		Rect titleBarRect = new Rect();
		Rect naviBarRect = new Rect();
		mTitleBar.getGlobalVisibleRect(titleBarRect);
		mNaviBar.getGlobalVisibleRect(naviBarRect);

		if (mDefinitionNames.size() == 0) {
			Log.e(LOG_TAG, "mDefinitionNames length is 0");
		} 
		
		if (mCurDefinitionNumber > mMaxDefinitionNumber) {
			Log.e(LOG_TAG, "invalid definition number!");
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
		} else {
			if (mDefinitionPopWindow == null) {
				// n names at 49 dp each stack upward from the navigation bar top; when that would
				// pass the title bar bottom, the list is pinned there and fills the gap between
				// the bars.
				int posY = naviBarRect.top - (mDefinitionNames.size() * AndroidTools.dip2px(this, 49));
				int height = (mDefinitionNames.size() * AndroidTools.dip2px(this, 49));

				if (posY < titleBarRect.bottom) {
					posY = titleBarRect.bottom;
					height = naviBarRect.top - titleBarRect.bottom;
				}

				mDefinitionPopWindow = new WindowSourceSiteList(this, mNaviBar,
						mDefinitionNames, -140,
						posY, AndroidTools.dip2px(this, 140), height);
				Log.i(LOG_TAG, "set highlight: " + (mCurDefinitionNumber - 1));
				// The popup highlight is zero-based, so the 1-based definition number is reduced
				// by one.
				mDefinitionPopWindow.setSelectdSite(mCurDefinitionNumber - 1);
				mDefinitionPopWindow
						.setSiteListSelectListener(new WindowSourceSiteList.SiteListSelectListener() {

							@Override
							public void onSourceSitePopWindowDismiss() {
								changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
								mIsHasPopWindow = false;
							}

							@Override
							public void onSelectListItem(String itemName) {
								Log.i(LOG_TAG, "select definition : "+ itemName);
								if(itemName != null)
								{
								//Select  definition.
								int index = 0;
								// index ends as the 1-based position of the first equal name; for
								// example, names [SD, HD, FHD] and the pick HD give 2. An empty
								// list leaves it at 0.
								for(String s : mDefinitionNames){
									index++;
									if(s.equals(itemName)){
										break;
									}
								}
								
								// Zero or the already active number leads only to dismissal;
								// otherwise the new name is set and the current site is searched
								// again.
								if(index != 0 && mCurDefinitionNumber != index)
								{
									Log.i(LOG_TAG, "select definition number: " + mCurDefinitionNumber);
									mCurDefinitionNumber = index;
									mCurDefinitionName =  mDefinitionNames.get(index - 1);
								
									//  parse again.
									List<Long> siteindexs = new ArrayList<Long>();
									siteindexs.add(Long.valueOf(mCurrentSiteIndex));
									String url = new String();
									// The position is saved so that the stream for the new
									// definition resumes at the same time in onPrepared.
									mSavePositionWhenPause = mVideoView.getCurrentPosition();
									boolean result = true;
									result = parseSelectVideoEpisodeByJs(siteindexs, mCurrentEpisodeNumber, url);
									if (result && url.length() > 0) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = url;
										mPlayVideoHandler.sendMessage(msg);
									} else if (!result) {
										AndroidTools.VideDetailToastShow(ActivityVideoPlaying.this,
												R.string.toast_no_video_infor, false);
									} else {
										loadingBar.showProgressBar(ActivityVideoPlaying.this);
									}
									
								} else {
									Log.w(LOG_TAG, "invalid or same definition index. index is: " + index);
								}
							
								if (mDefinitionPopWindow != null) {
									mDefinitionPopWindow.toDismiss();
									mIsHasPopWindow = false;
								}
							}}
						});

			} else {
				mDefinitionPopWindow.updateData(mDefinitionNames);
			}
			mDefinitionPopWindow.show();
		}
	}

	/**
	 * Searches every site index of the video, so a source found here can switch the current site.
	 */
	private boolean parseSelectVideoEpisodeAndSite(int episodeNum, String outPut) {
		// Look the episode up over all site indexes of the video.
		return parseSelectVideoEpisodeByJs(((List<Long>) sPlayingVideo.getSiteIndexs()), episodeNum, outPut);			
	}

	/**
	 * The result depends only on whether a source exists for the episode position among the given
	 * sites; the site of a found source becomes the current one.
	 */
	private boolean parseSelectVideoEpisodeByJs(List<Long> siteIndexs,
			int episodeNum, String outPut) {
		boolean result = true;		
		VideoSourceInfor videoSource = sPlayingVideo.getSourceInfors()
												.getVideoSourceInforByEpisodePos(episodeNum,
												siteIndexs);
		
		if(videoSource == null) {
			Log.e(LOG_TAG, "Cann't found videoSource for episodeNum="+episodeNum);
			return false;
		}
		// Later episode and definition changes search this site first.
		mCurrentSiteIndex = videoSource.getSiteIndex();
		return result;
	}
	
	/**
	 * Attach callback from the media controller; it only logs.
	 */
	@Override
	public void initControllerView(View rootView) {
		if (rootView != null) {
			Log.i(LOG_TAG, "initControllerView");
		}
	}

	/**
	 * Tells the parser it is paused and saves the playback position, which onPrepared applies if
	 * the stream is prepared again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		 MobclickAgent.onPause(this);
		 
		if (mVideoPlayParser != null) {
			mVideoPlayParser.setResumeState(false);
		}
		
		if (mVideoView != null) {
			mSavePositionWhenPause = mVideoView.getCurrentPosition();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(LOG_TAG, "onResume");
		if (mVideoPlayParser != null) {
			mVideoPlayParser.setResumeState(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop");
	}

	/**
	 * Called when the controller hides itself; it is shown again at once while a popup is open or
	 * before the first onPrepared, so it stays visible in those states.
	 */
	@Override
	public void onHidden() {
		if (mIsHasPopWindow) {
			mMediaController.show();
			}
		
		if(mIsCacheEnd == true){
			Log.i(LOG_TAG, "show controller again.");
			mMediaController.show();
		}
	}

	@Override
	public void startSeek(long newposMs) {
		Log.i(LOG_TAG, "start seek");
		popSeekTimeNoticeWindow();
	}

	@Override
	public void seeking(long newposMs) {
		mSeekTimeNotice.setText(generateTime(newposMs));
	}

	@Override
	public void stopSeek(long newposMs, SeekBar seekBar) {
		Log.i(LOG_TAG, "stop seek");
		mSeekTimeNoticePopWindow.dismiss();
		
	}

	/**
	 * Converts milliseconds to mm:ss, or hh:mm:ss from one hour up. For example, 125000 gives
	 * 02:05 and 3725000 gives 3725 s, which is 01:02:05.
	 */
	private String generateTime(long time) {

		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
				seconds) : String.format("%02d:%02d", minutes, seconds);
		
	}

	/**
	 * Runs play requests on the handler's looper. Every message first resets the definition label
	 * and icon to normal, so they show the name chosen before the message was sent.
	 */
	private class PlayVideoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
			
			switch (msg.what) {
			
			case 0:
				playVideo(null);
				break;
				
			case 1:
				String url = (String) msg.obj;
				playVideo(url);
				
				break;
				
			default:
				break;
			}

		}
	}

	/**
	 * The label follows the bar live in percent, but the system volume changes only when the touch
	 * ends.
	 */
	private class VolumeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mVolumeTextView.setText(progress + "%");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(mAudioManager != null && mVolumeMeasure != 0) {
				// Percent becomes a volume step and is capped at the maximum; for example, with a
				// measure of 6, 95 gives 15, and 100 gives 16, which is clamped to 15. Flags 0 set
				// the volume without the system's volume UI.
				int vol = seekBar.getProgress() / mVolumeMeasure;
				if(vol > mMaxVolume){
					vol = mMaxVolume;
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
				Log.i(LOG_TAG, "set volume: " + vol + "  max is: " + mMaxVolume);
			} else {
				Log.w(LOG_TAG, "set volume failed.");
			}
		}
	}
	
	/**
	 * Local videos and movies or mvs finish the activity on completion; series content moves to
	 * the next episode with isAuto true, so the activity finishes after the last one.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mIsOnlineContent == false){
			//非在线视频,播完即退
			finish();
			} else {
			
			if (sPlayingVideo == null) {
				Log.e(LOG_TAG, "sPlayingVideo is null.");
				return;
			}

			// If movie or mv, finish player.
			if (mIsMovieOrMv) {
				finish();
			} else {
			   	playNextEpisode(true);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	/**
	 * Clearing mIsCacheEnd stops onHidden from forcing the controller visible. A non-zero saved
	 * position from a pause or definition change is then applied by seeking.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(LOG_TAG, "ready play.");
		mIsCacheEnd = false;
		if (loadingBar.isLoading()) {
			loadingBar.stopProgressBar();
		}
		if (mSavePositionWhenPause != 0) {
			Log.i(LOG_TAG, "resume: " + mSavePositionWhenPause);
			if (mVideoView != null) {
				mVideoView.seekTo(mSavePositionWhenPause);
			}
		}
	}
	
	/**
	 * Buffering start also dismisses the loading bar, so the player's own buffering state replaces
	 * it; false is returned for every event.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {

		// Buffering start
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Log.w(LOG_TAG, "------------->> MEDIA_INFO_BUFFERING_START");
			if(loadingBar.isLoading()){
				Log.w(LOG_TAG, "------------->> MEDIA_INFO_BUFFERING_START  stopProgressBar");
				loadingBar.stopProgressBar();
			}
			break;
			
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			   Log.w(LOG_TAG, "------------->> MEDIA_INFO_BUFFERING_END");
			break;
		}
		return false;
	}

}
