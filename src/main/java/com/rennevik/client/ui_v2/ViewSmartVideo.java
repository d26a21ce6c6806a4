package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.JSParsedData;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.ui.ViewMediaController;
import com.rennevik.client.ui.WindowLiveProgramList;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoViewCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for the controller and detail buttons, as the hidden, touch and
 * play-state listener of both controllers, as the touch listener of the video surface, and as the
 * VideoPlayCore listener, so UI and playback events all meet in this one object.
 */
public class ViewSmartVideo extends LinearLayout implements
		View.OnClickListener, MediaController.OnHiddenListener, VideoPlayCore.OnListener,
		ViewMediaController.OnTouchAndMoveListener, VideoViewCustom.OnTouchAndMoveListener,
		ViewMediaController.OnPlayStateChangeListener
{
	private static final String LOG_TAG = "ViewSmartVideo";

	private Context mContext;
	private OnListener mListener;

	private ClientApp2 mApp;

	/**
	 * Layout style for online videos, set by judgeOnlineVideoViewType from the video's type
	 * string. configOnlineView and updateDetailView read it, so it must be set before either of
	 * them runs.
	 */
	private static final int CURRENT_VIEW_STYLE_UNKNOW = 0;
	private static final int CURRENT_VIEW_STYLE_MV = 1;
	private static final int CURRENT_VIEW_STYLE_TV = 2;
	private static final int CURRENT_VIEW_STYLE_MOVIE = 3;
	private int mCurrentViewStyle = CURRENT_VIEW_STYLE_UNKNOW;

	/**
	 * Orientation the widget starts in, taken from the XML attribute in the two-argument
	 * constructor. initView uses it to size the wrapper and to choose which controller to attach
	 * first.
	 */
	private static final int DEFAULT_SCREEN_ORIENTATION_PORTRAIT = 1;
	private static final int DEFAULT_SCREEN_ORIENTATION_LANSCAPE = 2;
	private int mDefaultScreenOrientation = DEFAULT_SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * mCurViewState moves between three states. Portrait and landscape swap through
	 * doSwitchToLandscape and doSwitchToPortrait. Detail is entered only from portrait by
	 * switchToDetailView and left only by switchBackToPortraitControllerFromDetail, so rotation
	 * requests made while in detail leave the inner layout unchanged.
	 */
	private static final int CURRENT_VIEW_STATE_PORTRAIT = 1;
	private static final int CURRENT_VIEW_STATE_LANDSCAPE = 2;
	private static final int CURRENT_VIEW_STATE_DETAIL = 3;
	private int mCurViewState = CURRENT_VIEW_STATE_PORTRAIT;
	/**
	 * Rotation lock flag toggled by the landscape lock button; resetStatusOfLock clears it at init
	 * and whenever toPortrait runs.
	 */
	private boolean isLock = false;
	
	/**
	 * Set only through setVideoType; most handlers below branch on it to pick which of the video
	 * fields to read.
	 */
	private int mCurVideoType = VideoPlayCore.VIDEO_TYPE_UNKNOWN;

	/**
	 * Message codes for mMyHandler: parse results posted from onGotParseData, and the one-second
	 * live-review progress tick.
	 */
	private final int HANDLE_ID_GOT_PARSE_DATA = 1;
	private final int HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE = 2;
	
	private MyHandler mMyHandler = new MyHandler();
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the view. onGotParseData posts through it instead of touching views directly, which keeps
	 * these UI updates on that thread.
	 */
	private class MyHandler extends Handler{
		public void handleMessage(Message msg) {
			Log.i(LOG_TAG, "handleMessage");
			switch (msg.what) {
			case HANDLE_ID_GOT_PARSE_DATA:
				
				// For online video the posted data is not read here; the labels are refreshed from
				// mOnlineVideo's own fields.
				if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
					updateOnlineView();
				} else if(mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE_REVIEW){
					JSParsedData parsedData = (JSParsedData)msg.obj;
					// A review with zero total duration or no media segments has nothing to seek
					// through, so the user is asked to pick another programme. Otherwise the
					// landscape controller gets the total, so its bar spans the whole review.
					if(parsedData.mTotalDuration == 0 ||
							parsedData.mMediaList.size() == 0){
						AndroidTools.ToastShow(mContext, "尚无回看数据， 请尝试其他节目", false, true);
					} else {
						mMediaControllerHorizontal.setTotalTime(parsedData.mTotalDuration);
					}
				}
					
				break;
			case HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE:
				// Self-rescheduling tick: each run copies position and duration into the landscape
				// controller and queues the next run 1000 ms later. It keeps going until
				// removeMessages in a play entry or switchToRemotePlay, or
				// removeCallbacksAndMessages in uninit, drops the pending message.
				mMediaControllerHorizontal.setCurrentTime(mPlayCore.getPosition());
				mMediaControllerHorizontal.updateProgressBar(mPlayCore.getPosition(), mPlayCore.getDuration());
				mMyHandler.sendEmptyMessageDelayed(HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE, 1000);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Y offset for portrait toasts. 0 means not yet computed; showToastOnPlayingZoneCenter fills
	 * it from the view height on first use and keeps that value afterwards.
	 */
	private int mPlayingZoneCenterYOffset = 0;

	// video view and controller
	private StateMachineSmartVideo mStateMachine = new StateMachineDefault();
	/**
	 * mStateMachine starts as a default machine and is replaced by each play or
	 * updateOnlineViewInfo entry. This listener turns its transitions into UI. The spinner is
	 * shown for parsing, preparing, buffering, detail and source lookup, and hidden on playing.
	 * Pause icons are refreshed on playing or paused only when playback is not local, and EEnd
	 * forwards completion to the host.
	 */
	private StateMachineSmartVideo.OnDoneListener mStateMachineListener = new StateMachineSmartVideo.OnDoneListener() {
		@Override
		public void gotoNewState(StateMachineSmartVideo.PlayState newState) {
			Log.i(LOG_TAG, "to-------> " + newState.toString());
			switch (newState) {
			case EInit:
				break;
			case EParsing:
				setLoadingBarVisible(true);
				break;
			case EPreparing:
				setLoadingBarVisible(true);
				break;
			case EPlaying:
				setLoadingBarVisible(false);
				if(!mPlayCore.isLocalPlay()){
					updatePauseBtnState();
				}
				break;
			case EPaused:
				if(!mPlayCore.isLocalPlay()){
					updatePauseBtnState();
				}
				break;
			case EBuffering:
				setLoadingBarVisible(true);
				break;
			case EEnd:
				if (mListener != null) {
					mListener.onCompletion();
				}
				break;
			case EShowDetail:
				setLoadingBarVisible(true);
				break;
			case EGettingSource:
				setLoadingBarVisible(true);
				break;
			default:
				break;
			}
		}
	};

	private VideoViewCustom mVideoView;
	private FrameLayout mOutsidePlayer; // 使用外部播放器
	private ProgressBar mLoadingBar;
	/**
	 * Root inflated in initView. It holds the surface, the spinner and the parse WebView, plus
	 * whichever of the vertical controller, horizontal controller or detail panel the current view
	 * state uses.
	 */
	private RelativeLayout mViewViewWrapper;

	// normal video view controller
	private ViewMediaController mMediaControllerVertical;
	/**
	 * Bottom bar of the vertical controller; it is the anchor when the resume prompt is shown in
	 * portrait.
	 */
	private RelativeLayout mBottomBarVertical;

	/**
	 * Cover size and portrait wrapper height in pixels, read from dimension resources in initView.
	 * The portrait height is reused each time the wrapper returns to portrait or detail.
	 */
	private int mVideoCoverHeight;
	private int mVideoCoverWidth;
	private int mPotraitVideoViewHeight;
	private RelativeLayout mTitleBarVertical;
	private Button mBtnReturnVertical;
	private TextView mTitleHeadLineVertical;

	private LinearLayout mBtnPushLayoutVertical;

	private LinearLayout mBtnFullScreenLayout;

	private LinearLayout mBtnDetailLayout;
	
	private TextView mTextViewPushNoticeVertical;
	private LinearLayout mLayoutTimeNoticeVertical;
	private TextView mTextViewCurrentTimeVertical; 
	private TextView mTextViewTotalTimeVertical;

	private Button mBtnBackToLocalPlayVertical;
	private ImageButton mBtnPushPauseStartVertical;
	/**
	 * True after the user pauses from a controller, and cleared when playback starts or resumes;
	 * onHidden keeps both controllers on screen while it is set.
	 */
	private boolean mIsPauseByUser = false;

	// fullscreen video view controller
	private ViewMediaController mMediaControllerHorizontal;
	/**
	 * Landscape controller widgets, found in initHorizontalVideoViewController. The config methods
	 * set the visibility and clickability of the source, version, episode and program-list groups
	 * for each video type.
	 */
	private Button mBtnReturnHorizontal;
    private Button  mBtnChangeDirection;
    private RelativeLayout mLayoutChangeDirection;
	private RelativeLayout mTitleBarHorizontal;
	private TextView mTitleHeadLineHorizontal;
	
	private LinearLayout mLayoutProgramListHorizontal;
	private TextView mTextProgramList;

	private LinearLayout mLayoutEpisodeHorizontal;
	private Button mBtnEpisodeHorizontal;
	private FrameLayout mLayoutSourceHorizontal;
	private Button mBtnSourceHorizontal;
	private TextView mTextSourceHorizontal;
	private FrameLayout mLayoutVersionHorizontal;
	private Button mBtnVersionHorizontal;
	private TextView mTextVersionHorizontal;
	private LinearLayout mLayoutPushHorizontal;
	private Button mBtnPushHorizontal;
	private LinearLayout mLayoutScaleModeHorizontal;
	private Button mBtnScaleModeHorizontal;
	private LinearLayout mLayoutQuitFullScreenHorizontal;
	private Button mBtnQuitFullScreenHorizontal;
	/**
	 * Wrapper of the quit-full-screen button; configLocalView and configNetworkView remove it with
	 * GONE.
	 */
	private LinearLayout mLayoutQuitFullScreenParent;

	private LinearLayout mBottomBarHorizontal;
	private RelativeLayout mLayoutBottomRoot;

	private TextView mTextViewPushNoticeHorizontal;
	private LinearLayout mLayoutPlayTimeNoticeHorizontal;
	private TextView mTextViewCurrentTimeHorizontal; // 当前播放进度
	private TextView mTextViewTotalTimeHorizontal; // 总时长

	private Button mBtnBackToLocalPlayHorizontal;
	private ImageButton mBtnPushPauseStartHorizontal;

	// video detail info
	private FrameLayout mViewVideoDetail;
	/**
	 * The detail panel declared above takes the vertical controller's place in the wrapper while
	 * mCurViewState is DETAIL. Its root is this layout, whose background updateDetailView switches
	 * by style.
	 */
	private FrameLayout mLayoutDetailRoot; 
	private ProgressBar mVideoDetailLoadingBar;
	private Button mButtonVideoDetailReturn;
	private LinearLayout mImageViewVideoDetailCover;
	private TextView mTextViewVideoDetailActorNotice; // 演员：
	private TextView mTextViewVideoDetailTypeNotice; // 类型：
	private TextView mTextViewVideoDetailRegionNotice; // 地区：
	private TextView mTextViewVideoDetailTimeLenghtNotice; // 时长：

	private TextView mTextViewVideoDetailTitle;
	private TextView mTextViewVideoDetailActor; // 演员
	private TextView mTextViewVideoDetailType; // 类型
	private TextView mTextViewVideoDetailRegion; // 地区
	private TextView mTextViewVideoDetailTimeLenght; // 时长

	private ImageView mBtnVideoDetailPush;

	// seek time notice pop window
	private PopupWindow mSeekTimeNoticePopWindow;
	/**
	 * Text views inside the seek popup, holding the previewed target time and the total time;
	 * procTouchMove writes both.
	 */
	private TextView mSeekTimeNotice;
	private TextView mTotalTimeNotice;

	// volume adjust pop window
	private PopupWindow volumeAdjustPopWindow;
	/**
	 * Row inside the volume popup that updateVolumeIndicator refills with one bar per volume step.
	 * The popup size in pixels is kept for the bar-width arithmetic.
	 */
	private LinearLayout mLayoutVolumeIndicaterContainer;
	private int volumePopWidth;
	private int volumePopHeight;

	/**
	 * Asks whether to resume an online video at its recorded position; see
	 * promptContinueFormLastPlayPosition.
	 */
	private WindowPromptContinuePlay mWindowPromptContinuePlay;

	/**
	 * Built in initView with the landscape title bar and bottom root, so it can be created only
	 * after the horizontal controller. It provides the device, episode, source, version and
	 * program list windows.
	 */
	private PopWindowManager mPopWindowManager;

	/**
	 * Hidden WebView handed to VideoPlayCore. Its user agent string is also saved to Config before
	 * live and online playback.
	 */
	private WebView mParserWebView;
	private VideoPlayCore mPlayCore; // use it to play any video

	// video info
	private VideoPlayCore.LiveVideo mLiveVideo; // currnet playing live video
	private VideoPlayCore.LocalVideo mLocalVideo; // currnet playing local video
	private VideoPlayCore.NetWorkVideo mNetWorkVideo; // current playing
														// NetWorkVideo video
	private VideoPlayCore.OnlineVideo mOnlineVideo; // currnet playing online
													// video
	private VideoPlayCore.LiveReviewVideo mLiveReviewVideo;

	/**
	 * Passed to setViewSize on each resize, so the chosen mode survives rotation and the return
	 * from detail; switchScaleMode flips it between 1 and 2.
	 */
	private int mCurScaleMode = 2; // 1: scale, 2: stretch

	/**
	 * Taps counted by procTouchDown. This handler resets the count when its message fires, 1000 ms
	 * after the latest tap.
	 */
	private int mTriggerTouchDownCount = 0;
	private Handler mDoubleTouchDownHandler = new Handler() {
		public void handleMessage(Message msg) {
			mTriggerTouchDownCount = 0;
		}
	};
	
	/**
	 * Set by the first accepted landscape onMove of a drag: true when that drag was vertical. onUp
	 * uses it to decide whether the gesture ends as a volume change or as a seek.
	 */
	private boolean mIsSeekVolume = false;
	/**
	 * True from the first accepted move of a drag until its release. It makes the popup open once
	 * per drag, freezes mIsSeekVolume in landscape, and keeps the controllers visible in onHidden.
	 */
	private boolean mHasProcessTouchDown = false;
	/**
	 * Offset computed by the latest move: milliseconds for a time drag, volume steps for a volume
	 * drag. Each move overwrites it. Release applies it once and resets it to 0, and a 0 at
	 * release means there is nothing to apply.
	 */
	private long mSeekDistance;
	
	/**
	 * Bar-drag listener for the landscape controller; configLiveView detaches it and
	 * configLiveReviewView reattaches it.
	 */
	private ViewMediaController.ProgressChangeListener mProgressBarChangeListener = new ViewMediaController.ProgressChangeListener() {
		@Override
		public void startSeek(long newposMs) {
			Log.i(LOG_TAG, "start seek: " + generateTime(newposMs));
		}
		@Override
		public void stopSeek(long newposMs, SeekBar seekBar) {
			Log.i(LOG_TAG, "seek to: " + generateTime(newposMs));
			// When playback is not local and this is a push re-entry, the seek uses the bar's
			// progress read as thousandths of the duration; for example, a duration of 600000 ms
			// and progress 250 give 150000 ms. Otherwise the reported position is used. During
			// local playback only a live review seeks through here; other local types do nothing
			// in this callback.
			if (!mPlayCore.isLocalPlay()) {
				if(mIsPushReenter){ // 推送
					long seekPos = (mPlayCore.getDuration() * seekBar.getProgress()/1000);
					Log.i(LOG_TAG, "reenter seek to: " + seekPos);
					mPlayCore.seek(seekPos);
				} else {
					mPlayCore.seek(newposMs);
				}
			} else {
				if(mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE_REVIEW){
					mPlayCore.seek(newposMs);
				}
			}
		}

		@Override
		public void seeking(long newposMs) {
		}
	};

	/**
	 * Code-only constructor. It reads no attributes, so the default portrait orientation stays.
	 * The framework calls onFinishInflate, which builds the children, only after XML inflation.
	 */
	public ViewSmartVideo(Context context) {
		super(context);
		Log.i(LOG_TAG, "constructor 1 param");
		mContext = context;
	}

	public ViewSmartVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(LOG_TAG, "constructor 2 param");

		// Only the first attribute of the smartVideo styleable is read. The exact string landscape
		// selects landscape and starts the view state there; any other value, or a missing
		// attribute, keeps portrait.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.smartVideo);
		String orientation = a.getString(0);
		if (orientation == null) {
			mDefaultScreenOrientation = DEFAULT_SCREEN_ORIENTATION_PORTRAIT;
		} else {
			if (orientation.equals("landscape")) {
				mDefaultScreenOrientation = DEFAULT_SCREEN_ORIENTATION_LANSCAPE;
				mCurViewState = CURRENT_VIEW_STATE_LANDSCAPE;
			} else {
				mDefaultScreenOrientation = DEFAULT_SCREEN_ORIENTATION_PORTRAIT;
				mCurViewState = CURRENT_VIEW_STATE_PORTRAIT;
			}
		}
		Log.i(LOG_TAG, "typeArray: " + orientation);
		// The TypedArray must be recycled once read; the needed value has already been copied out.
		a.recycle();

		mContext = context;
	}

	/**
	 * Children are built here rather than in a constructor, after the XML attributes have been
	 * applied; every other method depends on the fields initView sets.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(LOG_TAG, "onFinishInflate");
		initView();
	}

	/**
	 * Order matters here. Popups and dimensions come first, then the wrapper, then all three
	 * panels are inflated before the surface is looked up. The core is then created around the
	 * surface and WebView, and the pop manager comes last because it needs views from the
	 * horizontal controller.
	 */
	private void initView() {
		Log.i(LOG_TAG, " view init ..");

		initSeekTimeNoticePopWindow();
		initVolumeAdjustWindow();

		// calculate video view height and cover size
		Resources resource = mContext.getResources();
		mPotraitVideoViewHeight = (int) resource
				.getDimension(R.dimen.portrait_video_view_height);
		mVideoCoverHeight = (int) resource
				.getDimension(R.dimen.portrait_video_cover_h);
		mVideoCoverWidth = (int) resource
				.getDimension(R.dimen.portrait_video_cover_w);
		Log.i(LOG_TAG, "portrait video view height: " + mPotraitVideoViewHeight);

		mViewViewWrapper = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.v2_video_view, null);

		// Portrait keeps the wrapper at the fixed portrait height; landscape fills the parent.
		if (mDefaultScreenOrientation == DEFAULT_SCREEN_ORIENTATION_PORTRAIT) {
			Log.i(LOG_TAG, "default is portrait");
			LinearLayout.LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					mPotraitVideoViewHeight);
			this.setGravity(Gravity.CENTER);
			this.addView(mViewViewWrapper, lp);

		} else {
			Log.i(LOG_TAG, "default is landscape");
			LinearLayout.LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			this.setGravity(Gravity.CENTER);
			this.addView(mViewViewWrapper, lp);
		}

		initVerticalVideoViewController();
		initHorizontalVideoViewController();
		initVideoDetailView();

		mLoadingBar = (ProgressBar) mViewViewWrapper
				.findViewById(R.id.play_loading_bar);
		mVideoView = (VideoViewCustom) mViewViewWrapper
				.findViewById(R.id.surface_view);
		mVideoView.setOnTouchAndMoveListener(this);

		// Only the controller for the starting orientation is attached and bound to the surface;
		// the other stays detached until a rotation swaps them.
		if (mDefaultScreenOrientation == DEFAULT_SCREEN_ORIENTATION_PORTRAIT) {
			LinearLayout.LayoutParams lpController = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mViewViewWrapper.setGravity(Gravity.CENTER);
			mViewViewWrapper.addView(mMediaControllerVertical, lpController);
			mVideoView.setMediaController(mMediaControllerVertical);
		} else {
			LinearLayout.LayoutParams lpController = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mViewViewWrapper.setGravity(Gravity.CENTER);
			mViewViewWrapper.addView(mMediaControllerHorizontal, lpController);
			mVideoView.setMediaController(mMediaControllerHorizontal);

		}

		mVideoView.requestFocus();

		mParserWebView = (WebView) mViewViewWrapper
				.findViewById(R.id.js_parse_webview);
		mPlayCore = new VideoPlayCore(mContext, mVideoView, mParserWebView);
		mPlayCore.setListener(this);

		// pop win
		mPopWindowManager = new PopWindowManager(mContext, mTitleBarHorizontal,
				mLayoutBottomRoot);
		mWindowPromptContinuePlay = new WindowPromptContinuePlay(mContext);
	}

	/**
	 * Called only from onCreate, after mApp is set.
	 */
	private void init() {
		Log.i(LOG_TAG, "init");
		mPlayCore.init();
	}

	/**
	 * All pending handler messages are dropped first, so the review tick cannot run against a
	 * torn-down core. The core is then uninitialised, and stopped only if the surface is still in
	 * a playback state.
	 */
	private void uninit() {
		Log.i(LOG_TAG, "uninit");
		mMyHandler.removeCallbacksAndMessages(null);
		
		mPlayCore.uninit();
		if (mVideoView.isInPlaybackState()) {
			mPlayCore.stop();
		}
	}

	/**
	 * Stores the type and reconfigures the landscape controls for it; an unknown type is stored
	 * but changes no controls.
	 */
	public void setVideoType(int videoType) {
		mCurVideoType = videoType;
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			configLiveView();

		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			configOnlineView();
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LOCAL) {
			configLocalView();
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_NETWORK) {
			configNetworkView();
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE_REVIEW) {
			configLiveReviewView();
		} else {
			Log.w(LOG_TAG, "unknow type !");
		}
	}

	/**
	 * Live: the program list is shown and episodes hidden. The version group is greyed and made
	 * unclickable, while the source stays clickable for switching sites. The time row is removed
	 * and the bar listener dropped, so bar drags cannot seek a live stream.
	 */
	private void configLiveView() {
		mPopWindowManager.setBottomBar(mBottomBarHorizontal);

		mBtnDetailLayout.setVisibility(View.INVISIBLE);
		mLayoutEpisodeHorizontal.setVisibility(View.INVISIBLE);
		mLayoutProgramListHorizontal.setVisibility(View.VISIBLE);

		mLayoutVersionHorizontal.setClickable(false);
		mBtnVersionHorizontal
				.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.v2_video_view_landscape_text_btn_g));
		mTextVersionHorizontal.setTextColor(mContext.getResources().getColor(
				R.color.v2_video_view_landscape_btn_gray));

		mLayoutSourceHorizontal.setClickable(true);
		mBtnSourceHorizontal
				.setBackgroundResource(R.drawable.v2_video_view_landscape_text_btn_n);
		mTextSourceHorizontal.setTextColor(mContext.getResources().getColor(
				R.color.v2_video_view_landscape_btn_normal));

		mLayoutPlayTimeNoticeHorizontal.setVisibility(View.GONE);
		mMediaControllerHorizontal.setProgressChangeListener(null);

		mMediaControllerVertical.setIsPlayLive(true);
		mMediaControllerHorizontal.setIsPlayLive(true);
	}

	/**
	 * Relies on mCurrentViewStyle, so judgeOnlineVideoViewType must run first, as it does in the
	 * online entries. MV and movie hide the episode and program list buttons; TV-style videos show
	 * the episode button.
	 */
	private void configOnlineView() {
		if (mCurrentViewStyle == CURRENT_VIEW_STYLE_MOVIE
				|| mCurrentViewStyle == CURRENT_VIEW_STYLE_MV) {
			Log.i(LOG_TAG, "mCurrentViewStyle: " + mCurrentViewStyle);
			Log.i(LOG_TAG,
					"mLayoutEpisodeHorizontal.setVisibility(View.INVISIBLE);");
			mLayoutEpisodeHorizontal.setVisibility(View.INVISIBLE);
			mLayoutProgramListHorizontal.setVisibility(View.INVISIBLE);
		} else {
			mLayoutEpisodeHorizontal.setVisibility(View.VISIBLE);
			Log.i(LOG_TAG, "not movie");
		}
	}

	/**
	 * Local files have no site, version or episode choices, and the quit-full-screen group is
	 * removed.
	 */
	private void configLocalView() {
		mLayoutEpisodeHorizontal.setVisibility(View.INVISIBLE);
		mLayoutProgramListHorizontal.setVisibility(View.INVISIBLE);
		mLayoutSourceHorizontal.setVisibility(View.INVISIBLE);
		mLayoutVersionHorizontal.setVisibility(View.INVISIBLE);
		mLayoutQuitFullScreenParent.setVisibility(View.GONE);
	}

	/**
	 * Configured the same way as a local video.
	 */
	private void configNetworkView() {
		mLayoutEpisodeHorizontal.setVisibility(View.INVISIBLE);
		mLayoutProgramListHorizontal.setVisibility(View.INVISIBLE);
		mLayoutSourceHorizontal.setVisibility(View.INVISIBLE);
		mLayoutVersionHorizontal.setVisibility(View.INVISIBLE);
		mLayoutQuitFullScreenParent.setVisibility(View.GONE);
	}

	/**
	 * Live review: like live, but the source is greyed too and the program list hidden. The time
	 * row is shown and the bar listener reattached, so dragging the bar seeks within the review.
	 */
	private void configLiveReviewView() {
		mPopWindowManager.setBottomBar(mBottomBarHorizontal);

		mBtnDetailLayout.setVisibility(View.INVISIBLE);
		mLayoutEpisodeHorizontal.setVisibility(View.INVISIBLE);
		mLayoutProgramListHorizontal.setVisibility(View.INVISIBLE);

		mLayoutVersionHorizontal.setClickable(false);
		mBtnVersionHorizontal
				.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.v2_video_view_landscape_text_btn_g));
		mTextVersionHorizontal.setTextColor(mContext.getResources().getColor(
				R.color.v2_video_view_landscape_btn_gray));

		mLayoutSourceHorizontal.setClickable(false);
		mBtnSourceHorizontal
				.setBackgroundResource(R.drawable.v2_video_view_landscape_text_btn_g);
		mTextSourceHorizontal.setTextColor(mContext.getResources().getColor(
				R.color.v2_video_view_landscape_btn_gray));

		mLayoutPlayTimeNoticeHorizontal.setVisibility(View.VISIBLE);
		mMediaControllerHorizontal
				.setProgressChangeListener(mProgressBarChangeListener);
		
		mMediaControllerVertical.setIsPlayLive(true);
		mMediaControllerHorizontal.setIsPlayLive(true);
	}

	public void setListener(OnListener listener) {
		mListener = listener;
	}

	/**
	 * Inflated without a parent; initView or a later switch attaches it. The controller reports
	 * hide, play-state and touch events back to this view.
	 */
	private void initVerticalVideoViewController() {
		mMediaControllerVertical = (ViewMediaController) LayoutInflater.from(
				mContext).inflate(R.layout.v2_video_view_vertical_controller,
				null);
		
		mMediaControllerVertical.setIsVerticalPlay(true);
		mMediaControllerVertical.setOnHiddenListener(this);
		mMediaControllerVertical.setOnPlayStateChangeListener(this);
		mMediaControllerVertical.setOnTouchAndMoveListener(this);

		mBottomBarVertical = (RelativeLayout) mMediaControllerVertical
				.findViewById(R.id.paly_control_navi_bar_tmp);
		mTitleBarVertical = (RelativeLayout) mMediaControllerVertical
				.findViewById(R.id.title_bar_vertical);
		mBtnReturnVertical = (Button) mMediaControllerVertical
				.findViewById(R.id.title_btn_return_vertical);
		mBtnReturnVertical.setOnClickListener(this);
		mTitleHeadLineVertical = (TextView) mMediaControllerVertical
				.findViewById(R.id.title_headline_vertical);
		mBtnPushLayoutVertical = (LinearLayout) mMediaControllerVertical
				.findViewById(R.id.navi_btn_push_vertical);
		mBtnPushLayoutVertical.setOnClickListener(this);

		mBtnFullScreenLayout = (LinearLayout) mMediaControllerVertical
				.findViewById(R.id.navi_btn_full_screen);
		mBtnFullScreenLayout.setOnClickListener(this);

		mOutsidePlayer = (FrameLayout) mMediaControllerVertical
				.findViewById(R.id.navi_btn_outside_vertical);
		mOutsidePlayer.setOnClickListener(this);

		mBtnDetailLayout = (LinearLayout) mMediaControllerVertical
				.findViewById(R.id.navi_btn_detail_vertical);
		mBtnDetailLayout.setOnClickListener(this);
		mBtnDetailLayout.setVisibility(View.INVISIBLE);
		
		mTextViewPushNoticeVertical = (TextView) mMediaControllerVertical
				.findViewById(R.id.push_device_notice_vertical);
		
		mLayoutTimeNoticeVertical = (LinearLayout) mMediaControllerVertical
				.findViewById(R.id.layout_time_notice);
		mLayoutTimeNoticeVertical.setVisibility(View.GONE);
		mTextViewCurrentTimeVertical = (TextView) mMediaControllerVertical
				.findViewById(R.id.mediacontroller_time_current);
		mTextViewTotalTimeVertical = (TextView) mMediaControllerVertical
				.findViewById(R.id.mediacontroller_time_total);
		
		mBtnBackToLocalPlayVertical = (Button) mMediaControllerVertical
				.findViewById(R.id.btn_back_to_local_play_vertical);
		mBtnBackToLocalPlayVertical.setOnClickListener(this);
		// Back-to-local buttons stay hidden until switchToRemotePlay shows them.
		mBtnBackToLocalPlayVertical.setVisibility(View.INVISIBLE);

		mBtnPushPauseStartVertical = (ImageButton) mMediaControllerVertical
				.findViewById(R.id.mediacontroller_play_pause);
	}

	/**
	 * Inflated without a parent; it is attached at start in landscape or by doSwitchToLandscape.
	 * The bar listener attached here is later removed or restored by the config methods.
	 */
	private void initHorizontalVideoViewController() {
		mMediaControllerHorizontal = (ViewMediaController) LayoutInflater
				.from(mContext).inflate(
						R.layout.v2_video_view_horizontal_controller, null);
		
		mMediaControllerHorizontal.setInstantSeeking(false);
		mMediaControllerHorizontal.setIsVerticalPlay(false);
		mMediaControllerHorizontal.setOnHiddenListener(this);
		mMediaControllerHorizontal.setOnTouchAndMoveListener(this);
		mMediaControllerHorizontal.setOnPlayStateChangeListener(this);
		mMediaControllerHorizontal
				.setProgressChangeListener(mProgressBarChangeListener);

		mTitleBarHorizontal = (RelativeLayout) mMediaControllerHorizontal
				.findViewById(R.id.title_bar_horizontal);

		mBtnReturnHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.title_btn_return_horizontal);
		mBtnReturnHorizontal.setOnClickListener(this);
		
	    mBtnChangeDirection = (Button) mMediaControllerHorizontal
                .findViewById(R.id.btn_change_direction_in_fullscreen);
	    // Needs mBtnChangeDirection, so it must follow the lookup above; the lock button starts in
	    // the unlocked state.
	    resetStatusOfLock();
        mLayoutChangeDirection = (RelativeLayout) mMediaControllerHorizontal
                .findViewById(R.id.layout_change_direction_in_fullscreen);
        mLayoutChangeDirection.setOnClickListener(this);

		mTitleHeadLineHorizontal = (TextView) mMediaControllerHorizontal
				.findViewById(R.id.title_headline_horizontal);

		mLayoutProgramListHorizontal = (LinearLayout) mMediaControllerHorizontal.findViewById(R.id.layout_program_list);
		mLayoutProgramListHorizontal.setOnClickListener(this);
		mTextProgramList = (TextView) mMediaControllerHorizontal.findViewById(R.id.text_program);
		
		mLayoutEpisodeHorizontal = (LinearLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_episode);
		mLayoutEpisodeHorizontal.setOnClickListener(this);
		mBtnEpisodeHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.title_btn_episode);

		mLayoutSourceHorizontal = (FrameLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_source);
		mLayoutSourceHorizontal.setOnClickListener(this);
		mBtnSourceHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.btn_source);
		mTextSourceHorizontal = (TextView) mMediaControllerHorizontal
				.findViewById(R.id.txt_source);

		mLayoutVersionHorizontal = (FrameLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_version);
		mLayoutVersionHorizontal.setOnClickListener(this);
		mBtnVersionHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.btn_version);
		mTextVersionHorizontal = (TextView) mMediaControllerHorizontal
				.findViewById(R.id.txt_version);

		mLayoutScaleModeHorizontal = (LinearLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_scale_mode);
		mLayoutScaleModeHorizontal.setOnClickListener(this);
		mBtnScaleModeHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.btn_scale_mode);

		mLayoutPushHorizontal = (LinearLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_push);
		mLayoutPushHorizontal.setOnClickListener(this);
		mBtnPushHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.btn_push);

		mLayoutQuitFullScreenHorizontal = (LinearLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_quit_full_screen);
		mLayoutQuitFullScreenHorizontal.setOnClickListener(this);
		mBtnQuitFullScreenHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.btn_quit_full_screen);
		mLayoutQuitFullScreenParent = (LinearLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_quit_full_screen_parent);

		mBottomBarHorizontal = (LinearLayout) mMediaControllerHorizontal
				.findViewById(R.id.paly_control_navi_bar_tmp);
		mLayoutBottomRoot = (RelativeLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_bottom_root);

		mLayoutPlayTimeNoticeHorizontal = (LinearLayout) mMediaControllerHorizontal
				.findViewById(R.id.layout_time_notice);
		mTextViewCurrentTimeHorizontal = (TextView) mMediaControllerHorizontal
				.findViewById(R.id.mediacontroller_time_current);
		mTextViewTotalTimeHorizontal = (TextView) mMediaControllerHorizontal
				.findViewById(R.id.mediacontroller_time_total);

		mTextViewPushNoticeHorizontal = (TextView) mMediaControllerHorizontal
				.findViewById(R.id.push_device_notice_horizontal);
		mBtnBackToLocalPlayHorizontal = (Button) mMediaControllerHorizontal
				.findViewById(R.id.btn_back_to_local_play_horizontal);
		mBtnBackToLocalPlayHorizontal.setOnClickListener(this);
		mBtnBackToLocalPlayHorizontal.setVisibility(View.INVISIBLE);

		mBtnPushPauseStartHorizontal = (ImageButton) mMediaControllerHorizontal
				.findViewById(R.id.mediacontroller_play_pause);
	}
	
	/**
	 * Resets only the icon and the flag; it does not tell the host to allow rotation again.
	 */
	private void resetStatusOfLock(){
        mBtnChangeDirection.setBackgroundResource(R.drawable.v2_btn_unlock_direction_in_fullscreen);
        isLock = false;
	}

	/**
	 * Popup 250 dp wide. A background drawable is set so that touches outside it can dismiss it.
	 */
	private void initSeekTimeNoticePopWindow() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout seekTimeNoticeLayout = (LinearLayout) inflater.inflate(
				R.layout.media_play_seek_time_notice, null);

		mSeekTimeNotice = (TextView) seekTimeNoticeLayout
				.findViewById(R.id.current_time_notice);
		mTotalTimeNotice = (TextView) seekTimeNoticeLayout
				.findViewById(R.id.total_time_notice);

		mSeekTimeNoticePopWindow = new PopupWindow(seekTimeNoticeLayout,
				AndroidTools.dip2px(mContext, 250),
				LinearLayout.LayoutParams.WRAP_CONTENT);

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
	
  	private void initVolumeAdjustWindow(){
  	    RelativeLayout rl = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.media_play_seek_volume_notice1, null);
  	    mLayoutVolumeIndicaterContainer = (LinearLayout)rl.findViewById(R.id.layout_indicate_container);
  	    
		// 170 by 100 dp, converted to pixels; updateVolumeIndicator divides the width among the
		// volume steps.
		volumePopWidth = AndroidTools.dip2px(mContext, 170);
		volumePopHeight = AndroidTools.dip2px(mContext, 100);
		volumeAdjustPopWindow = new PopupWindow(rl, volumePopWidth, volumePopHeight);
		volumeAdjustPopWindow.setFocusable(true);
		volumeAdjustPopWindow.setOutsideTouchable(true);
		volumeAdjustPopWindow.setBackgroundDrawable(new BitmapDrawable());
		volumeAdjustPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.i(LOG_TAG, "seek volume pop window dismiss.");
			}
		});
  	}

	/**
	 * Detail panel shown before an online video plays. Tapping the cover starts playback, the
	 * return button goes to the host, and the push button starts hidden.
	 */
	private void initVideoDetailView() {
		mViewVideoDetail = (FrameLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.v2_video_view__vertical_detail, null);
		mLayoutDetailRoot = (FrameLayout) mViewVideoDetail
				.findViewById(R.id.layout_root);
		mVideoDetailLoadingBar = (ProgressBar) mViewVideoDetail
				.findViewById(R.id.video_detail_loading_bar);

		mImageViewVideoDetailCover = (LinearLayout) mViewVideoDetail
				.findViewById(R.id.video_detail_cover_layout);
		mImageViewVideoDetailCover.setOnClickListener(this);

		// 退出点播按钮
		mButtonVideoDetailReturn = (Button) mViewVideoDetail
				.findViewById(R.id.btn_return_detail);
		mButtonVideoDetailReturn.setOnClickListener(this);

		mTextViewVideoDetailActorNotice = (TextView) mViewVideoDetail
				.findViewById(R.id.actor);
		mTextViewVideoDetailTypeNotice = (TextView) mViewVideoDetail
				.findViewById(R.id.type);
		mTextViewVideoDetailRegionNotice = (TextView) mViewVideoDetail
				.findViewById(R.id.region);
		mTextViewVideoDetailTimeLenghtNotice = (TextView) mViewVideoDetail
				.findViewById(R.id.time_length);

		mTextViewVideoDetailTitle = (TextView) mViewVideoDetail
				.findViewById(R.id.title_headline_detail);
		mTextViewVideoDetailActor = (TextView) mViewVideoDetail
				.findViewById(R.id.video_detail_actor);
		mTextViewVideoDetailType = (TextView) mViewVideoDetail
				.findViewById(R.id.video_detail_type);
		mTextViewVideoDetailRegion = (TextView) mViewVideoDetail
				.findViewById(R.id.video_detail_region);
		mTextViewVideoDetailTimeLenght = (TextView) mViewVideoDetail
				.findViewById(R.id.video_detail_time_length);

		mBtnVideoDetailPush = (ImageView) mViewVideoDetail
				.findViewById(R.id.video_detail_push);
		mBtnVideoDetailPush.setOnClickListener(this);
		mBtnVideoDetailPush.setVisibility(View.INVISIBLE);
	}

	/**
	 * The detail spinner is updated in any state, but the switch itself happens only from
	 * portrait. It pauses local playback, resizes the wrapper to portrait and swaps the vertical
	 * controller for the detail panel. It then asks the host to stop rotation, since the detail
	 * state has no landscape form.
	 */
	private void switchToDetailView(boolean isShowLoadimgBar) {
		Log.i(LOG_TAG, "switchToDetailView");
		if (isShowLoadimgBar) {
			Log.i(LOG_TAG, "mVideoDetailLoadingBar show");
			mVideoDetailLoadingBar.setVisibility(View.VISIBLE);
		} else {
			Log.i(LOG_TAG, "mVideoDetailLoadingBar hide");
			mVideoDetailLoadingBar.setVisibility(View.INVISIBLE);
		}

		if (mCurViewState != CURRENT_VIEW_STATE_PORTRAIT) {
			return;
		}
		mCurViewState = CURRENT_VIEW_STATE_DETAIL;

		if (mPlayCore.isLocalPlay()) {
			mPlayCore.pause(true);
		}

		int w = AndroidTools.getScreenWidth(mContext);
		int h = mPotraitVideoViewHeight;
		Log.i(LOG_TAG, "portrait -- width: " + w + " height: " + h);

		LinearLayout.LayoutParams lpVideoView = (LinearLayout.LayoutParams) mViewViewWrapper
				.getLayoutParams();
		lpVideoView.width = w;
		lpVideoView.height = h;
		mViewViewWrapper.setLayoutParams(lpVideoView);
		mViewViewWrapper.setGravity(Gravity.CENTER);
		mViewViewWrapper.removeView(mMediaControllerVertical);

		LinearLayout.LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewViewWrapper.addView(mViewVideoDetail, lp);
		mViewViewWrapper.setGravity(Gravity.CENTER);

		if (mListener != null) {
			mListener.onAllowRotateScreen(false, true);
		}
	}

	/**
	 * Reverse of switchToDetailView, acting only from detail. It restarts playback, restores the
	 * controller and the surface size, and lets the host rotate again. A cover tap passes true and
	 * skips the resume prompt; the playback-start callbacks pass false and may show it during
	 * local playback.
	 */
	private void switchBackToPortraitControllerFromDetail(
			boolean buttonReturnClick) {
		Log.i(LOG_TAG, "switchBackToPortraitController");
		if (mCurViewState != CURRENT_VIEW_STATE_DETAIL) {
			Log.i(LOG_TAG, "current is not detail state.");
			return;
		}

		mVideoDetailLoadingBar.setVisibility(View.INVISIBLE);

		mCurViewState = CURRENT_VIEW_STATE_PORTRAIT;

		mPlayCore.start();
		mIsPauseByUser = false;

		int w = AndroidTools.getScreenWidth(mContext);
		int h = mPotraitVideoViewHeight;
		Log.i(LOG_TAG, "portrait -- width: " + w + " height: " + h);

		LinearLayout.LayoutParams lpVideoView = (LinearLayout.LayoutParams) mViewViewWrapper
				.getLayoutParams();
		lpVideoView.width = w;
		lpVideoView.height = h;
		mViewViewWrapper.setLayoutParams(lpVideoView);
		mViewViewWrapper.setGravity(Gravity.CENTER);
		mViewViewWrapper.removeView(mViewVideoDetail);

		LinearLayout.LayoutParams lpController = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewViewWrapper.addView(mMediaControllerVertical, lpController);
		mViewViewWrapper.setGravity(Gravity.CENTER);
		mVideoView.setMediaController(mMediaControllerVertical);

		mVideoView.setViewSize(w, h, mCurScaleMode);

		if (mListener != null) {
			mListener.onAllowRotateScreen(true, true);
		}

		// continue play prompt
		if (!buttonReturnClick) {
			if (mPlayCore.isLocalPlay()) {
				promptContinueFormLastPlayPosition();
			}
		}
	}

	/**
	 * Only online videos have records. The stored position is multiplied by 1000 before seeking,
	 * so it is held in seconds, and 0 means there is no record. Playback pauses and rotation is
	 * blocked until the user answers. Yes resumes and seeks, so 95 becomes 95000 ms; no resumes
	 * from the current point and deletes the record.
	 */
	private void promptContinueFormLastPlayPosition() {
		Log.i(LOG_TAG, "promptContinueFormLastPlayPosition");
		if (mCurVideoType != VideoPlayCore.VIDEO_TYPE_ONLINE) {
			Log.w(LOG_TAG, "mCurVideoType != mPlayCore.VIDEO_TYPE_ONLINE");
			return;
		}

		final int episode = mApp.getDataCenter()
				.getVideoPlayedPositionRecordedMgr()
				.getVideoLastPlayEpisodeById(
						mOnlineVideo.mVideoInfor.getVideoId());
		final int lastPos = mApp.getDataCenter()
				.getVideoPlayedPositionRecordedMgr()
				.getVideoLastPlayPositionById(
						mOnlineVideo.mVideoInfor.getVideoId());
		if (lastPos == 0) {
			Log.i(LOG_TAG, "lastPos == 0");
		} else {
			Log.i(LOG_TAG, mOnlineVideo.mVideoName + " record position : "
					+ lastPos);
			// Portrait anchors the prompt on the vertical bottom bar at half the portrait height;
			// other states anchor it on the landscape bottom bar at half the screen height.
			if (mCurViewState == CURRENT_VIEW_STATE_PORTRAIT) {
				Rect naviBarRect = new Rect();
				mBottomBarVertical.getGlobalVisibleRect(naviBarRect);
				mWindowPromptContinuePlay.show(mBottomBarVertical, 0,
						mPotraitVideoViewHeight / 2);
			} else {
				Rect naviBarRect = new Rect();
				mBottomBarHorizontal.getGlobalVisibleRect(naviBarRect);
				mWindowPromptContinuePlay.show(mBottomBarHorizontal, 0,
						AndroidTools.getScreenHeight(mContext) / 2);
			}

			// The window gets the recorded episode together with a flag telling whether the video
			// is a movie.
			mWindowPromptContinuePlay.setEpisodeAndPosition(
					"movie".equals(mOnlineVideo.mVideoType), episode, lastPos);

			if (mListener != null) {
				mListener.onAllowRotateScreen(false, true);
			}

			if (mPlayCore.isLocalPlay()) {
				mPlayCore.pause(true);
			}
			mWindowPromptContinuePlay
					.setOnClickYesOrNoListener(new WindowPromptContinuePlay.OnClickYesOrNoListener() {
						@Override
						public void onClickYesOrNo(boolean isYes) {
							Log.i(LOG_TAG, "yes or no : " + isYes);
							if (isYes) {
								mPlayCore.start();
								mPlayCore.seek(lastPos * 1000);
							} else {
								mPlayCore.start();

								mApp.getDataCenter()
										.getVideoPlayedPositionRecordedMgr()
										.deleteRecord(
												mOnlineVideo.mVideoInfor
														.getVideoId());
							}
							if (mListener != null) {
								mListener.onAllowRotateScreen(true, true);
							}
						}
					});
		}
	}

	/**
	 * Shown near the middle of the screen using top gravity and a y offset of half the screen
	 * height minus 110 px; a 1080 px screen gives 430 px.
	 */
	private void popSeekTimeNoticeWindow() {
		Rect naviBarRect = new Rect();
		mBottomBarHorizontal.getGlobalVisibleRect(naviBarRect);

		mSeekTimeNoticePopWindow.showAtLocation(mBottomBarHorizontal,
				Gravity.TOP, 0, AndroidTools.getScreenHeight(mContext) / 2
						- 110);
	}

	private void dismissSeekTimeNoticeWindow() {
		mSeekTimeNoticePopWindow.dismiss();
	}
	
	/**
	 * The indicator is filled for the current volume before the window appears, so it opens at the
	 * right level.
	 */
	private void popVolumeAdjustWindow() {
		int curvolume = mPlayCore.getCurVolume();
		Log.i(LOG_TAG, "current volume: " + curvolume);
		Log.i(LOG_TAG, "max volume: " + mPlayCore.getMaxVolume());
		updateVolumeIndicator(curvolume);

		Rect naviBarRect = new Rect();
		mBottomBarHorizontal.getGlobalVisibleRect(naviBarRect);

		volumeAdjustPopWindow.showAtLocation(mBottomBarHorizontal,
				Gravity.TOP, 0, AndroidTools.getScreenHeight(mContext) / 2
						- 110);
	}
	
	/**
	 * Bar width is the popup width minus 2 px and two 4 dp margins, divided by the maximum volume.
	 * For example, 340 px with 8 px margins and a maximum of 15 gives (340 - 2 - 16) / 15 = 21 px.
	 * The row is emptied and refilled with curVolume bars, so getMaxVolume must be positive.
	 */
	private void updateVolumeIndicator(int curVolume){
	    Log.i(LOG_TAG, "updateVolumeIndicator: " + curVolume);
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    Log.i(LOG_TAG, "mLayoutVolumeIndicaterContainer widht: ============= " + mLayoutVolumeIndicaterContainer.getWidth());
	    int maxVolume = mPlayCore.getMaxVolume();
	    int a = volumePopWidth - 2 - (AndroidTools.dip2px(mContext, 4) * 2);
	    Log.i(LOG_TAG, "a === " + a);
	    int w = a / maxVolume;
	    Log.i(LOG_TAG, "volume measure: " + volumePopWidth + "  " + volumePopHeight + "  " + w);
	    mLayoutVolumeIndicaterContainer.removeAllViews();
	    for(int i = 0; i <curVolume; ++i){
	        final View v = inflater.inflate(R.layout.v2_e_volume_item, null);
	        final LayoutParams lp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
	        v.setPadding(1, 0, 0, 0);
	        mLayoutVolumeIndicaterContainer.addView(v, lp);
	    }
	}
	
	private void dismissVolumeAdjuestWindow(){
	    volumeAdjustPopWindow.dismiss();
	}

	/**
	 * Target size depends on the state: full screen in landscape, and screen width by portrait
	 * height otherwise, detail included. Mode 2 goes to 1 and mode 1 goes to 2, each with a toast;
	 * any other value is reset to 2 without one.
	 */
	private void switchScaleMode() {
		int w;
		int h;

		if (mCurViewState == CURRENT_VIEW_STATE_LANDSCAPE) {
			w = AndroidTools.getScreenWidth(mContext);
			h = AndroidTools.getScreenHeight(mContext);
		} else {
			w = AndroidTools.getScreenWidth(mContext);
			h = mPotraitVideoViewHeight;
		}

		if (mCurScaleMode == 2) {
			Log.i(LOG_TAG, "VIDEO_LAYOUT_SCALE");

			mVideoView.setViewSize(w, h, 1);
			mCurScaleMode = 1;

			showToastOnPlayingZoneCenter("原始比例");
		} else if (mCurScaleMode == 1) {
			Log.i(LOG_TAG, "VIDEO_LAYOUT_STRETCH");
			mVideoView.setViewSize(w, h, 2);
			mCurScaleMode = 2;

			showToastOnPlayingZoneCenter("铺满窗口");

		} else {
			Log.i(LOG_TAG, "VIDEO_LAYOUT_STRETCH");
			mVideoView.setViewSize(w, h, 2);
			mCurScaleMode = 2;
		}
	}

	/**
	 * Double-tap detector: each call restarts the 1000 ms reset, and a second call inside that
	 * window toggles the scale mode and zeroes the count. Taps at 0 and 600 ms toggle; taps at 0
	 * and 1200 ms do not, because the count was reset in between.
	 */
	private void procTouchDown() {
		mTriggerTouchDownCount++;
		mDoubleTouchDownHandler.removeMessages(0);
		mDoubleTouchDownHandler.sendEmptyMessageDelayed(0, 1000);

		if (mTriggerTouchDownCount == 2) {
			switchScaleMode();
			mTriggerTouchDownCount = 0;
		}
	}

	/**
	 * Nothing is done on down; a drag is recognised at its first move past the threshold.
	 */
	@Override
	public void onDown() {
		Log.i(LOG_TAG, "onDown");
	}

	/**
	 * Portrait gestures always end as time seeks, because volume dragging only exists in
	 * landscape. Landscape ends the gesture according to the direction of its first move.
	 */
	@Override
	public void onUp() {
		Log.i(LOG_TAG, "onUp");
		if (mCurViewState == CURRENT_VIEW_STATE_PORTRAIT) {
			procTouchUp();
		} else {
		    if(!this.mIsSeekVolume){
		        procTouchUp();
		    } else {
		        procTouchUpSeekVolume();
		    }
			
		}
	}

	/**
	 * Moves inside the dead zone are dropped. In portrait, only horizontal-dominant moves seek and
	 * vertical ones are ignored. In landscape, the direction is chosen on the first accepted move
	 * and kept for the rest of the drag. The distances act as the whole displacement so far,
	 * because each move recomputes the offset instead of adding to it.
	 */
	@Override
	public void onMove(int distanceX, int distanceY) {
		if(!isMatchContition(distanceX, distanceY)){
			Log.i(LOG_TAG, "not match seek contition");
			return;
		}
		
		if (mCurViewState == CURRENT_VIEW_STATE_PORTRAIT) {
		    if(!isSeekVolume(distanceX, distanceY)){
		        procTouchMove(distanceX);
		    } 
		} else {
			if(!mHasProcessTouchDown){
			    mIsSeekVolume = isSeekVolume(distanceX, distanceY);
			}
			if(!mIsSeekVolume){
			    procTouchMove(distanceX);
			} else{
			    procTouchMoveSeekVolume(distanceY);
			}
		}
	}
	
    /**
     * True once the drag is longer than 10 dp, compared in squares so no root is needed. At 3 px
     * per dp the limit is 30 px, so (20, 25) passes with 1025 > 900 and (20, 20) fails with 800.
     */
    private boolean isMatchContition(int distanceX, int distanceY){
        double met1 = AndroidTools.dip2px(mContext, 10);
        double met2 = Math.pow(Math.abs(distanceX), 2);
        double met3 = Math.pow(Math.abs(distanceY), 2);
        double met4 = Math.pow(Math.abs(met1), 2);
        return met2 + met3 > met4;
    }

    /**
     * Vertical wins ties, so a perfect diagonal such as (30, 30) counts as a volume drag.
     */
    private boolean isSeekVolume(int distanceX, int distanceY){
        double mag1 = Math.abs(distanceX);
        double mag2 = Math.abs(distanceY);
        return mag1 <= mag2;
    }
	
	/**
	 * distanceY is negated so an upward drag raises the volume. The offset is the drag's share of
	 * the screen height times the maximum volume, truncated. A 1080 px screen, a 360 px upward
	 * drag and a maximum of 15 give 5 steps, so from 7 the indicator shows 12. Targets outside
	 * 0..max leave the indicator as it was.
	 */
	private void procTouchMoveSeekVolume(int distanceY){
	    if(mCurViewState != CURRENT_VIEW_STATE_LANDSCAPE){
	        return;
	    }
	    int moveDistance = -distanceY;
	    int totalDistance = AndroidTools.getScreenHeight(mContext);
	    if (!mHasProcessTouchDown) {
	        processVolumeTouchDown();
	        mHasProcessTouchDown = true;
	    }
	
	    float d = (float) moveDistance / totalDistance;
	    int curVolume = mPlayCore.getCurVolume();
	    mSeekDistance = (long) (mPlayCore.getMaxVolume() * d);
	    long toVolume = curVolume +  mSeekDistance;
	    Log.i(LOG_TAG, "distance " + moveDistance + "  seekDistance: "
	            + mSeekDistance + "  seek to: " + toVolume);
	    
	    if(toVolume >= 0 && toVolume <= mPlayCore.getMaxVolume()){
	        updateVolumeIndicator((int)toVolume);
	    }
	}
	
	/**
	 * The offset is added to the volume read at release and the result is clamped; current 12 plus
	 * 5 with a maximum of 15 sets 15. A zero offset only closes the popup.
	 */
	private void procTouchUpSeekVolume(){
	    if (mCurViewState != CURRENT_VIEW_STATE_LANDSCAPE) {
	        return;
	    }
	    mHasProcessTouchDown = false;
	    if (mSeekDistance == 0) {
	        dismissVolumeAdjuestWindow();
	    } else {
	        long toVolume = mPlayCore.getCurVolume() +  mSeekDistance;
	        Log.i(LOG_TAG, "volume seek to: " + toVolume);
	        // Clamped to 0..max before applying.
	        if(toVolume > mPlayCore.getMaxVolume()){
	            toVolume = mPlayCore.getMaxVolume();
	        }
	        if(toVolume < 0){
	            toVolume = 0;
	        }
	        
	        mPlayCore.seekVolume((int)toVolume);
	        mSeekDistance = 0;
	        dismissVolumeAdjuestWindow();
	    }
	}

	/**
	 * Opens the volume popup at the start of a landscape volume drag.
	 */
	private void processVolumeTouchDown(){
	    if (mCurViewState == CURRENT_VIEW_STATE_LANDSCAPE) {
	        popVolumeAdjustWindow();
	    }
	}
	
	/**
	 * At the start of a landscape time drag, shows the seek popup and puts the controller and
	 * surface into seek state. Portrait opens nothing; there procTouchMove writes its preview into
	 * the vertical time text.
	 */
	private void processTouchDown() {
		if (mCurViewState == CURRENT_VIEW_STATE_LANDSCAPE) {
			popSeekTimeNoticeWindow();

			mMediaControllerHorizontal.setEnterSeekState();
			mVideoView.setEnterSeekState();
		}
	}

	/**
	 * Live streams are not seeked. Forward drags scale the remaining time and backward drags the
	 * elapsed time, so a full screen width reaches the end or the start. With a duration of 600000
	 * ms, position 200000 ms and width 1920 px, +960 px gives +200000 (to 400000 ms) and -960 px
	 * gives -100000 (to 100000 ms). A negative target shows zeros.
	 */
	private void procTouchMove(int distanceX) {
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			return;
		}

		boolean forward = (distanceX > 0);
		int totalDistance = AndroidTools.getScreenWidth(mContext);

		long totalTime = mPlayCore.getDuration();
		long curTime = mPlayCore.getPosition();

		if (!mHasProcessTouchDown) {
			processTouchDown();
			mHasProcessTouchDown = true;
		}

		float d = (float) distanceX / totalDistance;
		mSeekDistance = (long) ((forward ? totalTime - curTime : curTime) * d);
		long toTime = curTime + mSeekDistance;
		Log.i(LOG_TAG, "distance " + distanceX + "  seekDistance: "
				+ mSeekDistance + "  seek to: " + generateTime(toTime));

		if (toTime >= 0) {
			if (mCurViewState == CURRENT_VIEW_STATE_LANDSCAPE) {
				mSeekTimeNotice.setText(generateTime(toTime));
				mTotalTimeNotice.setText(generateTime(totalTime));
			} else {
				mTextViewCurrentTimeVertical.setText(generateTime(toTime));
			}
		} else {
			if (mCurViewState == CURRENT_VIEW_STATE_LANDSCAPE) {
				mSeekTimeNotice.setText(generateTime(0));
				mTotalTimeNotice.setText(generateTime(0));
			} else {
				mTextViewCurrentTimeVertical.setText(generateTime(0));
			}
		}
	}

	/**
	 * The offset is added to the position at release, not at drag start. Live streams return
	 * early, as in procTouchMove.
	 */
	private void procTouchUp() {
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			return;
		}

		mHasProcessTouchDown = false;

		if (mSeekDistance == 0) {
			dismissSeekTimeNoticeWindow();
		} else {
			long toTime = mPlayCore.getPosition() + mSeekDistance;
			Log.i(LOG_TAG, "seek to: " + generateTime(toTime));
			mPlayCore.seek(toTime);
			mSeekDistance = 0;
			dismissSeekTimeNoticeWindow();
		}
	}

	/**
	 * Converts milliseconds to HH:MM:SS without wrapping the hours: 3725000 ms gives 01:02:05 and
	 * 90000000 ms gives 25:00:00.
	 */
	private String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Resizes this view to screen width by portrait height in every state, but the inner
	 * controller swap happens only from landscape; the rotation lock state is reset either way.
	 */
	public void toPortrait() {
		Log.i(LOG_TAG, "toPortrait");

		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = AndroidTools.getScreenWidth(mContext);
		lp.height = mPotraitVideoViewHeight;
		this.setLayoutParams(lp);

		this.setGravity(Gravity.CENTER);
		doSwitchToPortrait();
		
		resetStatusOfLock();
	}

	/**
	 * Grows this view to the full screen. The inner switch happens only from portrait, so in
	 * detail only the outer size changes.
	 */
	public void toLandscape() {
		Log.i(LOG_TAG, "toLandscape");

		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = AndroidTools.getScreenWidth(mContext);
		lp.height = AndroidTools.getScreenHeight(mContext);
		this.setLayoutParams(lp);

		this.setGravity(Gravity.CENTER);
		doSwitchToLandscape();
	}

	/**
	 * Resizes the wrapper to the full screen, swaps in the landscape controller and binds it to
	 * the surface. It then reapplies the scale mode and closes any open pop windows.
	 */
	private void doSwitchToLandscape() {
		if (mCurViewState != CURRENT_VIEW_STATE_PORTRAIT) {
			return;
		}

		mCurViewState = CURRENT_VIEW_STATE_LANDSCAPE;

		int w = AndroidTools.getScreenWidth(mContext);
		int h = AndroidTools.getScreenHeight(mContext);
		Log.i(LOG_TAG, "landscape -- width: " + w + " height: " + h);

		LinearLayout.LayoutParams lpVideoView = (LinearLayout.LayoutParams) mViewViewWrapper
				.getLayoutParams();
		lpVideoView.width = w;
		lpVideoView.height = h;
		mViewViewWrapper.setLayoutParams(lpVideoView);
		mViewViewWrapper.setGravity(Gravity.CENTER);
		mViewViewWrapper.removeView(mMediaControllerVertical);

		LinearLayout.LayoutParams lpController = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewViewWrapper.addView(mMediaControllerHorizontal, lpController);
		mViewViewWrapper.setGravity(Gravity.CENTER);
		mVideoView.setMediaController(mMediaControllerHorizontal);

		mVideoView.setViewSize(w, h, mCurScaleMode);

		mPopWindowManager.dismissAllPopWindow();
	}

	/**
	 * Mirror of doSwitchToLandscape, going back to the portrait height and the vertical
	 * controller.
	 */
	private void doSwitchToPortrait() {
		if (mCurViewState != CURRENT_VIEW_STATE_LANDSCAPE) {
			return;
		}

		mCurViewState = CURRENT_VIEW_STATE_PORTRAIT;

		int w = AndroidTools.getScreenWidth(mContext);
		int h = mPotraitVideoViewHeight;
		Log.i(LOG_TAG, "portrait -- width: " + w + " height: " + h);

		LinearLayout.LayoutParams lpVideoView = (LinearLayout.LayoutParams) mViewViewWrapper
				.getLayoutParams();
		lpVideoView.width = w;
		lpVideoView.height = h;
		mViewViewWrapper.setLayoutParams(lpVideoView);
		mViewViewWrapper.setGravity(Gravity.CENTER);
		mViewViewWrapper.removeView(mMediaControllerHorizontal);

		LinearLayout.LayoutParams lpController = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewViewWrapper.addView(mMediaControllerVertical, lpController);
		mViewViewWrapper.setGravity(Gravity.CENTER);
		mVideoView.setMediaController(mMediaControllerVertical);

		mVideoView.setViewSize(w, h, mCurScaleMode);

		mPopWindowManager.dismissAllPopWindow();
	}

	/**
	 * Works even if called before initView has found the spinner.
	 */
	private void setLoadingBarVisible(boolean visible) {
		if (mLoadingBar != null) {
			if (visible) {
				mLoadingBar.setVisibility(View.VISIBLE);
			} else {
				mLoadingBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Saves the WebView user agent and installs a live state machine in the core. It then records
	 * the video and reconfigures the controls, and only after that hands the video to the core. A
	 * rejected ESetVideoInfor is only logged and playback still goes ahead; the review tick is
	 * cancelled and total-time notices are shown again.
	 */
	public void play(VideoPlayCore.LiveVideo live) {
		Log.i(LOG_TAG, "play live video");
		Config.setValue(Config.CONFIG_KEY_USER_AGENT, mParserWebView
				.getSettings().getUserAgentString());

		mStateMachine = new StateMachineOnlineTV();
		mStateMachine.setListener(mStateMachineListener);
		mPlayCore.setStateMachine(mStateMachine);
		if (!mStateMachine
				.doAction(StateMachineSmartVideo.Action.ESetVideoInfor)) {
			Log.e(LOG_TAG, "do action failed: "
					+ StateMachineSmartVideo.Action.ESetVideoInfor.toString());
			AndroidTools.printFunctionCallStack(LOG_TAG, 5);
		}

		mLiveVideo = live;
		updateControllerView(live.mChannelName);
		setVideoType(VideoPlayCore.VIDEO_TYPE_LIVE);
		updateLiveView();
		
		mMediaControllerVertical.setIsIgnoreTotalTimeNotice(false);
		mMediaControllerHorizontal.setIsIgnoreTotalTimeNotice(false);
		mMyHandler.removeMessages(HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE);

		mPlayCore.play(live);
	}

	/**
	 * Like the live entry, but the title adds the programme name and date. Total-time notices are
	 * ignored because review times come from the parse data and from the tick started in
	 * onStartPlay.
	 */
	public void play(VideoPlayCore.LiveReviewVideo review) {
		Log.i(LOG_TAG, "play live review video");

		mStateMachine = new StateMachineOnlineTVreview();
		mStateMachine.setListener(mStateMachineListener);
		mPlayCore.setStateMachine(mStateMachine);
		if (!mStateMachine
				.doAction(StateMachineSmartVideo.Action.ESetVideoInfor)) {
			Log.e(LOG_TAG, "do action failed: "
					+ StateMachineSmartVideo.Action.ESetVideoInfor.toString());
			AndroidTools.printFunctionCallStack(LOG_TAG, 5);
		}

		mLiveReviewVideo = review;
		updateControllerView("回看: " + review.mProgramName + "  ("
				+ review.mDateString + ")");
		setVideoType(VideoPlayCore.VIDEO_TYPE_LIVE_REVIEW);
		updateLiveReviewView();
		
		mMyHandler.removeMessages(HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE);
		mMediaControllerVertical.setIsIgnoreTotalTimeNotice(true);
		mMediaControllerHorizontal.setIsIgnoreTotalTimeNotice(true);
		
		mPlayCore.play(review);
	}

	/**
	 * Shows the live site name and hides the push notices and back-to-local buttons.
	 */
	private void updateLiveView() {
		mTextSourceHorizontal.setText(mLiveVideo.mSiteNameForShow);

		mTextViewPushNoticeVertical.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayVertical.setVisibility(View.INVISIBLE);

		mTextViewPushNoticeHorizontal.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayHorizontal.setVisibility(View.INVISIBLE);

		mLayoutTimeNoticeVertical.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the push UI; the review time row keeps the state configLiveReviewView gave it.
	 */
	private void updateLiveReviewView() {
		mTextViewPushNoticeVertical.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayVertical.setVisibility(View.INVISIBLE);

		mTextViewPushNoticeHorizontal.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayHorizontal.setVisibility(View.INVISIBLE);
	}

	/**
	 * Prepares an online video without playing it. It installs a new state machine and builds a
	 * new OnlineVideo, starting at 0, from mApp data, so onCreate must have run.
	 * judgeOnlineVideoViewType runs before updateDetailView and setVideoType because both read
	 * mCurrentViewStyle. The view then enters detail, and playback begins later when the cover is
	 * tapped.
	 */
	public void updateOnlineViewInfo(VideoInfor videoInfor,
			Bitmap coverDrawable, boolean isShowProgressBar) {
		Log.i(LOG_TAG, "updateViewInfo online video");

		mStateMachine = new StateMachineOnlineVideo();
		mStateMachine.setListener(mStateMachineListener);
		mPlayCore.setStateMachine(mStateMachine);
		if (!mStateMachine
				.doAction(StateMachineSmartVideo.Action.ESetVideoInfor)) {
			Log.e(LOG_TAG, "do action failed: "
					+ StateMachineSmartVideo.Action.ESetVideoInfor.toString());
			AndroidTools.printFunctionCallStack(LOG_TAG, 5);
		}

		VideoPlayCore.OnlineVideo onlineVideo = new VideoPlayCore.OnlineVideo(
				mApp.getDataCenter().getFrameData(), mApp.getVideoDefinitionManager(),
				videoInfor, coverDrawable, 0);

		mOnlineVideo = onlineVideo;
		judgeOnlineVideoViewType(onlineVideo);
		updateControllerView(onlineVideo.mVideoName);
		updateDetailView(onlineVideo);
		switchToDetailView(isShowProgressBar);
		setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
		updateOnlineView();
	}

	/**
	 * 播放当前在线视频的指定集数，或播放预告片
	 */
	public void play(int episode, boolean isPlayTrailer) {
		// Uses mOnlineVideo and the state machine set up by updateOnlineViewInfo. A trailer goes
		// straight to the core. Otherwise the episode is selected: with a source it plays at once,
		// and without one the host is asked through onGetVideoSource and the answer comes back in
		// gotOnlineSource. With no listener, that last branch does nothing.
		Log.i(LOG_TAG, "play online video, episode: " + episode);

		Config.setValue(Config.CONFIG_KEY_USER_AGENT, mParserWebView
				.getSettings().getUserAgentString());

		judgeOnlineVideoViewType(mOnlineVideo);
		updateControllerView(mOnlineVideo.mVideoName);
		updateDetailView(mOnlineVideo);
		setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
		updateOnlineView();

		if (isPlayTrailer) {
			if (!mStateMachine
					.doAction(StateMachineSmartVideo.Action.EGotStreamUrl)) {
				Log.e(LOG_TAG, "do action failed: "
						+ StateMachineSmartVideo.Action.EGotStreamUrl
								.toString());
				AndroidTools.printFunctionCallStack(LOG_TAG, 5);
			}
			mPlayCore.play(mOnlineVideo, true);
			updateControllerView(mOnlineVideo.getVideoInfor().getVideoName() + "  预告片");
			mTextViewVideoDetailTitle.setText(mOnlineVideo.getVideoInfor().getVideoName() + "  预告片");
		} else {
			mOnlineVideo.updateEpisodeInfo(episode);
			if (mOnlineVideo.hasVideoSource()) {
				Log.i(LOG_TAG, "has video source");
				if (!mStateMachine
						.doAction(StateMachineSmartVideo.Action.EGotVideoSource)) {
					Log.e(LOG_TAG, "do action failed: "
							+ StateMachineSmartVideo.Action.EGotVideoSource
									.toString());
					AndroidTools.printFunctionCallStack(LOG_TAG, 5);
				}
				mPlayCore.play(mOnlineVideo, false);
			} else {
				Log.i(LOG_TAG, "not has video source");
				if (mListener != null) {
					if (!mStateMachine
							.doAction(StateMachineSmartVideo.Action.EGetVideoSource)) {
						Log.e(LOG_TAG, "do action failed: "
								+ StateMachineSmartVideo.Action.EGetVideoSource
										.toString());
						AndroidTools.printFunctionCallStack(LOG_TAG, 5);
					}
					mListener.onGetVideoSource(mOnlineVideo.getVideoInfor());
				}
			}
		}
	}

	/**
	 * A reply for a different video id is ignored, so a late answer cannot start the wrong video.
	 */
	public void gotOnlineSource(VideoInfor videoInfor) {
		Log.i(LOG_TAG, "gotOnlineSource");
		if (!mOnlineVideo.getVideoInfor().getVideoId()
				.equals(videoInfor.getVideoId())) {
			Log.w(LOG_TAG, "it is not same video id");
			return;
		}
		if (!mStateMachine
				.doAction(StateMachineSmartVideo.Action.EGotVideoSource)) {
			Log.e(LOG_TAG, "do action failed: "
					+ StateMachineSmartVideo.Action.EGotVideoSource.toString());
			AndroidTools.printFunctionCallStack(LOG_TAG, 5);
		}
		mOnlineVideo.decomposeVideoInfor();
		mPlayCore.play(mOnlineVideo, false);
	}

	/**
	 * Empty site or version strings fall back to placeholder labels.
	 */
	private void updateOnlineView() {
		if (StringUtils.IsEmpty(mOnlineVideo.mSiteNameForShow)) {
			mTextSourceHorizontal.setText("来源");
		} else {
			mTextSourceHorizontal.setText(mOnlineVideo.mSiteNameForShow);
		}

		if (StringUtils.IsEmpty(mOnlineVideo.mVersionString)) {
			mTextVersionHorizontal.setText("画质");
		} else {
			mTextVersionHorizontal.setText(mOnlineVideo.mVersionString);
		}

		mTextViewPushNoticeVertical.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayVertical.setVisibility(View.INVISIBLE);

		mTextViewPushNoticeHorizontal.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayHorizontal.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears push re-entry, so bar seeks use the reported position again. Local files use the file
	 * state machine and skip the user agent step.
	 */
	public void play(VideoPlayCore.LocalVideo video) {
		Log.i(LOG_TAG, "play local video");
		mIsPushReenter = false;

		mStateMachine = new StateMachineVideoFile();
		mStateMachine.setListener(mStateMachineListener);
		mPlayCore.setStateMachine(mStateMachine);
		mLocalVideo = video;

		setVideoType(VideoPlayCore.VIDEO_TYPE_LOCAL);
		updateControllerView(video.mVideoName);
		updateLocalView();
		mPlayCore.play(video);
	}

	/**
	 * Set by pushReenter and cleared by play(LocalVideo). While set, bar seeks use the
	 * progress-based path and the horizontal back-to-local button stays hidden.
	 */
	private boolean mIsPushReenter = false;
	/**
	 * Same setup as play(LocalVideo), but it sets the re-entry flag and then hands the video to
	 * the core's re-entry call and pushes; onPushSuccess completes the switch.
	 */
	public void pushReenter(VideoPlayCore.LocalVideo video) {
		Log.i(LOG_TAG, "pushReenter");
		mIsPushReenter = true;
		
		mStateMachine = new StateMachineVideoFile();
		mStateMachine.setListener(mStateMachineListener);
		mPlayCore.setStateMachine(mStateMachine);
		mLocalVideo = video;
		
		setVideoType(VideoPlayCore.VIDEO_TYPE_LOCAL);
		updateControllerView(video.mVideoName);
		updateLocalView();
		mPlayCore.play(video);
		mPlayCore.pushReenter(video);
		mPlayCore.push();
		
	}

	private void updateLocalView() {

	}

	/**
	 * Network videos share the file state machine with local ones.
	 */
	public void play(VideoPlayCore.NetWorkVideo video) {
		Log.i(LOG_TAG, "play network video");

		mStateMachine = new StateMachineVideoFile();
		mStateMachine.setListener(mStateMachineListener);
		mPlayCore.setStateMachine(mStateMachine);

		mNetWorkVideo = video;

		setVideoType(VideoPlayCore.VIDEO_TYPE_NETWORK);
		updateControllerView(video.mVideoName);
		updateNetWorkView();
		mPlayCore.play(video);
	}

	private void updateNetWorkView() {

	}

	/**
	 * mv maps to the MV style; tv, course, comic, documentary and variety map to the TV style; any
	 * other value, null included, maps to the movie style.
	 */
	private void judgeOnlineVideoViewType(VideoPlayCore.OnlineVideo onlineVideo) {
		Log.i(LOG_TAG, "video type is : " + onlineVideo.mVideoType);
		if ("mv".equals(onlineVideo.mVideoType)) {
			mCurrentViewStyle = CURRENT_VIEW_STYLE_MV;
		} else if ("tv".equals(onlineVideo.mVideoType)
				|| "course".equals(onlineVideo.mVideoType)
				|| "comic".equals(onlineVideo.mVideoType)
				|| "documentary".equals(onlineVideo.mVideoType)
				|| "variety".equals(onlineVideo.mVideoType)) {
			mCurrentViewStyle = CURRENT_VIEW_STYLE_TV;
		} else {
			mCurrentViewStyle = CURRENT_VIEW_STYLE_MOVIE;
		}
	}

	private void updateControllerView(String name) {
		mTitleHeadLineVertical.setText(name);
		mTitleHeadLineHorizontal.setText(name);
	}

	/**
	 * Fills the detail panel by style. MV reuses the type and region label views to show the name
	 * and actor, and hides the value views. TV and movie show all label and value views with
	 * actor, category, region and year, plus a duration that generateTime formats as milliseconds.
	 */
	private void updateDetailView(VideoPlayCore.OnlineVideo onlineVideo) {
		if (mCurrentViewStyle == CURRENT_VIEW_STYLE_MV) {
			mLayoutDetailRoot
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.v2_video_view_paotrait_mv_bg));

			ImageView tmp = (ImageView) mImageViewVideoDetailCover
					.findViewById(R.id.video_detail_img);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					mVideoCoverHeight, mVideoCoverWidth);
			tmp.setLayoutParams(lp);

			tmp.setImageBitmap(onlineVideo.mCoverDrawable);

			mTextViewVideoDetailTitle.setText(onlineVideo.mVideoName);

			mTextViewVideoDetailActorNotice.setVisibility(View.INVISIBLE);
			mTextViewVideoDetailTypeNotice.setText(onlineVideo.mVideoName);
			mTextViewVideoDetailRegionNotice.setText(onlineVideo.mActor);
			mTextViewVideoDetailTimeLenghtNotice.setVisibility(View.INVISIBLE);

			mTextViewVideoDetailActor.setVisibility(View.INVISIBLE);
			mTextViewVideoDetailType.setVisibility(View.INVISIBLE);
			mTextViewVideoDetailRegion.setVisibility(View.INVISIBLE);
			mTextViewVideoDetailTimeLenght.setVisibility(View.INVISIBLE);

		} else if (mCurrentViewStyle == CURRENT_VIEW_STYLE_TV) {
			mLayoutDetailRoot
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.v2_video_view_paotrait_bg));

			ImageView tmp = (ImageView) mImageViewVideoDetailCover
					.findViewById(R.id.video_detail_img);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					mVideoCoverWidth, mVideoCoverHeight);
			tmp.setLayoutParams(lp);

			tmp.setImageBitmap(onlineVideo.mCoverDrawable);

			mTextViewVideoDetailTitle.setText(onlineVideo.mVideoName);

			mTextViewVideoDetailActor.setVisibility(View.VISIBLE);
			mTextViewVideoDetailType.setVisibility(View.VISIBLE);
			mTextViewVideoDetailRegion.setVisibility(View.VISIBLE);
			mTextViewVideoDetailTimeLenght.setVisibility(View.VISIBLE);

			mTextViewVideoDetailActorNotice.setVisibility(View.VISIBLE);
			mTextViewVideoDetailTypeNotice.setVisibility(View.VISIBLE);
			mTextViewVideoDetailRegionNotice.setVisibility(View.VISIBLE);
			mTextViewVideoDetailTimeLenghtNotice.setVisibility(View.VISIBLE);

			mTextViewVideoDetailTypeNotice.setText("类型  :  ");
			mTextViewVideoDetailRegionNotice.setText("地区  :  ");

			mTextViewVideoDetailActor.setText(onlineVideo.mActor);
			mTextViewVideoDetailType.setText(onlineVideo.getVideoCategoryStr());
			mTextViewVideoDetailRegion.setText(onlineVideo
					.getVideoRegionAndYearStr());
			mTextViewVideoDetailTimeLenght.setText(generateTime(onlineVideo.mTimeLength));
		} else if (mCurrentViewStyle == CURRENT_VIEW_STYLE_MOVIE) {
			mLayoutDetailRoot
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.v2_video_view_paotrait_bg));

			ImageView tmp = (ImageView) mImageViewVideoDetailCover
					.findViewById(R.id.video_detail_img);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					mVideoCoverWidth, mVideoCoverHeight);
			tmp.setLayoutParams(lp);

			tmp.setImageBitmap(onlineVideo.mCoverDrawable);

			mTextViewVideoDetailTitle.setText(onlineVideo.mVideoName);

			mTextViewVideoDetailActor.setVisibility(View.VISIBLE);
			mTextViewVideoDetailType.setVisibility(View.VISIBLE);
			mTextViewVideoDetailRegion.setVisibility(View.VISIBLE);
			mTextViewVideoDetailTimeLenght.setVisibility(View.VISIBLE);

			mTextViewVideoDetailActorNotice.setVisibility(View.VISIBLE);
			mTextViewVideoDetailTypeNotice.setVisibility(View.VISIBLE);
			mTextViewVideoDetailRegionNotice.setVisibility(View.VISIBLE);
			mTextViewVideoDetailTimeLenghtNotice.setVisibility(View.VISIBLE);

			mTextViewVideoDetailTypeNotice.setText("类型  : ");
			mTextViewVideoDetailRegionNotice.setText("地区  :  ");

			mTextViewVideoDetailActor.setText(onlineVideo.mActor);
			mTextViewVideoDetailType.setText(onlineVideo.getVideoCategoryStr());
			mTextViewVideoDetailRegion.setText(onlineVideo
					.getVideoRegionAndYearStr());
			mTextViewVideoDetailTimeLenght.setText(generateTime(onlineVideo.mTimeLength));
		}
	}

	/**
	 * Replaces only the cover image; the rest of the detail panel is unchanged.
	 */
	public void updateDetailCover(Bitmap cover) {
		ImageView tmp = (ImageView) mImageViewVideoDetailCover
				.findViewById(R.id.video_detail_img);
		tmp.setImageBitmap(cover);
	}

	/**
	 * Called when a controller hides itself. Any one of these re-shows both controllers: an open
	 * pop window, non-local playback, an error, a drag in progress, or a user pause. Only plain
	 * local playback lets the controllers stay hidden.
	 */
	@Override
	public void onHidden() {
		if (mPopWindowManager.isHasPopWindow()) {
			Log.i(LOG_TAG, "has pop window. ");
			mMediaControllerVertical.show();
			mMediaControllerHorizontal.show();
		}

		 if (!mPlayCore.isLocalPlay()) {
			mMediaControllerVertical.show();
			mMediaControllerHorizontal.show();
		 }
		 
		 if(mIsOccurError){
		    mMediaControllerVertical.show();
		    mMediaControllerHorizontal.show();
		 }

		 if(mHasProcessTouchDown){
			mMediaControllerVertical.show();
			mMediaControllerHorizontal.show();
		 }
		 
		 if(mIsPauseByUser){
			 mMediaControllerVertical.show();
			 mMediaControllerHorizontal.show();
		 }
	}

	/**
	 * Dispatches on the clicked view id. Episode, program list, source and version choices are
	 * ignored while the state machine is still EInit.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_episode:
			Log.i(LOG_TAG, "click -- layout_episode");
			if (mStateMachine.getCurState() != StateMachineSmartVideo.PlayState.EInit) {
			    processEpisodeClicked((LinearLayout)v);
			}
			break;
		case R.id.btn_return_detail:
			Log.i(LOG_TAG, "click -- btn_return_detail");
			if (mListener != null) {
				mListener.onVerticalReturnButtonClicked();
			}
			break;
		case R.id.video_detail_cover_layout:
			// 开始播放视频
			Log.i(LOG_TAG, "onClick video_detail_cover_layout");
			// While the source is still being fetched, a cover tap only shows a toast and the view
			// stays in detail.
			if (mStateMachine.getCurState() == StateMachineSmartVideo.PlayState.EGettingSource) {
				Log.i(LOG_TAG, "in state: "
						+ StateMachineSmartVideo.PlayState.EGettingSource
								.toString());
				showToastOnPlayingZoneCenter("资源未就绪");
				return;
			}
			// Playback starts only from EShowDetail; the panel is left in either case, without a
			// resume prompt.
			if (mOnlineVideo != null
					&& mStateMachine.getCurState() == StateMachineSmartVideo.PlayState.EShowDetail) {
				play(mOnlineVideo.getCurEpisodeIndex(), false);
			}
			switchBackToPortraitControllerFromDetail(true);
			break;
		case R.id.video_detail_push:
			Log.i(LOG_TAG, "onClick video_detail_push");
			processPushClicked(v, true);
			break;
		case R.id.title_btn_return_horizontal:
			Log.i(LOG_TAG, "click -- title_btn_return_horizontal");
			if (mListener != null) {
				mListener.onForceSwitchScreen(true);
			}
			break;
		case R.id.layout_program_list:
            Log.i(LOG_TAG, "click -- layout_program_list");
            if (mStateMachine.getCurState() != StateMachineSmartVideo.PlayState.EInit) {
                processProgramListClicked((LinearLayout)v);
            }
			break;
		case R.id.btn_back_to_local_play_horizontal:
			Log.i(LOG_TAG, "onClick btn_back_to_local_play_horizontal");
			switchToLocalPlay();
			break;
		case R.id.layout_change_direction_in_fullscreen:
		    Log.w(LOG_TAG, "btn_change_derection_in_fullscreen");
		    if(mListener != null){
		        // Locking asks the host not to rotate and not to force a change; unlocking allows
		        // rotation and forces it. Without a listener the button does nothing.
		        if(!isLock){// 断掉感应
		            isLock = true;
		            Log.w(LOG_TAG, "unlock");
		            mListener.onAllowRotateScreen(false, false);
		            mBtnChangeDirection.setBackgroundResource(R.drawable.v2_btn_lock_direction_in_fullscreen);
		        } else{   // 开启感应
		            Log.w(LOG_TAG, "lock");
		            isLock = false;
		            mListener.onAllowRotateScreen(true, true);
		            mBtnChangeDirection.setBackgroundResource(R.drawable.v2_btn_unlock_direction_in_fullscreen);
		        }
		        
		    }
		    break;
		case R.id.layout_source:
			Log.i(LOG_TAG, "click -- layout_source");
			if (mStateMachine.getCurState() != StateMachineSmartVideo.PlayState.EInit) {
				processSourceClicked();
			}
			break;
		case R.id.layout_version:
			Log.i(LOG_TAG, "click -- layout_version");
			if (mStateMachine.getCurState() != StateMachineSmartVideo.PlayState.EInit) {
				processVersionClicked();
			}
			break;
		case R.id.layout_scale_mode:
			Log.i(LOG_TAG, "click -- layout_scale_mode");
			switchScaleMode();
			// The icon follows the mode that switchScaleMode just set.
			if (mCurScaleMode == 2) {
				mBtnScaleModeHorizontal
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.v2_selector_btn_video_landscape_controller_scale_mode_full_bg));
			} else if (mCurScaleMode == 1) {
				mBtnScaleModeHorizontal
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.v2_selector_btn_video_landscape_controller_scale_mode_scale_bg));
			}
			break;
		case R.id.layout_push:
			Log.i(LOG_TAG, "onClick layout_push");
			processPushClicked(v, false);
			break;
		case R.id.layout_quit_full_screen:
			Log.i(LOG_TAG, "click -- layout_quit_full_screen");
			if (mListener != null) {
				mListener.onForceSwitchScreen(true);
			}
			break;
		case R.id.title_btn_return_vertical:
			Log.i(LOG_TAG, "click -- title_btn_return_vertical");
			if (mListener != null) {
				mListener.onVerticalReturnButtonClicked();
			}
			break;
		case R.id.navi_btn_full_screen:
			Log.i(LOG_TAG, "onClick navi_btn_full_screen");
			if (mListener != null) {
				mListener.onForceSwitchScreen(false);
			}
			break;
		case R.id.navi_btn_push_vertical:
			Log.i(LOG_TAG, "onClick navi_btn_push_vertical");
			processPushClicked(v, true);
			break;
		case R.id.btn_back_to_local_play_vertical:
			Log.i(LOG_TAG, "onClick btn_back_to_local_play_vertical");
			switchToLocalPlay();
			break;
		case R.id.navi_btn_outside_vertical:
			Log.i(LOG_TAG, "onClick navi_btn_outside_vertical");
			mPlayCore.playUseOutsidePlayer();
			break;
		case R.id.navi_btn_detail_vertical:
			Log.i(LOG_TAG, "onClick navi_btn_detail_vertical");
			switchToDetailView(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the push button and opens the device list, dialog style in portrait and anchored
	 * to the clicked view in landscape. On dismiss, null means nothing was chosen and the phone
	 * entry returns to local playback. Any other value is stored in Config as the renderer id
	 * before pushing, and the result arrives in onPushSuccess.
	 */
	private void processPushClicked(View parentView, boolean isPotrait) {
		mBtnPushHorizontal
				.setBackgroundResource(R.drawable.v2_video_view_landscape_btn_push_h);

		PopWindowManager.OnPopWindowDismissListener listener = new PopWindowManager.OnPopWindowDismissListener() {
			@Override
			public void onPopWindownDismiss(String devName) {
				Log.i(LOG_TAG, "onPopWindownDismiss dmr: " + devName);
				mBtnPushHorizontal
						.setBackgroundResource(R.drawable.v2_video_view_landscape_btn_push_n);
				if (devName == null) {
					Log.w(LOG_TAG, "not any item select !");
				} else if (WindowDMRDeviceList2.ITEM_PHONE_UUID.equals(devName)) {
					String showStr = "本机播放  ";
					switchToLocalPlay();
					showToastOnPlayingZoneCenter(showStr);
				} else if (devName != null) {
					Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, devName);
					mPlayCore.push();
				} else {
					Log.e(LOG_TAG, "got device name is null !");
				}
			}
		};

		if (isPotrait) {
			mPopWindowManager.getDmrPopWindowLikeDialog(parentView, listener)
					.show();
		} else {
			mPopWindowManager.getDmrPopWindow(parentView, listener).show();
		}
	}

	/**
	 * The dismiss callback gets the chosen index as a string, with -1 meaning none. A choice
	 * updates the episode and the landscape title, then replays without saving the current
	 * position.
	 */
	private void processEpisodeClicked(LinearLayout view) {
		mBtnEpisodeHorizontal
				.setBackgroundResource(R.drawable.v2_video_view_landscape_episode_btn_h);
		WindowPopGridView epPopWindow = mPopWindowManager.getEpisodePopWindow(
				getEpisodeItemList(), getEpisodeFocusPos(),
				new PopWindowManager.OnPopWindowDismissListener() {
					@Override
					public void onPopWindownDismiss(String episodeStr) {
						mBtnEpisodeHorizontal
								.setBackgroundResource(R.drawable.v2_video_view_landscape_episode_btn_n);
						if (Integer.parseInt(episodeStr) == -1) {
							Log.i(LOG_TAG,
									"episode pop window dismiss, not select any one.");
						} else {
							mOnlineVideo.updateEpisodeInfo(Integer
									.parseInt(episodeStr));
							mTitleHeadLineHorizontal
									.setText(getEpisodeFocusNameForShow());
							play(false);
						}
					}
				});

		if (epPopWindow != null) {
			epPopWindow.show();
		}
	}

	/**
	 * Highlights the label while the list is open and restores it on dismiss; the chosen programme
	 * is not acted on here.
	 */
	private void processProgramListClicked(LinearLayout view) {
		mTextProgramList.setTextColor(mContext.getResources().getColor(R.color.v2_video_view_landscape_btn_focus));
		WindowLiveProgramList epPopWindow = mPopWindowManager.getProgramListPopWindow(
				getProgramList(), getProgramFocusPos(),
				new PopWindowManager.OnPopWindowDismissListener() {
					@Override
					public void onPopWindownDismiss(String sourceStr) {
						Log.i(LOG_TAG, "onPopWindownDismiss program: " + sourceStr);
						mTextProgramList.setTextColor(mContext
								.getResources().getColor(
										R.color.v2_video_view_landscape_btn_normal));
						if (sourceStr == null) {
							Log.i(LOG_TAG,
									"source pop window dismiss, not select any one.");
						} 
					}
				});

		if (epPopWindow != null) {
			epPopWindow.show();
		}
	}


	/**
	 * A chosen site updates the online or live video and sets the label for those two types, then
	 * replays; for online the current position is saved first.
	 */
	private void processSourceClicked() {
		mBtnSourceHorizontal
				.setBackgroundResource(R.drawable.v2_video_view_landscape_text_btn_h);
		mTextSourceHorizontal.setTextColor(mContext.getResources().getColor(
				R.color.v2_video_view_landscape_btn_focus));

		List<String> list = new ArrayList<String>();
		list.add("搜狐");
		list.add("乐视");
		list.add("pptv");
		WindowPopListView sourcePopWindow = mPopWindowManager
				.getSourcePopWindow(getSourceItemList(), getSourceFocusPos(),
						new PopWindowManager.OnPopWindowDismissListener() {
							@Override
							public void onPopWindownDismiss(String sourceStr) {
								Log.i(LOG_TAG, "onPopWindownDismiss source: "
										+ sourceStr);
								mBtnSourceHorizontal
										.setBackgroundResource(R.drawable.v2_video_view_landscape_text_btn_n);
								mTextSourceHorizontal.setTextColor(mContext
										.getResources()
										.getColor(
												R.color.v2_video_view_landscape_btn_normal));
								if (sourceStr == null) {
									Log.i(LOG_TAG,
											"source pop window dismiss, not select any one.");
								} else {
									if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
										mTextSourceHorizontal.setText(sourceStr);

										mOnlineVideo.updateSiteInfo(sourceStr);
									} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
										mTextSourceHorizontal.setText(sourceStr);

										mLiveVideo.updateDataBySite(sourceStr);

									}

									play(true);
								}
							}
						});

		if (sourcePopWindow != null) {
			sourcePopWindow.show();
		}
	}

	/**
	 * A chosen version updates the online video and replays, saving the position first for online;
	 * the version group is made unclickable for live and review.
	 */
	private void processVersionClicked() {
		mBtnVersionHorizontal
				.setBackgroundResource(R.drawable.v2_video_view_landscape_text_btn_h);
		mTextVersionHorizontal.setTextColor(mContext.getResources().getColor(
				R.color.v2_video_view_landscape_btn_focus));

		List<String> list = new ArrayList<String>();
		list.add("标清");
		list.add("高清");
		list.add("超清");
		WindowPopListView versionPopWindow = mPopWindowManager
				.getVersionPopWindow(getVersionItemList(),
						getVersionFocusPos(), new PopWindowManager.OnPopWindowDismissListener() {
							@Override
							public void onPopWindownDismiss(String versionStr) {
								Log.i(LOG_TAG, "onPopWindownDismiss version: "
										+ versionStr);
								mBtnVersionHorizontal
										.setBackgroundResource(R.drawable.v2_video_view_landscape_text_btn_n);
								mTextVersionHorizontal.setTextColor(mContext
										.getResources()
										.getColor(
												R.color.v2_video_view_landscape_btn_normal));
								if (versionStr == null) {
									Log.i(LOG_TAG,
											"version pop window dismiss, not select any one.");
								} else {
									mTextVersionHorizontal.setText(versionStr);

									mOnlineVideo.updateVersionInfo(versionStr);
									play(true);
								}
							}
						});

		if (versionPopWindow != null) {
			versionPopWindow.show();
		}
	}

	/**
	 * Types without episodes get an empty list; for online, the video's own list object is
	 * returned.
	 */
	private List<String> getEpisodeItemList() {
		List<String> list = new ArrayList<String>();
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			list = mOnlineVideo.mAllEpisodeString;
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {

		}
		return list;
	}

	/**
	 * Online and live have site lists; other types get an empty list.
	 */
	private List<String> getSourceItemList() {
		List<String> list = new ArrayList<String>();
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			list = mOnlineVideo.mAllSiteString;
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			list = mLiveVideo.mAllSiteString;
		}
		return list;
	}

	private List<String> getVersionItemList() {
		List<String> list = new ArrayList<String>();
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			list = mOnlineVideo.mAllVersionString;
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {

		}

		return list;
	}

	/**
	 * A program list exists only for live; this and the focus positions below default to an empty
	 * list or 0 for other types.
	 */
	private List<String> getProgramList() {
		List<String> list = new ArrayList<String>();
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			list = mLiveVideo.getProgramList();
		}

		return list;
	}

	private int getProgramFocusPos() {
		int pos = 0;
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			pos = mLiveVideo.getCurProgramIndex();
		}

		return pos;
	}
	
	/**
	 * Focus index for the source window, taken from the current video's site.
	 */
	private int getSourceFocusPos() {
		int pos = 0;
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			pos = mOnlineVideo.getCurSiteIndex();
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			pos = mLiveVideo.getCurSiteIndex();
			Log.i(LOG_TAG, "--- live source focus index: " + pos);
		}

		return pos;
	}

	private int getVersionFocusPos() {
		int pos = 0;
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			pos = mOnlineVideo.getCurVersionIndex();
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {

		}

		return pos;
	}

	private int getEpisodeFocusPos() {
		int pos = 0;
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			pos = mOnlineVideo.getCurEpisodeIndex();
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {

		}

		return pos;
	}

	/**
	 * Online episodes show as a numbered episode label, and a null episode name falls back to the
	 * video name; other types return null.
	 */
	private String getEpisodeFocusNameForShow() {
		String name = null;
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			name = mOnlineVideo.getCurEpisodeName();
			if (name == null) {
				name = mOnlineVideo.mVideoName;
			} else {
				name = "第  " + name + "  集";
			}
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {

		}

		return name;
	}

	/**
	 * Returns 0 when the type is not online or no online video is set.
	 */
	public int getCurPlayingEpisodeIndex() {
		int index = 0;
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			if (mOnlineVideo != null) {
				index = mOnlineVideo.getCurEpisodeIndex();
			}
		}
		return index;
	}

	/**
	 * Moves the state machine to EParse, then replays the current online or live video; online can
	 * save the position first. Local and network types get only the state change.
	 */
	private void play(boolean needSaveCurPlayPos) {
		Log.i(LOG_TAG, "play");
		if (!mStateMachine.doAction(StateMachineSmartVideo.Action.EParse)) {
			Log.e(LOG_TAG, "do action failed: "
					+ StateMachineSmartVideo.Action.EParse.toString());
			AndroidTools.printFunctionCallStack(LOG_TAG, 5);
		}

		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			Log.i(LOG_TAG, "*** play online");
			if (needSaveCurPlayPos) {
				mPlayCore.saveCurPlayPosition();
			}
			mPlayCore.play(mOnlineVideo, false);
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			Log.i(LOG_TAG, "*** play live");
			mPlayCore.play(mLiveVideo);
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_NETWORK) {

		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LOCAL) {

		}
	}

	/**
	 * Clears the error and pause flags, restores any saved position, and leaves detail with the
	 * resume prompt enabled. For a review, the tick is removed before being queued again so only
	 * one chain runs.
	 */
	@Override
	public void onStartPlay() {
		Log.i(LOG_TAG, "onStartPlay (videoview)");
		mIsOccurError = false;
		mIsPauseByUser = false;
		
		mPlayCore.restoreCurPlayPosition();
		switchBackToPortraitControllerFromDetail(false);
		
		if(mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE_REVIEW){
			mMyHandler.removeMessages(HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE);
			mMyHandler.sendEmptyMessageDelayed(HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE, 1000);
		}
		
	}

	/**
	 * Completion reaches the host through the EEnd state instead.
	 */
	@Override
	public void onCompletion() {

	}
	
	/**
	 * Set by onError and cleared by onStartPlay; keeps the controllers visible in onHidden.
	 */
	private boolean mIsOccurError = false;
	/**
	 * Shows both controllers and hides the detail spinner. The return value is the host's answer,
	 * or true after a toast when no host is set.
	 */
	@Override
	public boolean onError() {
		boolean isHandleByUsr = true;
		
		mIsOccurError = true;
		mMediaControllerVertical.show();
		mMediaControllerHorizontal.show();
		
		mVideoDetailLoadingBar.setVisibility(View.INVISIBLE);
		if (mListener != null) {
			isHandleByUsr = mListener.onError();
		} else {
			String showStr = "该片暂时无法播出";
			showToastOnPlayingZoneCenter(showStr);
		}
		
		return isHandleByUsr;
		
	}

	/**
	 * A null argument means parsing failed and only shows a toast; otherwise the data is posted to
	 * mMyHandler.
	 */
	@Override
	public void onGotParseData(JSParsedData data) {
		Log.i(LOG_TAG, "onGotParseData");
		if (data != null) {
			Log.i(LOG_TAG, "onGotParseData cur version: " + data.mCurVersion);
			for (String version : data.mVersionNames) {
				Log.i(LOG_TAG, "onGotParseData version: " + version);
			}
			Log.i(LOG_TAG, "onGotParseData site name: " + data.mSiteName);

			Message tmpmsg = new Message();
			tmpmsg.what = HANDLE_ID_GOT_PARSE_DATA;
			tmpmsg.obj = data;
			mMyHandler.sendMessage(tmpmsg);
			
		} else {
			String showStr = "抱歉 , 视频地址解析错误了";
			showToastOnPlayingZoneCenter(showStr);
		}
	}
	
	/**
	 * Only a successful push switches the UI to remote; a failure asks the user to try again
	 * later.
	 */
	@Override
    public void onPushSuccess(boolean isSuccess) {
		if(isSuccess){
			switchToRemotePlay();
		} else {
			showToastOnPlayingZoneCenter("正在加载内容, 稍后再试");
		}
    }

	/**
	 * Resets the device window, hides the push UI and lets the controllers drive the surface
	 * again, then saves the current position and switches the core. A review gets its time row,
	 * touch listeners and tick back. A changed URL replays from scratch; otherwise playback starts
	 * and the saved position is restored.
	 */
	private void switchToLocalPlay() {// 返回本机播放 ,需要恢复本机提供的播放控制提示
		Log.i(LOG_TAG, "switchToLocalPlay");

		mPopWindowManager.drmPopwindowBackPhone();
		
		mTextViewPushNoticeVertical.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayVertical.setVisibility(View.INVISIBLE);

		mTextViewPushNoticeHorizontal.setVisibility(View.INVISIBLE);
		mBtnBackToLocalPlayHorizontal.setVisibility(View.INVISIBLE);
		
		mMediaControllerVertical.setIsSelfManageUi(true);
		mMediaControllerHorizontal.setIsSelfManageUi(true);
		mMediaControllerHorizontal.setIsCtrlVideoView(true);
		mPlayCore.saveCurPlayPosition();
		mPlayCore.switchToLocalPlay();
		
		if(mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE_REVIEW){
		    mLayoutPlayTimeNoticeHorizontal.setVisibility(View.VISIBLE);
		    mMediaControllerHorizontal.setOnTouchAndMoveListener(this);
                mMediaControllerVertical.setOnTouchAndMoveListener(this);
		    mMediaControllerHorizontal.setTotalTime(mPlayCore.getDuration());
		    mMyHandler.sendEmptyMessageDelayed(HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE, 1000);
		}
		if (mPlayCore.isUrlChanged()) {
			Log.i(LOG_TAG, "url changed");
			mPlayCore.rePlay();
		} else {
			Log.i(LOG_TAG, "url not changed");
			mPlayCore.start();
			mPlayCore.restoreCurPlayPosition();
		}
		
		mIsPauseByUser = false;
	}

	/**
	 * Shows the push notices; the landscape back button stays hidden during re-entry. Controllers
	 * stop driving the surface, and a review loses its tick, time row and touch listeners so drags
	 * cannot seek. Local playback is saved and paused before the core switches.
	 */
	private void switchToRemotePlay() {// 到远程播放
		Log.i(LOG_TAG, "switchToRemotePlay");
		mTextViewPushNoticeVertical.setVisibility(View.VISIBLE);
		mBtnBackToLocalPlayVertical.setVisibility(View.VISIBLE);
		
		mTextViewPushNoticeHorizontal.setVisibility(View.VISIBLE);
		if(mIsPushReenter){
			mBtnBackToLocalPlayHorizontal.setVisibility(View.INVISIBLE);
		}else{
			mBtnBackToLocalPlayHorizontal.setVisibility(View.VISIBLE);
		}
		mMediaControllerVertical.show();
		mMediaControllerHorizontal.show();
		mMediaControllerHorizontal.setIsCtrlVideoView(false);
		mMediaControllerVertical.setIsSelfManageUi(false);
		mMediaControllerHorizontal.setIsSelfManageUi(false);
		if(mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE_REVIEW){// 推回看时不显示回看进度
			mMyHandler.removeMessages(HANDLE_ID_UPDATE_LIVE_REVIEW_TIME_NOTICE);
			
			mLayoutPlayTimeNoticeHorizontal.setVisibility(View.GONE);
			mMediaControllerHorizontal.setOnTouchAndMoveListener(null);
			mMediaControllerVertical.setOnTouchAndMoveListener(null);
		}
		if(mPlayCore.isLocalPlay()){
			mPlayCore.saveCurPlayPosition();
			mPlayCore.pause(true);
		}
		mPlayCore.switchToRemotePlay();
		
		
	}

	@Override
	public void onPushLoadingNotice(String notice) {
		Log.i(LOG_TAG, "onPushLoadingNotice: " + notice);
		mTextViewPushNoticeVertical.setText(notice);
		mTextViewPushNoticeHorizontal.setText(notice);
	}

	/**
	 * pos is formatted as milliseconds. The landscape bar follows the remote position only when
	 * playback is not local and the view is in landscape.
	 */
	@Override
	public void onPushPostion(int pos) {
		Log.i(LOG_TAG, "onPushPostion: " + pos);
		mTextViewCurrentTimeVertical.setText(generateTime(pos));
		mTextViewCurrentTimeHorizontal.setText(generateTime(pos));
		if(!mPlayCore.isLocalPlay() && mCurViewState == CURRENT_VIEW_STATE_LANDSCAPE){
			mMediaControllerHorizontal.updateProgressBar(pos, mPlayCore.getDuration());
		}
	}

	/**
	 * Remote duration in milliseconds, shown as HH:MM:SS on both controllers.
	 */
	@Override
	public void onPushDuration(int duration) {
		Log.i(LOG_TAG, "onPushDuration: " + duration);
		mTextViewTotalTimeVertical.setText(generateTime(duration));
		mTextViewTotalTimeHorizontal.setText(generateTime(duration));
	}

	/**
	 * Acts only for non-local playback: toggles the remote side between pause and play and
	 * refreshes the icons.
	 */
	@Override
	public void onClickPauseBtn() {
		Log.i(LOG_TAG, "onClickPauseBtn");
		if (mPlayCore.isLocalPlay()) {
			Log.w(LOG_TAG, "is local play !");
		} else {
			if (mPlayCore.isPushPlaying()) {
				Log.i(LOG_TAG, "onClickPauseBtn to pause");
				mPlayCore.pause(true);
			} else {
				Log.i(LOG_TAG, "onClickPauseBtn to play");
				mPlayCore.start();
			}

			updatePauseBtnState();
		}
	}
	
	/**
	 * A rejected EPause is only logged; the flag is set either way.
	 */
	@Override
	public void onPauseByuser() {
		Log.i(LOG_TAG, "onPauseByuser");
		if (!mStateMachine.doAction(StateMachineSmartVideo.Action.EPause)) {
			Log.e(LOG_TAG, "do action failed: "
					+ StateMachineSmartVideo.Action.EPause.toString());
			AndroidTools.printFunctionCallStack(LOG_TAG, 5);
		}
		mIsPauseByUser = true;
	}

	/**
	 * After the EPlay action, clears the pause flag and shows both controllers.
	 */
	@Override
	public void onStartByUser() {
		Log.i(LOG_TAG, "onStartByUser");
		if (!mStateMachine.doAction(StateMachineSmartVideo.Action.EPlay)) {
			Log.e(LOG_TAG, "do action failed: "
					+ StateMachineSmartVideo.Action.EPlay.toString());
			AndroidTools.printFunctionCallStack(LOG_TAG, 5);
		}
		mIsPauseByUser = false;
		mMediaControllerVertical.show();
		mMediaControllerHorizontal.show();
	}

	/**
	 * When the remote side starts playing, restores the position, allows rotation and leaves
	 * detail. The icons are refreshed for either value.
	 */
	@Override
	public void onPushPlaying(boolean isPlaying) {
		Log.i(LOG_TAG, "onPushPlaying isPlaying: " + isPlaying);
		if (isPlaying) {
			// 恢复进度
			mPlayCore.restoreCurPlayPosition();
			// 允许旋转屏幕
			if (mListener != null) {
				mListener.onAllowRotateScreen(true, true);
			}
			switchBackToPortraitControllerFromDetail(false);
			
		}
		updatePauseBtnState();
	}

	/**
	 * Shows pause icons while the remote side plays and start icons otherwise, on both
	 * controllers.
	 */
	private void updatePauseBtnState() {
		Log.i(LOG_TAG, "updatePauseBtnState");
		if (mPlayCore.isPushPlaying()) {
			Log.i(LOG_TAG, "is push playing");
			mBtnPushPauseStartVertical
					.setImageResource(R.drawable.v2_selector_btn_video_portrait_controller_pause);
			mBtnPushPauseStartHorizontal
					.setImageResource(R.drawable.v2_selector_btn_video_landscape_controller_pause_bg);
		} else {
			Log.i(LOG_TAG, "is not push playing");
			mBtnPushPauseStartVertical
					.setImageResource(R.drawable.v2_selector_btn_video_portrait_controller_start);
			mBtnPushPauseStartHorizontal
					.setImageResource(R.drawable.v2_selector_btn_video_landscape_controller_start_bg);
		}
	}

	/**
	 * Only the label changes; the index is not used.
	 */
	@Override
	public void onAutoSwitchSite(String currentSiteNameForshow, int currentIndex) {
		if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_ONLINE) {
			mTextSourceHorizontal.setText(currentSiteNameForshow);
		} else if (mCurVideoType == VideoPlayCore.VIDEO_TYPE_LIVE) {
			mTextSourceHorizontal.setText(currentSiteNameForshow);
		}
	}

	/**
	 * 正在播放的视频区域的中心（x轴居中， y轴会因为title bar的高度有所偏移） 显示提示消息
	 * 
	 * @param showContent
	 */
	private void showToastOnPlayingZoneCenter(String showContent) {
		// Empty text is skipped. Landscape uses the default toast. Other states place it from the
		// top at half the view height minus 20 dp; a 600 px height at 2 px per dp gives 260 px.
		if (!StringUtils.IsEmpty(showContent)) {
		    if(mCurViewState == CURRENT_VIEW_STATE_LANDSCAPE){
		        AndroidTools.ToastShow(mContext, showContent, false, true);
		    } else {
		        if (mPlayingZoneCenterYOffset == 0) {
	                mPlayingZoneCenterYOffset = getHeight() / 2
	                        - AndroidTools.dip2px(mContext, 20);
	            }
	            AndroidTools.ToastShow(mContext, showContent, false,
	                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
	                    mPlayingZoneCenterYOffset);
		    }
			
		}
	}

	/**
	 * The spinner follows the flag. When buffering starts, both controllers are shown and then
	 * hidden in the same pass.
	 */
	@Override
	public void onBuffering(boolean isBuffering) {
		Log.i(LOG_TAG, "isBuffering Called " + isBuffering);
		setLoadingBarVisible(isBuffering);

		if (isBuffering) {
			mMediaControllerVertical.show();
			mMediaControllerHorizontal.show();

			mMediaControllerVertical.hide();
			mMediaControllerHorizontal.hide();
		}
	}

	/**
	 * Resumes only when the state machine is in EPaused.
	 */
	public void onResume() {
		if(mStateMachine.getCurState() == StateMachineSmartVideo.PlayState.EPaused){
			Log.i(LOG_TAG, "mPlayCore to start by pause onResume.");
			mPlayCore.resume();
		}
	}

	/**
	 * Saves the position and pauses only if something is playing.
	 */
	public void onPause() {
		if (mPlayCore.isPlaying()) {
			mPlayCore.saveCurPlayPosition();
			mPlayCore.pause(false);
		}
	}
	
	public void suspend(){
		mPlayCore.stop();
	}

	public boolean isVideoLiving() {
		return mPlayCore.isLiving();
	}

	/**
	 * Releases playback through uninit; the host calls it when it is destroyed.
	 */
	public void onDestroy() {
		uninit();
	}

	/**
	 * Must run before playback, because mApp feeds the online entries and the resume prompt.
	 */
	public void onCreate(ClientApp2 app) {
		mApp = app;

		init();
	}

	/**
	 * Callbacks to the host screen. onAllowRotateScreen carries whether rotation is allowed and
	 * whether to force the change. onForceSwitchScreen gets true to return to vertical and false
	 * to go full screen. onGetVideoSource asks for a source, which comes back through
	 * gotOnlineSource.
	 */
	public interface OnListener {

		/**
		 * Its result is returned from this view's onError back to the core.
		 */
		boolean onError();

		void onAllowRotateScreen(boolean allow, boolean forceChange);

		void onForceSwitchScreen(boolean vertical);

		public void onGetVideoSource(VideoInfor videoInfor);

		public void onVerticalReturnButtonClicked();

		public void onCompletion();
	}
}
