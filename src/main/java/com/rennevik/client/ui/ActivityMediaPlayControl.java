/*
 * Remote-control screen for a video pushed to a DLNA renderer. It pushes the chosen media on the
 * first resume, then sends pause, start, seek and volume commands through the app's DLNA client
 * and shows the renderer's reports. The video's details come from the static sVideoInfor that the
 * start method sets. The episode, site and definition pop-ups each resolve a new play address
 * through JsVideoPlayParser, whose onParseFinished callback pushes the result; definition data is
 * copied both ways with the client's push play state. Notify receives renderer reports only
 * between onResume and onPause, and keeps position, duration and the seek bar in step.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.FrameData2;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.MediaPushPlayState;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityMediaPlayControl extends BaseActivity implements
		View.OnClickListener,  
		ViewMediaPlayLinearLayout.OnImageTouchUpDownObserver,
		IDLNADataUser {
	private static final String LOG_TAG = "ActivityMediaPlayControl";
	/**
	 * Size of one fast back or fast forward step, in the milliseconds that positions use; 10000
	 * moves playback ten seconds.
	 */
	private static final int FAST_BACK_FOWARD_UNIT = 10000;
	/**
	 * Number of parts the duration is split into for seek bar steps; with a 600000 ms duration
	 * each step covers 3000 ms.
	 */
	private static final int PLAY_SEEK_BAR_DIVISION = 200;
	/**
	 * Shared by every instance and set only by startMediaPlayControlActivity, because the
	 * VideoInfor object is not put in the intent; a DMS launch leaves the earlier value in place.
	 */
	private static VideoInfor sVideoInfor = null;
	/**
	 * Keys of the intent extras written by startMediaPlayControlActivity and read back in init and
	 * onResume.
	 */
	public static String INTENT_PARAM_URL = "url";
	public static String INTENT_PARAM_TYPE = "type";
	public static String INTENT_PARAM_ID = "id";
	public static String INTENT_PARAM_SITE = "site";
	public static String INTENT_PARAM_UUID = "uuid";
	public static String INTENT_PARAM_VIEW_TYPE = "view_type";
	public static String INTENT_PARAM_EPISODE_POS = "episode_pos";
	
	/**
	 * Icon states for the navi bar buttons: grayed when the action is unavailable, normal, and
	 * highlighted while its pop-up is open.
	 */
	private static final int NAVI_BTN_IMAGE_GRAY = 1;
	private static final int NAVI_BTN_IMAGE_NOMAL = 2;
	private static final int NAVI_BTN_IMAGE_FOCUS = 3;
	
	
	/**
	 * push video  to current renderer device.
	 * @param context
	 * @param mediaType video /audio
	 * @param fromSiteName the name of the site which plays this video from.
	 */
	public static void startMediaPlayControlActivity(Context context, String mediaType, VideoInfor videoInfor,
				 String url, String fromSiteName, String uuid, int viewType, int episodePos) {
		// Stored before the activity starts so onResume can read it; because the field is static,
		// a second launch also replaces it for an instance that is already running.
		sVideoInfor = videoInfor;
		Intent intent = new Intent(context, ActivityMediaPlayControl.class);
		intent.putExtra(ActivityMediaPlayControl.INTENT_PARAM_TYPE, mediaType);
		intent.putExtra(ActivityMediaPlayControl.INTENT_PARAM_URL, url);
		intent.putExtra(ActivityMediaPlayControl.INTENT_PARAM_SITE, fromSiteName);
		intent.putExtra(ActivityMediaPlayControl.INTENT_PARAM_UUID, uuid);
		intent.putExtra(ActivityMediaPlayControl.INTENT_PARAM_VIEW_TYPE, viewType);
		intent.putExtra(ActivityMediaPlayControl.INTENT_PARAM_EPISODE_POS, episodePos);
		context.startActivity(intent);
	}
	
	/**
	 * Starts the screen for a media server item: only dms_item_id is set, which makes onResume
	 * skip the web push and mark the media as DMS, so the source and episode buttons are grayed.
	 */
	public static void startMediaPlayControlActivityForDMS(Context context, String mediaId) {
		Intent intent = new Intent(context, ActivityMediaPlayControl.class);
		intent.putExtra("dms_item_id", mediaId);
		context.startActivity(intent);
	}
	
	private RelativeLayout mRootLayout;
	private RelativeLayout mTitleBar;
	private Button mBtnReturn;
	private TextView mTitleHeadLine;
	private TextView mPlayDevNotice;
	private LinearLayout mCenterCtrlBarRelativeLayout;
	private ViewMediaPlayLinearLayout mPlayFastBackLayout;
	private ViewMediaPlayLinearLayout mPlayPauseStartLayout;
	private ViewMediaPlayLinearLayout mPlayFastFowardLayout;
	private LinearLayout mVolumeAdjPopWindowTouchLayout;
	private PopupWindow volumeAdjustPopWindow = null;
	private LinearLayout mNaviBar;
	private LinearLayout mSeekBarLayout;
	private LinearLayout mNaviBtnSettingLayout;
	private LinearLayout mNaviBtnPushLayout;
	private LinearLayout mNaviBtnDefinitionLayout;
	private LinearLayout mNaviBtnVolumeLayout;
	private LinearLayout mNaviBtnSourceLayout;
	private LinearLayout mNaviBtnepisodeLayout;
	private SeekBar mVolumeSeekBar;
	private SeekBar mPlayingSeekBar;
	private TextView mVolumeTextView;
	private TextView mFromSiteNotice;
	private TextView mPlayingPositionNotice;
	/**
	 * Index of the site the current address came from; -1 until onResume or a parse matches a
	 * site. Definition changes and episode changes re-parse on this one site.
	 */
	private long mCurrentSiteIndex = -1;
	private WindowSourceSiteList mSourceListPopWindow = null;
	private WindowSourceSiteList mDefinitionPopWindow = null;
	private WindowEpisodeGridView mEpisodeGridViewPopWindow = null;
	private WebView mParserWebView = null;
	private JSParsedData mJSParseData = null;
	private JsVideoPlayParser mVideoPlayParser = null;
	/**
	 * Progress dialog shown while a script parse runs; onParseFinished stops it, or a posted
	 * runnable does for a direct .mp4 address.
	 */
	private CommomProgressDialog loadingBar = new CommomProgressDialog();
	private List<String> mEpisodeNames = null;
	/**
	 * Last volume the renderer reported; it is put back on the volume bar when a MUTE report says
	 * mute is off.
	 */
	private int mSaveVolume = 0;
	private int volumePopWindowWidth = 0;
	private int volumePopWindowHeight = 0;
	/**
	 * Duration in milliseconds from the renderer's DURATION report. While it is 0, position
	 * reports are ignored and no position is saved.
	 */
	private int mMediaDuration = 0;
	private String mMediaDurationString = " / 0:0";
	/**
	 * Milliseconds per seek bar step, duration / PLAY_SEEK_BAR_DIVISION. It stays 0 until a
	 * duration arrives, and the seek bar listeners do nothing while it is 0.
	 */
	private int mSeekMeasure = 0;
	/**
	 * Last reported or last requested position in milliseconds. Seeks write it before the renderer
	 * confirms, and Notify compares each report against it.
	 */
	private int mCurrentPlayPosition = 0;
	/**
	 * Position to seek back to after a definition or site change; -1 means none is pending.
	 */
	private int mResetPlayPosition = -1;
	private boolean mIsPaused = false;
	private boolean mPushOnce = true;
	private boolean mIsDmsMedia = false;
	private boolean mIsStartTimer = true;
	private boolean	mIsFirstInvalidPosition = true;
	/**
	 * True while the position is expected to move forward. A backward seek clears it, and Notify
	 * sets it again once a report at or before the target arrives, so stale reports from before
	 * the seek do not move the bar.
	 */
	private boolean mIsFowardPlay = true;
	/**
	 * Set for three seconds after each seek and cleared by a background thread, hence volatile;
	 * during that window Notify drops backward reports while in forward mode.
	 */
	private volatile boolean  mIsCauseBySeek = false;
	/**
	 * Set by a STOPED report and cleared by PLAYING; while set, position reports are ignored and
	 * saveCurPosition does nothing.
	 */
	private boolean mIsPlayStoped = false;
	
	private String mCurDefinitionName;
	/**
	 * 1-based: the name shown is mDefinitionNames.get(mCurDefinitionNumber - 1).
	 */
	private int mCurDefinitionNumber = 0;        //当前清晰度
	private int mMaxDefinitionNumber = 0;        //最大清晰度
	private List<String> mDefinitionNames = new ArrayList<String>();
	
	private UpdateDefinitionIconHandler mUpdateDefinitionIconHandler = new UpdateDefinitionIconHandler();

	/**
	 * Types given to the three control layouts; touchDownNotify and touchUpNotify pass them back
	 * to choose the action.
	 */
	private static final int FAST_BACK = 1;
	private static final int PAUSE_START = 2;
	private static final int FAST_FOWARD = 3;
	private String mSelectedSiteShowName;

	/**
	 * Episode position taken from the intent or picked in the episode window; it also indexes
	 * mEpisodeNames for the title.
	 */
	private int mSelectedEpisodePos;
	/**
	 * All site indexes of the video, filled in onResume; the source window matches the chosen
	 * display name against them.
	 */
	private List<Long> mSiteIndexs;
	private MyHandler mHandler;
	/**
	 * Message code that makes MyHandler seek to mResetPlayPosition.
	 */
	private static final int HANDLE_WHAT_ID_RESET_POSITION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.a_media_play_control);
		mHandler = new MyHandler();
		init();
		
		// get current definition number and put to variable
		mDefinitionNames.clear();
		// Reads the definition state last stored in the client's push play state, so a reopened
		// screen shows the definition chosen earlier.
		int curDefinitionNumber = mApp.getDlnaClient().getPushMediaPlayState().getCurDefinitionNumber();
		int maxDefinitionNumber = mApp.getDlnaClient().getPushMediaPlayState().getMaxDefinitionNumber();
		List<String> definitionNames = mApp.getDlnaClient().getPushMediaPlayState().getDefinitionNames();
		// -1 marks an unknown value in the push state
		if (curDefinitionNumber != -1
				&& maxDefinitionNumber != -1
				&& definitionNames.size() != 0) {
			mCurDefinitionNumber = curDefinitionNumber;
			mMaxDefinitionNumber = maxDefinitionNumber;
			for (String definitionName : definitionNames) {
				mDefinitionNames.add(definitionName);
			}
			
			Log.i(LOG_TAG, "original definition number: " + mCurDefinitionNumber);
			// Clamps a stale number to the list; number 3 with names [SD, HD] becomes 2 and shows
			// HD.
			if (mCurDefinitionNumber > mDefinitionNames.size()) {
				mCurDefinitionNumber = mDefinitionNames.size();
			}
			Log.i(LOG_TAG, "correct definition number: " + (mCurDefinitionNumber - 1));
			mCurDefinitionName = mDefinitionNames.get(mCurDefinitionNumber - 1);
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
		}
		
	}

	/**
	 * Binds the views and their listeners, builds the script parser on the hidden WebView and
	 * prepares the volume pop-up; onCreate calls it once.
	 */
	private void init() {
		// A missing extra gives episode 0.
		Integer episodePos = getIntent().getIntExtra(INTENT_PARAM_EPISODE_POS, 0);
		if (episodePos != null) {
			mSelectedEpisodePos = episodePos;
		}
		
		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);

		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
		mBtnReturn = (Button) findViewById(R.id.title_btn_return);
		mBtnReturn.setOnClickListener(this);
		mTitleHeadLine = (TextView)findViewById(R.id.title_headline);

		mPlayDevNotice = (TextView) findViewById(R.id.play_dev_notice_text_view);

		mCenterCtrlBarRelativeLayout = (LinearLayout) findViewById(R.id.play_ctrl_layout_id);
		mPlayFastBackLayout = (ViewMediaPlayLinearLayout) findViewById(R.id.play_ctrl_back_layout);
		mPlayFastBackLayout.setOnClickListener(this);
		mPlayFastBackLayout.setTouchUpDownObserver(this);
		mPlayFastBackLayout.setType(FAST_BACK);
		mPlayPauseStartLayout = (ViewMediaPlayLinearLayout) findViewById(R.id.play_ctrl_pause_layout);
		mPlayPauseStartLayout.setOnClickListener(this);
		mPlayPauseStartLayout.setTouchUpDownObserver(this);
		mPlayPauseStartLayout.setType(PAUSE_START);
		mPlayFastFowardLayout = (ViewMediaPlayLinearLayout) findViewById(R.id.play_ctrl_foward_layout);
		mPlayFastFowardLayout.setOnClickListener(this);
		mPlayFastFowardLayout.setTouchUpDownObserver(this);
		mPlayFastFowardLayout.setType(FAST_FOWARD);

		mVolumeAdjPopWindowTouchLayout = (LinearLayout) findViewById(R.id.space_layout);

		mNaviBar = (LinearLayout) findViewById(R.id.paly_control_navi_bar);
		mNaviBtnSettingLayout = (LinearLayout) findViewById(R.id.navi_btn_setting);
		mNaviBtnSettingLayout.setOnClickListener(this);
		mNaviBtnPushLayout = (LinearLayout) findViewById(R.id.navi_btn_push);
		mNaviBtnPushLayout.setOnClickListener(this);
		mNaviBtnDefinitionLayout = (LinearLayout) findViewById(R.id.navi_btn_definition);
		mNaviBtnDefinitionLayout.setOnClickListener(this);
		mNaviBtnVolumeLayout = (LinearLayout) findViewById(R.id.navi_btn_volume);
		mNaviBtnVolumeLayout.setOnClickListener(this);
		mNaviBtnSourceLayout = (LinearLayout) findViewById(R.id.navi_btn_source);
		mNaviBtnSourceLayout.setOnClickListener(this);
		mNaviBtnepisodeLayout = (LinearLayout) findViewById(R.id.navi_btn_episode);
		mNaviBtnepisodeLayout.setOnClickListener(this);

		mSeekBarLayout = (LinearLayout) findViewById(R.id.seek_bar_layout);
		mPlayingSeekBar = (SeekBar) findViewById(R.id.playing_seekerbar);
		mPlayingSeekBar.setOnSeekBarChangeListener(new ProgressSeekBarChangeListener());
		mPlayingSeekBar.setProgress(0);
		mFromSiteNotice = (TextView) findViewById(R.id.from_site_notice);
		mPlayingPositionNotice = (TextView) findViewById(R.id.playing_btn_position_notice);

		mParserWebView = (WebView) findViewById(R.id.js_parse_webview);
		// Records the WebView's default user agent string in Config before the parser starts using
		// the WebView.
		Config.setValue(Config.CONFIG_KEY_USER_AGENT, mParserWebView.getSettings().getUserAgentString());
		
		// Parser callback: on a parsed result it copies the definitions into both the push play
		// state and this screen, refreshes the definition icon, then pushes the first media
		// address. A failed or empty parse only shows a toast.
		mVideoPlayParser = new JsVideoPlayParser(ActivityMediaPlayControl.this, mParserWebView, 
				new JsVideoPlayParser.IParsObserver() {
					
					@Override
					public void onPageLoadFinished() {
						Log.i(LOG_TAG, "onPageLoadFinished, webview has loaded !");
					}
					
					@Override
					public void onParseFinished(boolean success, JSParsedData data) {
						loadingBar.stopProgressBar(); // stop progress dialog
						if (success) {
							if (data != null) {
								Log.i(LOG_TAG, "JS parse_resp OK for this video... ");
								// Stored in the push play state first so that onCreate and
								// popDefinitionWindow read the new values later.
								mApp.getDlnaClient().getPushMediaPlayState().setCurDefinitionNumber(data.mCurVersion);
								mApp.getDlnaClient().getPushMediaPlayState().setMaxDefinitionNumber(data.mMaxVersion);
								mApp.getDlnaClient().getPushMediaPlayState().setDefinitionNames(data.mVersionNames);
								mCurDefinitionNumber = data.mCurVersion;
								mMaxDefinitionNumber = data.mMaxVersion;
								mDefinitionNames.clear();
								for (String definitionName : data.mVersionNames) {
									mDefinitionNames.add(definitionName);
								}
								if (mDefinitionPopWindow != null) {
									mDefinitionPopWindow.updateData(mDefinitionNames);
								}

								if (mCurDefinitionNumber > mDefinitionNames.size()) {
									mCurDefinitionNumber = mDefinitionNames.size();
								}
								// Same clamp as in onCreate, then the 1-based number selects the
								// name.
								mCurDefinitionName = mDefinitionNames.get(mCurDefinitionNumber - 1);
								mUpdateDefinitionIconHandler.sendEmptyMessage(0);
								// Dropping the window makes the next popDefinitionWindow build a
								// new one sized for the new list.
								mDefinitionPopWindow = null;
								mJSParseData = data;
								mApp.getDlnaClient().getPushMediaPlayState().setEpisodeNumber(mSelectedEpisodePos);
								// null makes pushVideoToCurMrDev use the first address in
								// mJSParseData, which is set on the line above.
								pushVideoToCurMrDev(null);
							} else {
								Log.w(LOG_TAG, "JS parse_resp return NULL !!!");
								AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
										R.string.toast_get_push_addr_failed, false);
							}
						} else {
							Log.e(LOG_TAG, "JS parse_resp ERROR !!!");
							AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
									R.string.toast_get_push_addr_failed, false);
						}
					}

					@Override
					public void onGetDefinitionListFinished(boolean success, List<String> resp) {
					}
				});
		mVideoPlayParser.init();
		initVolumeAdjustWindow();
	}


	/**
	 * Looks for the episode's source across every site of the video instead of one chosen site.
	 */
	private  boolean parseSelectVideoEpisodeAndSite(int episodeNum, String outPut) {
		//looking for appropriate sites by the episode number
		return parseSelectVideoEpisodeByJs(sVideoInfor.getSiteIndexs(), episodeNum, outPut);
	}
	
	/**
	 * Finds the source for episodeNum among siteIndexs and starts resolving its play address. True
	 * means either a push has happened or a parse has started; false means no source was found.
	 * outPut is never assigned here, so callers still see it empty.
	 */
	private boolean parseSelectVideoEpisodeByJs(List<Long> siteIndexs, int episodeNum, String outPut) {
		boolean result = false;
		VideoSourceInfor videoSourceInfor = sVideoInfor.getSourceInfors().getVideoSourceInforByEpisodePos(episodeNum, siteIndexs);
		if (videoSourceInfor == null) {
			result = false;
			Log.e(LOG_TAG, "Cann't found videoSource for episodeNum="+episodeNum);

		} else {
			// Updates the site label and mCurrentSiteIndex before parsing, so later definition
			// changes reuse this site.
			FrameData2 frameData = mApp.getDataCenter().getFrameData();

			// update the site name TextView -- from site xxxxx
			final String tmpSiteName = frameData.getSiteName(videoSourceInfor.getSiteIndex());
			updateSiteNameView(frameData.getDisplaySiteName(videoSourceInfor.getSiteIndex()));
			mCurrentSiteIndex = videoSourceInfor.getSiteIndex();

			final String pageUrl = videoSourceInfor.getUrlPage();
			final String parseInfo = videoSourceInfor.getParseInfo();
			
			// A page URL that ends in .mp4 needs no script parsing: it is pushed as it is, and the
			// loading bar the caller shows after a true result is stopped.
			if (pageUrl.endsWith(".mp4")) {
				mApp.getDlnaClient().getPushMediaPlayState().setEpisodeNumber(mSelectedEpisodePos);
				pushVideoToCurMrDev(pageUrl);
				// Posted rather than run at once, so it runs after the caller's showProgressBar
				// and closes that dialog.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadingBar.stopProgressBar();
					}
				});
				result = true;
			} else {
				// The parse is asynchronous: the address arrives in onParseFinished, which pushes
				// it. mCurDefinitionNumber chooses the definition to request.
				Log.i(LOG_TAG, "------begin js parse...");
				Log.i(LOG_TAG, "------to parse parameters:");
				Log.i(LOG_TAG, "------siteName: " + tmpSiteName);
				Log.i(LOG_TAG, "------episode id: " + videoSourceInfor.getEpisodeIndex());
				Log.i(LOG_TAG, "------pageUrl: " + pageUrl);
				Log.i(LOG_TAG, "------definition number: " + mCurDefinitionNumber);
				Log.i(LOG_TAG, "------parseInfo: " + parseInfo);
				Log.i(LOG_TAG, "------vedioUrl: " + videoSourceInfor.getUrlVideo());
				mVideoPlayParser.parseVideo(tmpSiteName,
						videoSourceInfor.getEpisodeIndex(), pageUrl,
						mCurDefinitionNumber, parseInfo, videoSourceInfor.getUrlVideo());
				result = true;
			}
		}
		return result;
	} 
	
	/**
	 * Handles the return button and the four navi buttons that open a pop-up. Each pop-up button
	 * highlights itself and hides the seek bar, and the pop-up's dismiss path reverses both.
	 * Clicks on the setting and push buttons match no case and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_return:
			this.finish();
			break;
		case R.id.navi_btn_definition:
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_FOCUS);
			mSeekBarLayout.setVisibility(View.GONE);
			popDefinitionWindow();
			break;
		case R.id.navi_btn_volume:
			changeNaviBarButtonFocus(R.id.navi_btn_volume, NAVI_BTN_IMAGE_FOCUS);
			mSeekBarLayout.setVisibility(View.GONE);
			popVolumeAdjustWindow();
			break;
		case R.id.navi_btn_source:
			changeNaviBarButtonFocus(R.id.navi_btn_source, NAVI_BTN_IMAGE_FOCUS);
			mSeekBarLayout.setVisibility(View.GONE);
			popSourceSiteListWindow();
			break;
		case R.id.navi_btn_episode:
			changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_FOCUS);
			mSeekBarLayout.setVisibility(View.GONE);
			popEpisodeGridViewWindow();
			break;
		}
	}
   
	/**
	 * Sets one navi button's icon for a state. The push button has no icon change, and the
	 * definition button's label and colors are set by changeDefinitionNaviIcon.
	 */
	private void changeNaviBarButtonFocus(int id, int imageState) {
		if (imageState == NAVI_BTN_IMAGE_GRAY) {
			switch (id) {
			case R.id.navi_btn_setting:
				((ImageView)mNaviBtnSettingLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_setting_picture_invalid);
				break;
			case R.id.navi_btn_push:
				break;
			case R.id.navi_btn_definition:
				((ImageView)mNaviBtnDefinitionLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_definition_picture_invalid);
				break;
			case R.id.navi_btn_volume:
				((ImageView)mNaviBtnVolumeLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_volume_picture_invalid);
				break;
			case R.id.navi_btn_source:
				((ImageView)mNaviBtnSourceLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_source_picture_invalid);
				break;
			case R.id.navi_btn_episode:
				((ImageView)mNaviBtnepisodeLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_episode_picture_invalid);
				break;
			default:
				Log.i(LOG_TAG, "changeNaviBarButtonFocus(): invalid id.");
			}
		} else if (imageState == NAVI_BTN_IMAGE_NOMAL) {			
			switch (id) {
			case R.id.navi_btn_setting:
				((ImageView)mNaviBtnSettingLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_setting_picture_n);
				break;
			case R.id.navi_btn_push:
				break;
			case R.id.navi_btn_definition:
				((ImageView)mNaviBtnDefinitionLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_definition_picture_n);
				break;
			case R.id.navi_btn_volume:
				((ImageView)mNaviBtnVolumeLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_volume_picture_n);
				break;
			case R.id.navi_btn_source:
				((ImageView)mNaviBtnSourceLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_source_picture_n);
				break;
			case R.id.navi_btn_episode:
				((ImageView)mNaviBtnepisodeLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_episode_picture_n);
				break;
			default:
				Log.i(LOG_TAG, "changeNaviBarButtonFocus(): invalid id.");
			}
		}  else if (imageState == NAVI_BTN_IMAGE_FOCUS) {
			switch (id) {
			case R.id.navi_btn_setting:
				((ImageView)mNaviBtnSettingLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_setting_picture_h);
				break;
			case R.id.navi_btn_push:
				break;
			case R.id.navi_btn_definition:
				((ImageView)mNaviBtnDefinitionLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_definition_picture_h);
				break;
			case R.id.navi_btn_volume:
				((ImageView)mNaviBtnVolumeLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_volume_picture_h);
				break;
			case R.id.navi_btn_source:
				((ImageView)mNaviBtnSourceLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_source_picture_h);
				break;
			case R.id.navi_btn_episode:
				((ImageView)mNaviBtnepisodeLayout.findViewById(R.id.navi_btn_img)).setImageResource(R.drawable.play_ctrl_nav_episode_picture_h);
				break;
			default:
				Log.i(LOG_TAG, "changeNaviBarButtonFocus(): invalid id.");
			}
		}
	}
	
	/**
	 * Writes the current definition name onto the definition button, then colors its background
	 * and text for the state.
	 */
	private void  changeDefinitionNaviIcon(int state) {
		Log.i(LOG_TAG, "changeDefinitionNaviIcon: " + mCurDefinitionName);
		((TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice)).setText(mCurDefinitionName);
		if (state == NAVI_BTN_IMAGE_NOMAL) {
			mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_bg).setBackgroundResource(R.drawable.play_ctrl_nav_definition_bg_n);
			((TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice))
			.setTextColor(getResources().getColor(R.color.play_ctrl_navi_definition_text_n));
		} else if (state == NAVI_BTN_IMAGE_FOCUS) {
			mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_bg).setBackgroundResource(R.drawable.play_ctrl_nav_definition_bg_h);
			((TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice))
			.setTextColor(getResources().getColor(R.color.play_ctrl_navi_definition_text_h));
		} else if (state == NAVI_BTN_IMAGE_GRAY) {
			mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_bg).setBackgroundResource(R.drawable.play_ctrl_nav_definition_bg_g);
			((TextView)mNaviBtnDefinitionLayout.findViewById(R.id.current_definition_notice))
			.setTextColor(getResources().getColor(R.color.play_ctrl_navi_definition_text_g));
		}
	}
	
	/**
	 * Refreshes the definition list from the push play state and shows it in a pop-up above the
	 * navi bar. Choosing a new definition re-parses the current episode on the current site and
	 * saves the position to return to.
	 */
	private void popDefinitionWindow() {
		Log.i(LOG_TAG, "popDefinitionWindow");
        Rect rcTitle = new Rect();  
        Rect rcNavi = new Rect();  
        mTitleBar.getGlobalVisibleRect(rcTitle);  
        mNaviBar.getGlobalVisibleRect(rcNavi);  
		
        // get current definition number and put to variable
		mDefinitionNames.clear();
		int curDefinitionNumber = mApp.getDlnaClient().getPushMediaPlayState().getCurDefinitionNumber();
		int maxDefinitionNumber = mApp.getDlnaClient().getPushMediaPlayState().getMaxDefinitionNumber();
		List<String> definitionNames = mApp.getDlnaClient().getPushMediaPlayState().getDefinitionNames();
		if (curDefinitionNumber != -1
				&& maxDefinitionNumber != -1
				&& definitionNames.size() != 0) {
			mCurDefinitionNumber = curDefinitionNumber;
			mMaxDefinitionNumber = maxDefinitionNumber;
			for (String definitionName : definitionNames) {
				mDefinitionNames.add(definitionName);
			}
		}
        
		// A current number above the max does not open the window; the seek bar and icon are
		// restored instead.
		if (mCurDefinitionNumber > mMaxDefinitionNumber) {
			Log.e(LOG_TAG, "invalid definition number!");
			mSeekBarLayout.setVisibility(View.VISIBLE);
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
		} else {
			if (mDefinitionPopWindow == null) {
				// Each row is 49dp and the window sits just above the navi bar; if it would reach
				// past the title bar it is clipped to the space between them. Four names at 2 px
				// per dp need 392 px, so with the navi top at 1000 and the title bottom at 700 it
				// starts at 700 with height 300.
				int posY = rcNavi.top - mDefinitionNames.size() * AndroidTools.dip2px(this, 49);
				int height = mDefinitionNames.size() * AndroidTools.dip2px(this, 49);
				if (posY < rcTitle.bottom) {
					posY = rcTitle.bottom;
					height = rcNavi.top - rcTitle.bottom;
				}
				mDefinitionPopWindow = new WindowSourceSiteList(this, mNaviBar, mDefinitionNames,
						0, posY, AndroidTools.dip2px(this, 140), height);
				Log.i(LOG_TAG, "set highlight: " + (mCurDefinitionNumber - 1));
				// The highlight index is 0-based, one less than the definition number.
				mDefinitionPopWindow.setSelectdSite(mCurDefinitionNumber - 1);
				mDefinitionPopWindow.setSiteListSelectListener(new WindowSourceSiteList.SiteListSelectListener() {
					@Override
					public void onSourceSitePopWindowDismiss() {
						mSeekBarLayout.setVisibility(View.VISIBLE);
						changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
					}

					@Override
					public void onSelectListItem(String select) {
						Log.i(LOG_TAG, "select definition : " + select);

						if (select != null) {
							// index ends as the 1-based position of the first equal name, so "HD"
							// in [SD, HD] gives 2. A value equal to the current number means the
							// same definition, which is skipped.
							int index = 0;
							for (String name : mDefinitionNames) {
								index++;
								if (name.equals(select)) {
									break;
								}
							}
							if (index != 0 && mCurDefinitionNumber != index) {
								Log.i(LOG_TAG, "select definition number: " + mCurDefinitionNumber);
								mCurDefinitionNumber = index;
								mCurDefinitionName = mDefinitionNames.get(index - 1);
								// Written to the push play state at once so onCreate and the next
								// popDefinitionWindow read the new choice.
								mApp.getDlnaClient().getPushMediaPlayState().setCurDefinitionNumber(mCurDefinitionNumber);
								
								ArrayList<Long> siteindexs = new ArrayList<Long>();
								siteindexs.add(mCurrentSiteIndex);
								String outPut = new String();
								// Limits the parse to the current site, so changing definition
								// does not switch the source.
								boolean result = parseSelectVideoEpisodeByJs(siteindexs, mSelectedEpisodePos, outPut);
								
								// outPut is still empty here, so a true result shows the loading
								// bar until onParseFinished pushes, or until the posted stop for a
								// direct .mp4 address runs. A false result shows the
								// no-push-information toast.
								if (result && outPut.length() > 0) {
									pushVideoToCurMrDev(outPut);
								} else if (!result) {
									AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
											R.string.toast_no_video_push_infor, false);
								} else {
									loadingBar.showProgressBar(ActivityMediaPlayControl.this);
								}
								// Saved only when a push or parse is under way, so the next
								// PLAYING report seeks back to where playback was.
								if (result) {
									saveCurPosition();
								}
							} else {
								Log.w(LOG_TAG, "invalid or same definition index. index is: "+index);
							}
							// Only a non-null selection closes the window from here.
							mDefinitionPopWindow.toDismiss();
						}
					}
				});
			} else {
				mDefinitionPopWindow.updateData(mDefinitionNames);
			}
			mDefinitionPopWindow.show();
		}
	}

	
	/**
	 * Lists the sites that carry the selected episode, with the current one highlighted. Choosing
	 * one re-parses the episode on that site only and saves the position. Media from a media
	 * server has no sites, so the button is grayed and nothing opens.
	 */
	private void popSourceSiteListWindow() {
		if (mIsDmsMedia) {
			changeNaviBarButtonFocus(R.id.navi_btn_source, NAVI_BTN_IMAGE_GRAY);
			mSeekBarLayout.setVisibility(View.VISIBLE);
			return;
		}
        Rect rcTitle = new Rect();  
        Rect rcNavi = new Rect();  
        mTitleBar.getGlobalVisibleRect(rcTitle);  
        mNaviBar.getGlobalVisibleRect(rcNavi);  
		
		List<String> tempList = new ArrayList<String>();
		FrameData2 frameData = mApp.getDataCenter().getFrameData(); 

		// 挑出选中的集数对应的所有站点, 以便显示在列表中
		List<Long> validSiteIndex = sVideoInfor.getSiteIndexs(mSelectedEpisodePos);
		int CurSiteIndex = 0;
		if (validSiteIndex != null) {
			for (int index = 0; index < validSiteIndex.size(); index++) {
				String displayName = frameData.getDisplaySiteName(validSiteIndex.get(index));
				tempList.add(displayName);
				// The highlighted row is the last site whose display name equals the label set by
				// updateSiteNameView; with no match it stays row 0.
				if (mSelectedSiteShowName.equals(displayName)) {
					CurSiteIndex = index;
				}
			}
		}

		if (mSourceListPopWindow == null) {
			int posY = rcNavi.top - tempList.size() * AndroidTools.dip2px(this, 49);
			int height = tempList.size() * AndroidTools.dip2px(this, 49);
			if (posY < rcTitle.bottom) {
				posY = rcTitle.bottom;
				height = rcNavi.top - rcTitle.bottom;
			}
			// Built once; later openings only swap the names, so the window keeps the position and
			// height it got the first time.
			mSourceListPopWindow = new WindowSourceSiteList(this, mNaviBar, tempList, AndroidTools.getScreenWidth(this),
					posY, AndroidTools.dip2px(this, 140), height);
			mSourceListPopWindow.setSelectdSite(CurSiteIndex);
			mSourceListPopWindow.setSiteListSelectListener(new WindowSourceSiteList.SiteListSelectListener() {
				@Override
				public void onSourceSitePopWindowDismiss() {
					mSeekBarLayout.setVisibility(View.VISIBLE);
					changeNaviBarButtonFocus(R.id.navi_btn_source, NAVI_BTN_IMAGE_NOMAL);
				}

				@Override
				public void onSelectListItem(String select) {
					if (select != null) {
						FrameData2 frameData = mApp.getDataCenter().getFrameData();
						// Matches the chosen display name against all sites of the video and acts
						// on the first match only.
						for (Long site : mSiteIndexs) {
							Log.i(LOG_TAG, "site: " + frameData.getSiteName(site));
							if (frameData.getDisplaySiteName(site).equals(select)) {
								mCurrentSiteIndex = site;
								// Stores the chosen site's display name in the push play state.
								mApp.getDlnaClient().getPushMediaPlayState().setFromSite(frameData.getDisplaySiteName(site));
								ArrayList<Long> siteindexs = new ArrayList<Long>();
								siteindexs.add(mCurrentSiteIndex);
								String outPut = new String();
								boolean result = parseSelectVideoEpisodeByJs(siteindexs, mSelectedEpisodePos, outPut);
								if (result && outPut.length() > 0) {
									pushVideoToCurMrDev(outPut);
								} else if (!result) {
									AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
											R.string.toast_no_video_push_infor, false);
								} else {
									loadingBar.showProgressBar(ActivityMediaPlayControl.this);
								}
								if (result) {
									saveCurPosition();
								}
								break;
							}
						}
						mSourceListPopWindow.toDismiss();
					}
					
				}
			});
		} else {
			mSourceListPopWindow.updateData(tempList);
		}
		mSourceListPopWindow.show();
	}
	

	/**
	 * Records the current position to return to, unless the duration is unknown, playback has
	 * stopped, or the position has reached the end.
	 */
	private void saveCurPosition () {
		if (mMediaDuration == 0 || mIsPlayStoped || mCurrentPlayPosition >= mMediaDuration) {
			return;
		}
		Log.i(LOG_TAG, "save position: " + mCurrentPlayPosition);
		mResetPlayPosition = mCurrentPlayPosition;
	}

	/**
	 * Goes through mHandler so the seek runs after Notify returns; nothing is queued when no
	 * position is pending.
	 */
	private void recoverPosition () {
		if (mResetPlayPosition != -1) {
			mHandler.sendEmptyMessageDelayed(HANDLE_WHAT_ID_RESET_POSITION, 0);
		}
	}
	
	/**
	 * Shows the episode names in a grid pop-up. Choosing one parses that episode on the current
	 * site when that site carries it, and otherwise across all sites of the video. Media from a
	 * media server, no list, or a single episode grays the button instead.
	 */
	private void popEpisodeGridViewWindow() {
        Rect rcTitle = new Rect();  
        Rect rcNavi = new Rect();  
        mTitleBar.getGlobalVisibleRect(rcTitle);  
        mNaviBar.getGlobalVisibleRect(rcNavi);  
        
		List<String> list = mIsDmsMedia ? null : sVideoInfor.getSourceInfors().getVideoEpisodeNames(mSiteIndexs);
		
		if (list == null || list.size() == 1) {
			changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_GRAY);
			mSeekBarLayout.setVisibility(View.VISIBLE);
		} else {
			if (mEpisodeGridViewPopWindow == null) {
				int gridViewRow = 0;
				if (list.size() % 2 != 0) {
					gridViewRow = (list.size() / 2) + 1;
				} else {
					gridViewRow =list.size() /2;
				}
				int popTop = rcNavi.top - (AndroidTools.dip2px(this, 45)) * gridViewRow;
				int popHeight = gridViewRow * (AndroidTools.dip2px(this, 45));
				int posY = rcTitle.bottom;
				int height = rcNavi.top - rcTitle.bottom;
				// TV data gets a window whose left edge is 150dp in from the navi bar's right
				// edge, with 2 as the last argument; other types start at the screen width and
				// pass 1. Both span from the title bar down to the navi bar.
				if (sVideoInfor.getDataType().equals("tv")) {
					mEpisodeGridViewPopWindow = new WindowEpisodeGridView(this, mNaviBar, list,
							rcNavi.right - AndroidTools.dip2px(this, 150), posY,
							AndroidTools.dip2px(this, 150), height, 2);
				} else {
					mEpisodeGridViewPopWindow = new WindowEpisodeGridView(this, mNaviBar, list,
							AndroidTools.getScreenWidth(this), posY,
							AndroidTools.dip2px(this, 150), height, 1);
				}
				mEpisodeGridViewPopWindow.setGridViewSelectListener(new WindowEpisodeGridView.EpisodeGridViewListener() {
					@Override
					public void onSelectGridItem(int selectEpisodePos) {
						Log.i(LOG_TAG, "select episode: " + selectEpisodePos);
						mSelectedEpisodePos = selectEpisodePos;													
						
						String outPut = new String();
						// Converts the grid position into the episode index used to check the
						// current site for a source.
						int episodeindex = sVideoInfor.getSourceInfors().getEpisodeIndexNumByPos(selectEpisodePos);
						
						// check the new episode has the same site with the current episode
						boolean result = false;
						// mCurrentSiteIndex is cast to int for this lookup.
						if (sVideoInfor.getSourceInfors().getVideoSourceInfor(episodeindex,
										(int)mCurrentSiteIndex) != null) {
							ArrayList<Long> siteindexs = new ArrayList<Long>();
							siteindexs.add(mCurrentSiteIndex);
							result = parseSelectVideoEpisodeByJs(siteindexs, mSelectedEpisodePos, outPut);
						} else {
							Log.w(LOG_TAG, "getVideoSourceInfor return a null.");
							result = parseSelectVideoEpisodeAndSite(selectEpisodePos, outPut);
						}
						if (result && outPut.length() > 0) {
							mApp.getDlnaClient().getPushMediaPlayState().setEpisodeNumber(selectEpisodePos);
							pushVideoToCurMrDev(outPut);
						} else if (!result) {
							AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
									R.string.toast_no_video_push_infor, false);
						} else {
							loadingBar.showProgressBar(ActivityMediaPlayControl.this);
						}
						// The title takes the episode's name from mEpisodeNames, which onResume
						// built from all sites.
						if (result) {
							mTitleHeadLine.setText(sVideoInfor.getVideoName() + mEpisodeNames.get(mSelectedEpisodePos));
						}
					}

					@Override
					public void onEpisodePopWindowDismiss() {
						mSeekBarLayout.setVisibility(View.VISIBLE);
						changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_NOMAL);
					}
				});
			}
			// The window is built only once; each opening moves its focus to the current episode.
			mEpisodeGridViewPopWindow.setFoucsPos(mSelectedEpisodePos);
			mEpisodeGridViewPopWindow.show();
		}
	}

	/**
	 * Pushes a video address to the current renderer: urlTemp when given, otherwise the first
	 * entry of the last parse result. Without video details or a parse result it shows a toast and
	 * pushes nothing.
	 */
	private void pushVideoToCurMrDev(String urlTemp) {
		if (sVideoInfor == null) {
			AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
					R.string.toast_no_video_infor, false);
		} else {
			String push_url = null;
			if (urlTemp != null) {
				push_url = urlTemp;
			} else {
				if (mJSParseData == null) {
					AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
							R.string.toast_no_video_push_infor, false);
					return;
				} else {
					push_url = mJSParseData.mMediaList.get(0);
				}
			}
			Log.i(LOG_TAG, push_url);
			if (mApp.getDlnaClient().playOnlineMedia("video",
					sVideoInfor.getVideoName(), push_url, MediaPushPlayState.VIEW_TYPE_VIDEO, false)) {
				AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
						R.string.toast_push_ok, false);
				Log.i(LOG_TAG, "push success. because playOnlineMedia return true.");
			} else {
				AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
						R.string.toast_push_failed, false);
				Log.i(LOG_TAG, "push failed. because playOnlineMedia return false. vedio name: "
						+ sVideoInfor.getVideoName() + " video url: "
						+ push_url);
			}
		}
	}
	
	/**
	 * Builds the volume pop-up once: two thirds of the screen wide and 150dp tall, with its bar
	 * 45dp narrower than the window. A 1080 px screen at 2 px per dp gives a 720 px window and a
	 * 630 px bar.
	 */
	private void initVolumeAdjustWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout volumeAdjLayout = (LinearLayout) mLayoutInflater
				.inflate(R.layout.media_play_volume_adjust, null);
		mVolumeTextView = (TextView)volumeAdjLayout.findViewById(R.id.volume_notice);
		mVolumeSeekBar = (SeekBar) volumeAdjLayout.findViewById(R.id.volume_seekerbar);
		mVolumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarChangeListener());
		mVolumeSeekBar.setProgress(0);
		
		LinearLayout volumeSeekBarLayout = (LinearLayout)volumeAdjLayout.findViewById(R.id.volume_seek_bar_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)volumeSeekBarLayout.getLayoutParams();
		lp.width = (AndroidTools.getScreenWidth(this)/3 * 2 - AndroidTools.dip2px(this, 15) * 2 - AndroidTools.dip2px(this, 15));
		volumeSeekBarLayout.setLayoutParams(lp);
		
		volumePopWindowWidth = (AndroidTools.getScreenWidth(this)/3 * 2);
		volumePopWindowHeight = AndroidTools.dip2px(this, 150);
		volumeAdjustPopWindow = new PopupWindow(volumeAdjLayout,
				volumePopWindowWidth, volumePopWindowHeight);
		// Focusable, with a background drawable, so outside touches and the back key dismiss it;
		// dismissal runs the listener that restores the icon and the seek bar.
		volumeAdjustPopWindow.setFocusable(true);
		volumeAdjustPopWindow.setOutsideTouchable(true);
		volumeAdjustPopWindow.setBackgroundDrawable(new BitmapDrawable());
		volumeAdjustPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				changeNaviBarButtonFocus(R.id.navi_btn_volume, NAVI_BTN_IMAGE_NOMAL); 
				mSeekBarLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Places the pop-up so its bottom edge is 20dp above the top of the navi bar.
	 */
	private void popVolumeAdjustWindow() {
        Rect rcNavi = new Rect();  
		mNaviBar.getGlobalVisibleRect(rcNavi);
		volumeAdjustPopWindow.showAtLocation(mNaviBar, Gravity.TOP, 0,
				rcNavi.top - volumePopWindowHeight - AndroidTools.dip2px(this, 20));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(LOG_TAG, "onNewIntent");
	} 

	@Override
	protected void onStart() {
		Log.i(LOG_TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}

	/**
	 * Registers for renderer reports and, on the first resume only, pushes the intent's media;
	 * later resumes only register again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		MobclickAgent.onResume(ActivityMediaPlayControl.this);
		mVideoPlayParser.setResumeState(true);
		
		mApp.getDlnaClient().RegisterUser(this);
		// Cleared at the end of this block, so returning from another screen does not push again.
		if (mPushOnce) {
			Intent intent = getIntent();
			if (intent.getStringExtra("dms_item_id") == null) {
				// push video from WEB to current renderer device
				String mediaType = intent.getStringExtra(
						ActivityMediaPlayControl.INTENT_PARAM_TYPE);
				String videoId = intent.getStringExtra(ActivityMediaPlayControl.INTENT_PARAM_ID);
				String mediaUrl = intent.getStringExtra(ActivityMediaPlayControl.INTENT_PARAM_URL);
				String targetUuid = intent.getStringExtra(ActivityMediaPlayControl.INTENT_PARAM_UUID);
				updateSiteNameView(intent.getStringExtra(ActivityMediaPlayControl.INTENT_PARAM_SITE));
				intent.getIntExtra(ActivityMediaPlayControl.INTENT_PARAM_VIEW_TYPE, 0);
				if (videoId == null) {
					Log.i(LOG_TAG, "videoId == null");
				} else {
					Log.i(LOG_TAG, "videoId != null " + videoId);
				}

				// Without video details nothing can be pushed, so the screen closes.
				if (sVideoInfor == null) {
					Log.w(LOG_TAG, "sVideoInfor is null!");
					AndroidTools.VideDetailToastShow(ActivityMediaPlayControl.this,
							R.string.toast_no_video_infor, false);
					finish();
					return;
				}

				mSiteIndexs = sVideoInfor.getSiteIndexs();
				FrameData2 frameData = mApp.getDataCenter().getFrameData(); 
				// Finds the site whose display name matches the label from the intent; if several
				// match, the last one wins.
				for (Long site : mSiteIndexs) {
					if (frameData.getDisplaySiteName(site).equals(mSelectedSiteShowName)) {
						mCurrentSiteIndex = site;
						Log.i(LOG_TAG, "onResume mCurrentSiteIndex is : " + mCurrentSiteIndex);
					}
				}
				
				// This overload takes the uuid and the url as separate arguments, unlike the push
				// in pushVideoToCurMrDev.
				if (mApp.getDlnaClient()
						.playOnlineMedia(mediaType, 
										sVideoInfor.getVideoName(),
										targetUuid, 
										mediaUrl,
										MediaPushPlayState.VIEW_TYPE_VIDEO, 
										false)) {
					mPlayDevNotice.setText(getResources().getString(R.string.toast_push_ok));
				} else {
					mPlayDevNotice.setText(getResources().getString(R.string.toast_push_failed));
				}
				
				List<Long> selectedSiteIndexList = new ArrayList<Long>();
				selectedSiteIndexList.addAll(mSiteIndexs);
				mEpisodeNames = sVideoInfor.getSourceInfors().getVideoEpisodeNames(selectedSiteIndexList);
				// A single episode grays the episode button; with more than one, the selected
				// episode's name is added to the title.
				if (mEpisodeNames.size() == 1) {
					changeNaviBarButtonFocus(R.id.navi_btn_episode, NAVI_BTN_IMAGE_GRAY);
				}
				if (mEpisodeNames.size() > 1) {
					mTitleHeadLine.setText(sVideoInfor.getVideoName() + mEpisodeNames.get(mSelectedEpisodePos));
				} else {
					mTitleHeadLine.setText(sVideoInfor.getVideoName());
				}
			} else {
				mIsDmsMedia = true;
			}
			mPushOnce  = false;
		}
	}

	/**
	 * Unregisters so no renderer reports reach the screen while it is paused; onResume registers
	 * again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		MobclickAgent.onPause(ActivityMediaPlayControl.this);
		mVideoPlayParser.setResumeState(false);
		
		mApp.getDlnaClient().UnRegisterUser(this);
	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		super.onDestroy();
		Log.i(LOG_TAG, "stop timer.");
	}
	
	/**
	 * Keeps the displayed name, which onResume and the source window compare against site display
	 * names.
	 */
	private void updateSiteNameView(String name) {
		mSelectedSiteShowName = name;
		mFromSiteNotice.setText(getResources().getString(R.string.from) + " " + mSelectedSiteShowName);
	}


	
	/**
	 * Touch down highlights a control; touch up restores its image and performs its action, so a
	 * press acts only when it is released.
	 */
	private void swtichImageFocus(int focusImageType, boolean focus) {
		switch (focusImageType) {
		case FAST_BACK:
			if (focus) {
				((ImageView) mPlayFastBackLayout.findViewById(R.id.layout_image))
						.setImageResource(R.drawable.play_ctrl_back_image_h);
			} else {
				((ImageView) mPlayFastBackLayout.findViewById(R.id.layout_image))
						.setImageResource(R.drawable.play_ctrl_back_image_n);
				fastBack();
			}
			break;
		case PAUSE_START:
			if (focus) {
				Log.i(LOG_TAG, "pause or start focus.");
				if (mIsPaused) {
					((ImageView) mPlayPauseStartLayout
							.findViewById(R.id.layout_image))
							.setImageResource(R.drawable.play_ctrl_start_image_h);
				} else {
					((ImageView) mPlayPauseStartLayout
							.findViewById(R.id.layout_image))
							.setImageResource(R.drawable.play_ctrl_pause_image_h);
				}
			} else {
				Log.i(LOG_TAG, "pause or start dis focus.");
				// When paused, it sends START and shows the pause image; when playing, it sends
				// PAUSE and shows the start image. The flag then flips without waiting for the
				// renderer, whose later report Notify also applies.
				if (mIsPaused) {
					setPauseStartImageToPause(true);
					// restore playback
					mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.START);
				} else {
					setPauseStartImageToPause(false);
					// pause playback
					mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.PAUSE);
				}
				if (mIsPaused) {
					mIsPaused = false;
				} else {
					mIsPaused = true;
				}
			}
			break;
		case FAST_FOWARD:
			if (focus) {
				((ImageView) mPlayFastFowardLayout
						.findViewById(R.id.layout_image))
						.setImageResource(R.drawable.play_ctrl_foward_image_h);
			} else {
				((ImageView) mPlayFastFowardLayout
						.findViewById(R.id.layout_image))
						.setImageResource(R.drawable.play_ctrl_foward_image_n);
				fastFoward();
			}
			break;
		default:
			Log.w(LOG_TAG, "fast back? fast foward? pause or start? all not!");
			break;
		}
	}

	private void setPauseStartImageToPause(boolean isPause) {
		if (isPause) {
			((ImageView) mPlayPauseStartLayout
					.findViewById(R.id.layout_image))
					.setImageResource(R.drawable.play_ctrl_pause_image_n);
		} else {
			((ImageView) mPlayPauseStartLayout
					.findViewById(R.id.layout_image))
					.setImageResource(R.drawable.play_ctrl_start_image_n);
		}
	}

	/**
	 * Seeks ten seconds back, clamped at 0, and clears mIsFowardPlay so Notify ignores reports
	 * after the old position until the renderer reaches the target. It does nothing while an
	 * earlier backward seek is still unconfirmed.
	 */
	private void fastBack() {
		if (mIsFowardPlay) {
			mIsCauseBySeek = true;
			new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mIsCauseBySeek = false;
				}
			}).start();
			
			mIsFowardPlay = false;
			mCurrentPlayPosition -= FAST_BACK_FOWARD_UNIT;
			if (mCurrentPlayPosition <= 0) {
				mCurrentPlayPosition = 0;
			}
			Log.i(LOG_TAG, "fast back: " + mCurrentPlayPosition);
			mApp.getDlnaClient().seek(mCurrentPlayPosition);
		}
	}

	/**
	 * Seeks ten seconds ahead, clamped to the duration when it is known, so 595000 with a 600000
	 * duration becomes 600000. Like fastBack, it does nothing while a backward seek is
	 * unconfirmed.
	 */
	private void fastFoward() {

		if (mIsFowardPlay) {
			// For three seconds, reports behind the new target are dropped, since the renderer may
			// still report positions from before the seek.
			mIsCauseBySeek = true;
			new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mIsCauseBySeek = false;
				}
			}).start();
			mCurrentPlayPosition += FAST_BACK_FOWARD_UNIT;
			if (mMediaDuration > 0 && mCurrentPlayPosition >= mMediaDuration) {
				mCurrentPlayPosition = mMediaDuration;
			}
			Log.i(LOG_TAG, "fast foward: " + mCurrentPlayPosition);
			mApp.getDlnaClient().seek(mCurrentPlayPosition);
		}
	}

	/**
	 * Shows the volume percentage while dragging and sends it to the renderer only on release.
	 */
	private class VolumeSeekBarChangeListener implements
			SeekBar.OnSeekBarChangeListener {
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
			mApp.getDlnaClient().setVolume(seekBar.getProgress());
			Log.i(LOG_TAG, "set volume: " + seekBar.getProgress());
		}
	}

	/**
	 * Converts seek bar steps to milliseconds through mSeekMeasure; dragging only updates the
	 * label, and releasing seeks.
	 */
	private class ProgressSeekBarChangeListener implements
			SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			//不响应进度 避免频繁Seek
			if (fromUser && mSeekMeasure != 0) {
				if (progress < mCurrentPlayPosition / mSeekMeasure) {
					mIsFowardPlay = false;
				}
			// The label is the minutes and seconds of progress * measure: step 30 with measure
			// 3000 is 90000 ms, shown as 1:30 followed by the duration text.
			mPlayingPositionNotice.setText((mSeekMeasure * progress) / 1000 / 60 + ":"
					+ ((mSeekMeasure * progress) / 1000) % 60 + mMediaDurationString);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mSeekMeasure != 0) {
				mIsCauseBySeek = true;
				new Thread(new Runnable() {				
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mIsCauseBySeek = false;
					}
				}).start();
				// A target behind the current position switches to backward mode, so Notify waits
				// for a report at or before it.
				if (seekBar.getProgress() < mCurrentPlayPosition / mSeekMeasure) {
					mIsFowardPlay = false;
				}
				// Progress 50 with measure 3000 seeks to 150000 ms.
				mCurrentPlayPosition =  seekBar.getProgress() * mSeekMeasure;
				mApp.getDlnaClient().seek(mCurrentPlayPosition);
			}
		}
	}

	@Override
	public void touchDownNotify(int imageType) {
		swtichImageFocus(imageType, true);
	}

	@Override
	public void touchUpNotify(int imageType) {
		swtichImageFocus(imageType, false);
	}

	/**
	 * Applies renderer reports. Play state changes update the notice and the pause image, volume
	 * and mute update the volume bar, duration sets the seek scale, and positions move the seek
	 * bar subject to the seek guards.
	 */
	@Override
	public void Notify(Message msg) {
		// arg1 == 2: renderer state report, arg2 tells which value changed
		if (msg.arg1 == Constants.DLNA_MSG_TYPE.PLAY) {
			switch (msg.arg2) {
			case Constants.MediaPlayState.NOMEDIA:
				Log.i(LOG_TAG, "nomedia");
				mPlayDevNotice.setText(getResources().getString(
						R.string.dev_can_not_get_media_notice));
				setPauseStartImageToPause(true);
				break;
			case Constants.MediaPlayState.TRANSITIONING:
				Log.i(LOG_TAG, "transitioning");
				mPlayDevNotice.setText(getResources().getString(R.string.media_transitioning));
				setPauseStartImageToPause(true);
				break;
			case Constants.MediaPlayState.PLAYING:
				Log.i(LOG_TAG, "playing");
				mIsPaused = false;
				mPlayDevNotice.setText(getResources().getString(
						R.string.media_on_playing) + 
						mApp.getDlnaClient().getCurDmrName());
				mIsPlayStoped = false;
				if (mIsStartTimer) {
					Log.i(LOG_TAG, "start timer.");
					mIsStartTimer = false;
				}
				setPauseStartImageToPause(true);
				// A position saved before a definition or site change is sought back to once the
				// new media plays.
				recoverPosition();
				break;
			case Constants.MediaPlayState.PAUSED:
				Log.i(LOG_TAG, "paused");
				mIsStartTimer = false;
				mIsPaused = true;
				mPlayDevNotice.setText(getResources().getString(
						R.string.media_play_paused) + 
						mApp.getDlnaClient().getCurDmrName());
				setPauseStartImageToPause(false);
				break;
			case Constants.MediaPlayState.STOPED:	
				Log.i(LOG_TAG, "stoped");
				mIsStartTimer = true;
				mIsPlayStoped = true;
				mIsFirstInvalidPosition = true;
				mPlayDevNotice.setText(getResources().getString(R.string.media_play_stoped));
				Log.i(LOG_TAG, "stop timer.");
				mPlayingSeekBar.setProgress(0);
				break;
			case Constants.MediaPlayState.MUTE:
				// MUTE carries a Boolean and VOLUME an Integer in msg.obj.
				boolean isMute = (Boolean)msg.obj;
				if (isMute) {
					Log.i(LOG_TAG, "is mute");
					mVolumeSeekBar.setProgress(0);
				} else {
					Log.i(LOG_TAG, "not mute");
					mVolumeSeekBar.setProgress(mSaveVolume);
				}
				break;
			case Constants.MediaPlayState.VOLUME:
				int volume = (Integer)msg.obj;
				Log.i(LOG_TAG, "volume: " + volume);
				mVolumeSeekBar.setProgress(volume);
				mSaveVolume = volume;
				mVolumeTextView.setText(volume + "%");
				break;
			case Constants.MediaPlayState.DURATION:
				int medianDuration = (Integer)msg.obj;
				Log.i(LOG_TAG, "duration: " + medianDuration);
				mMediaDuration = medianDuration;
				// 600000 ms gives measure 3000 and the text " / 10:0"; seconds are not
				// zero-padded.
				mSeekMeasure = mMediaDuration / PLAY_SEEK_BAR_DIVISION;
				mMediaDurationString = " / " + mMediaDuration / 1000 / 60 + ":" +
						 mMediaDuration / 1000 % 60;
				mPlayingPositionNotice.setText((mCurrentPlayPosition / 1000 / 60) + ":" + (mCurrentPlayPosition / 1000 % 60)
						+ mMediaDurationString);
				break;
			case Constants.MediaPlayState.POSITION:	
				int pos = (Integer)msg.obj;
				if (mMediaDuration == 0 || mIsPlayStoped) {
					return;
				}
				// Forward mode accepts any report at or after the last position, and an earlier
				// one only outside the three-second window after a seek. Backward mode waits for a
				// report at or before the target, then switches back to forward mode.
				if (mIsFowardPlay) {
					if (pos >= mCurrentPlayPosition) {
						mCurrentPlayPosition = pos;
						mPlayingSeekBar.setProgress(pos / mSeekMeasure);
						mPlayingPositionNotice.setText((pos/ 1000 / 60) + ":" +
								(pos / 1000) % 60 
								+mMediaDurationString);
					} else {
						// 不是察觉回退/前进,进度设为之前的进度.
						if (!mIsCauseBySeek) {
							mCurrentPlayPosition = pos;
							mPlayingSeekBar.setProgress(pos / mSeekMeasure);
							mPlayingPositionNotice.setText((pos/ 1000 / 60) + ":" +
									(pos / 1000) % 60 
									+mMediaDurationString);
						}
					}
				} else {
					if (pos <= mCurrentPlayPosition) {
						mCurrentPlayPosition = pos;
						mPlayingSeekBar.setProgress(pos / mSeekMeasure);
						mPlayingPositionNotice.setText((pos/ 1000 / 60) + ":" +
								(pos / 1000) % 60 
								+mMediaDurationString);
						mIsFowardPlay = true;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Performs the deferred seek to mResetPlayPosition and resets it to -1 so it happens only
	 * once.
	 */
	private class MyHandler extends Handler	{
		 public void handleMessage(Message msg) {				  
			 switch (msg.what) {
			 case HANDLE_WHAT_ID_RESET_POSITION:
				 Log.i(LOG_TAG, "recover position: " + mResetPlayPosition);
				 mApp.getDlnaClient().seek(mResetPlayPosition);
				 mResetPlayPosition = -1;
				 break;
				default:
					break;
			}
	   }
	}
	
	/**
	 * onParseFinished sends a message here instead of calling changeDefinitionNaviIcon directly,
	 * so the icon change runs on this Handler's thread, the one that created the activity.
	 */
	private class UpdateDefinitionIconHandler extends Handler{ 
		public void handleMessage(Message msg) { 
			changeDefinitionNaviIcon(NAVI_BTN_IMAGE_NOMAL);
		}
	}

	/**
	 * Name reported to the DLNA client for this user; null here.
	 */
	@Override
	public String GetName() {
		return null;
	}
}
