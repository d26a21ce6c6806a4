/*
 * Plays the audio files of one folder, either on the phone through a bound playback service or by
 * pushing each file to a chosen DLNA renderer, and shows the files as a list above a play bar.
 * onCreate reads the folder, start position and device UUID from the launching intent and wires
 * the views. startOnce then starts a worker thread that queries the media database, keeps only
 * rows whose parent folder matches, and posts the result back so checkAudioFilesFinished can fill
 * the adapter and start the first track. For phone playback, service broadcasts drive the
 * highlight and play icon; for remote playback, DLNA state messages re-posted to the main thread
 * drive progress, volume and auto-advance. mSelectedPos and mIsPlayingInPhone are read by every
 * path, and onDeviceListClick rewrites both.
 */
package com.rennevik.client.ui.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevik.client.R;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.PushLocalContentTask;
import com.rennevik.client.local.IImage;
import com.rennevik.client.local.IImageList;
import com.rennevik.client.local.ImageManager;
import com.rennevik.client.local.Util;
import com.rennevik.client.ui.LocalContentShowWindow;
import com.rennevik.client.ui.WindowPlayOrderModeSelector;
import com.rennevik.client.ui.WindowVolumeAdjust;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.WindowDMRDeviceList2;
import com.rennevik.client.ui_v2.WindowDMRDeviceListLikeDialog;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.InformationCenter;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityMediaMusicPlaying extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ActivityMediaMusicPlaying";

	/**
	 * Created as a field initializer on the main thread, so runnables posted here from the worker
	 * thread, the content observer and the DLNA callback all run on the UI thread.
	 */
	Handler mHandler = new Handler();

	// delayed handler message
	private static final int DURATION_HANDLER_ID_REFRESH = 1;

	/**
	 * Thread running workerRun; startWorker creates it and abortWorker joins it and sets it back
	 * to null.
	 */
	Thread mWorkerThread;

	/**
	 * 2 * 1024 * 1024 = 2097152 bytes; checkLowStorage warns when free external space falls below
	 * this.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 2;

	private static final int THUMB_SIZE = 142;

	/**
	 * Written on the main thread by startWorker and abortWorker and polled by the worker between
	 * steps and inside makeMiniThumbBitmap; volatile so the worker sees the write.
	 */
	volatile boolean mAbort = false;

	private String mFolderPath; // 当前查看的文件夹
	private int mSelectedPos;
	private String mSelectedUuid;
	/**
	 * True only when the selected UUID equals the phone entry's UUID; every playback branch below
	 * splits on it.
	 */
	private boolean mIsPlayingInPhone; // 音频播放的方式：本地/DLNA

	private InformationCenter mDlnaProxy;
	private DLNAProxyUser mDLNAUser; // dlna proxy user

	private ImageButton mBtnPush;

	private LinearLayout mLayoutPlayCtrlBar; // 播放控制界面

	private TextView mTitleTxtView; // 当前播放的音频文件所在文件夹
	private TextView mPlayingDurationTxtView; // 正在播放的音频文件的时长
	private SeekBar mDurationSeekBar;
	private Button mBtnPlay; // 开始播放按钮
	private Button mBtnOrder; // 顺序按钮
	private Button mBtnReturn; // 后退按钮
	/**
	 * Seek bar scale: progress runs from 0 to 1000 and is converted to and from a media time by
	 * proportion.
	 */
	private static final int SEEKBAR_MAX_LEN = 1000;

	/**
	 * Last play state shown on the play button; for DLNA, the play button picks pause or start
	 * from this value.
	 */
	private boolean mIsPlaying = false; // 音频正在播放中？
	/**
	 * Guards MusicUtils.playAll so the phone queue is built once per switch to the phone; cleared
	 * when a DLNA device is chosen.
	 */
	private boolean mIsInitPhonePlaying = false; // 音频在手机本地初始化播放相关？
	private TextView mTextPlayDevice; // 当前播放的设备
	private LinearLayout mPlayintBtnBar; // 音频播放相关按钮bar

	/**
	 * Compared with the new value in rebake so that nothing is redone when the state has not
	 * changed.
	 */
	boolean mUnmounted; // 上次判断SD卡的结果

	private Dialog mMediaScanningDialog; // Media scanning progress dialog
	boolean mScanning = false; // 上次判断是否有正在 media scanning

	private View mNoImagesView;

	ListView mListView;

	// 以音频所在文件夹的索引为键，对应的文件名链表为值的HashMap
	private Map<Integer, List<FolderItem>> mMusicFolder2Files = new ConcurrentHashMap<Integer, List<FolderItem>>();
	/**
	 * The index of a folder in this list is its key in mMusicFolder2Files; both are concurrent
	 * collections because the worker thread fills them and the main thread reads them.
	 */
	private List<String> mFolders = new CopyOnWriteArrayList<String>();

	MediaCatalogAdapter mAdapter;
	private boolean mIsViewPaused = false;
	ContentObserver mDbObserver;

	// pop windows
	private LocalContentShowWindow mShowWindow = null; // 缩略图点击打开的预览窗口

	// play order mode
	private int mOrderMode = WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE;
	/**
	 * Track cursor from the latest query, owned here: a replaced cursor is closed on the main
	 * thread and the current one in stopOnce. doFistPlayInitForPhone builds the phone queue from
	 * it.
	 */
	private Cursor mCursor = null;

	// handle music play
	private IMediaPlaybackService mService = null;
	private MusicUtils.ServiceToken mToken = null;
	private ServiceConnection mPlaybackServiceConn = null; // playback server
															// conn
	private BroadcastReceiver mPlaybackServStatusListener = null; // 回放状态监听器

	/**
	 * Renderer-reported duration and position in the renderer's units; pushToDev resets both to 0
	 * on every push so values from the previous track are not shown.
	 */
	private long mDLNADuration = 0;
	private long mDLNAPosition = 0;

	private WindowDMRDeviceListLikeDialog mDeviceListWindow = null; // 设备选择窗口

	private boolean mIsDLNAPlaying = false;
	private WindowVolumeAdjust mVolumeAdjustWindows; // DLNA播放音量调节

	private int mVolume = 0; // 初始音量
	private int mCurrentVolume = 0; // 当前音量
	/**
	 * Lets only the first VOLUME report seed mCurrentVolume, which the volume keys then step
	 * locally; reset when switching back to the phone.
	 */
	private boolean mIsGetCurrentVolume = false; // 是否已获取当前音量，防止多次获取

	private Handler mUpdateDurationHandler = null; // 更新播放事件的Handler
	/**
	 * Allows one auto-advance per track: isPlayNext clears it when it fires and a PLAYING report
	 * sets it again.
	 */
	private boolean mIsNextPlayAllowFlag = true;

	/**
	 * Lists opened by createImageList, kept so clearImageLists can close each one.
	 */
	private ArrayList<IImageList> mAllLists = new ArrayList<IImageList>();

	private static final int DURATION_HANDLER_ID_QUIT = 2;
	private static final int DURATION_HANDLER_ID_GET_ALBUM_ART = 3;
	private static final int DURATION_HANDLER_ID_ALBUM_ART_DECODED = 4;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Keeps the screen on while this player is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_local_music_playing);

		Intent intent = getIntent();
		// folderPath and device_uuid are required: the title takes a substring of mFolderPath and
		// mSelectedUuid.equals is called directly, so a missing extra throws NullPointerException.
		// position defaults to 0.
		mFolderPath = intent.getStringExtra("folderPath");// 多媒体文件所在的路径
		mSelectedPos = intent.getIntExtra("position", 0);
		Log.i(TAG, "onCreate got mSelectedPos = " + mSelectedPos);
		mSelectedUuid = intent.getStringExtra("device_uuid"); // 多媒体文件播放设备的UUID
		if (mSelectedUuid.equals(WindowDMRDeviceList2.ITEM_PHONE_UUID)) {
			mIsPlayingInPhone = true;
		} else {
			mIsPlayingInPhone = false;
		}

		mDlnaProxy = mApp.getDlnaClient();
		mDLNAUser = new DLNAProxyUser();
		// After registration the proxy delivers renderer messages to DLNAProxyUser.Notify;
		// stopOnce unregisters it.
		mDlnaProxy.RegisterUser(mDLNAUser); // DLNA 注册

		// 返回按钮
		mBtnReturn = (Button) findViewById(R.id.title_btn_return);
		mBtnReturn.setOnClickListener(this);

		// The control bar is inflated on its own and added full-width into the placeholder zone of
		// the main layout.
		mLayoutPlayCtrlBar = (LinearLayout) getLayoutInflater().inflate(
				R.layout.v2_e_music_play_control_bar, null);
		LinearLayout playControlBarWrapView = (LinearLayout) findViewById(R.id.paying_control_zone);
		ViewGroup.LayoutParams playControlBarLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		playControlBarWrapView.addView(mLayoutPlayCtrlBar, playControlBarLp);

		// 推送按钮
		mBtnPush = (ImageButton) findViewById(R.id.push_dev);
		mBtnPush.setOnClickListener(this);

		mBtnPlay = (Button) findViewById(R.id.playing_btn_play);
		mBtnPlay.setOnClickListener(this);

		mBtnOrder = (Button) findViewById(R.id.playing_btn_order);
		mBtnOrder.setOnClickListener(this);
		mBtnOrder.setBackgroundResource(WindowPlayOrderModeSelector
				.getDrawbleIdByMode(mOrderMode));

		mDurationSeekBar = (SeekBar) findViewById(R.id.playing_seekerbar);
		mDurationSeekBar.setMax(SEEKBAR_MAX_LEN);
		mDurationSeekBar.setSecondaryProgress(0);
		// A seek is issued only when the finger is lifted, so dragging does not send one seek per
		// progress step.
		mDurationSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						setSeekPos(seekBar.getProgress());
					}

				});
		mPlayingDurationTxtView = (TextView) findViewById(R.id.playing_btn_duration);

		mTextPlayDevice = (TextView) findViewById(R.id.text_play_device);
		// For phone playback the device label keeps the text from the layout.
		if (!mIsPlayingInPhone) {
			mTextPlayDevice.setText(mApp.getDlnaClient().getMrNameByUuid(
					mSelectedUuid));
		}

		mTitleTxtView = (TextView) findViewById(R.id.title_headline);
		int returnBtnWidth = AndroidTools.getImgResourceWidth(this,
				R.drawable.btn_return, true);
		// 图片标题栏框中不显加载的标题长度需要左右避开类别选择按钮栏
		mTitleTxtView.setPadding(returnBtnWidth, 0, returnBtnWidth, 0);
		// Shows the last path segment, for example "/sdcard/Music" gives "Music".
		mTitleTxtView.setText(mFolderPath.substring(mFolderPath.lastIndexOf("/") + 1));

		mListView = (ListView) findViewById(R.id.local_content_music_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Tapping a row plays that position on the current device.
				launchFolderGallery(position);
			}
		});

		// Any change under the audio content URI rechecks scanning; rebake restarts the worker
		// only if the scanning state flipped.
		mDbObserver = new ContentObserver(mHandler) {
			public void onChange(boolean selfChange) {
				rebake(false, ImageManager
						.isMediaScannerScanning(getContentResolver()));
			}
		};

		mPlaybackServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName classname,
					IBinder obj) {
				mService = IMediaPlaybackService.Stub.asInterface(obj);
				// setPhonePlayServiceOrderMode dereferences mService, so it can first run here; a
				// mode picked before the connection is applied now.
				setPhonePlayServiceOrderMode(mOrderMode); // 设置手机本地播放回放模式
				// 启动播放
				if (mIsPlayingInPhone) {
					launchFolderGallery(mSelectedPos);
				}

				// Posted so the play state is read after this callback returns, on the main
				// thread.
				mHandler.post(new Runnable() {
					public void run() {
						updatePlayingInfor();
					}
				});

			}

			public void onServiceDisconnected(ComponentName classname) {
				mService = null;
			}
		};

		mPlaybackServStatusListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// META_CHANGED means the service moved to another track: the highlight and scroll
				// follow its queue position, and the progress refresh is scheduled again.
				if (action
						.equals(MediaPlaybackService.META_CHANGED/* 媒体文件数据改变 */)) {
					try {
						if (mService != null && mIsPlayingInPhone) {
							mSelectedPos = mService.getQueuePosition();
							// 设置高亮
							Log.i(TAG,
									"MediaPlaybackService META_CHANGED, mSelectedPos = "
											+ mSelectedPos);
							mAdapter.setFocusItem(mSelectedPos);
							mListView.smoothScrollToPosition(mSelectedPos);
							queueNextRefresh(DURATION_HANDLER_ID_REFRESH);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				} else if (action
						.equals(MediaPlaybackService.PLAYSTATE_CHANGED/* 媒体文件开始播放暂停 */)) {
					// PLAYSTATE_CHANGED only updates the play icon from the service's current
					// state.
					if (mService != null && mIsPlayingInPhone) {
						Log.i(TAG, "MediaPlaybackService.PLAYSTATE_CHANGED");
						try {
							updatePlayingInforView(mService.isPlaying());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

			}

		};

		// Each REFRESH message reads position and duration from the service and schedules itself
		// again after 500 ms. The loop ends once queueNextRefresh declines, that is, when the view
		// is paused or playback is not on the phone.
		mUpdateDurationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DURATION_HANDLER_ID_REFRESH:
					refreshDurationNow();
					queueNextRefresh(500);
					break;

				default:
					break;
				}

			}
		};

		mPlayintBtnBar = (LinearLayout) findViewById(R.id.playing_btn_bar);
		// Volume popup anchored to the button bar; each new value goes to the phone's music volume
		// or to the renderer.
		mVolumeAdjustWindows = new WindowVolumeAdjust(mPlayintBtnBar, this);
		mVolumeAdjustWindows
				.setListener(new WindowVolumeAdjust.WindowVolumeAdjustListener() {

					@Override
					public void onDismiss() {
					}

					@Override
					public void onVolumeValueChange(int newVolumeValue) {
						doVolumeWindowsChangeValue(newVolumeValue);
					}

				});

		ImageManager.ensureOSXCompatibleFolder();

		// startOnce starts the database scan and startMusicService binds the service. Either may
		// finish first: the scan ends in playAll, and the connection calls launchFolderGallery.
		startOnce(); // activity start once
		startMusicService(); // start music server 当播放完一个音头自动播放另一个音频文件时
								// 需要MediaPlaybackService支持
	}

	// 延迟message
	private void queueNextRefresh(long delay) {
		// Removing pending messages before sending keeps at most one refresh queued, so repeated
		// calls reschedule rather than stack loops.
		if (!mIsViewPaused && mIsPlayingInPhone) { // 仅在非后台状态更新
			Message msg = mUpdateDurationHandler
					.obtainMessage(DURATION_HANDLER_ID_REFRESH);
			mUpdateDurationHandler.removeMessages(DURATION_HANDLER_ID_REFRESH);
			mUpdateDurationHandler.sendMessageDelayed(msg, delay);
		}
	}

	// 解析播放持续的时间
	private String switchDurationToString(long duration) {
		String durationText = null;
		// Non-positive durations give "0/0"; otherwise 125000 ms gives 125 s, then "2:5", with
		// seconds not zero-padded.
		if (duration <= 0) {
			durationText = "0/0";
		} else {
			int totalSecond = (int) duration / 1000;
			int minu = totalSecond / 60;
			int second = totalSecond - minu * 60;
			durationText = Integer.toString(minu) + ":"
					+ Integer.toString(second);
		}
		return durationText;
	}

	/**
	 * 格式化时间格式
	 */
	private String generateTime(long time) {
		// For example 125000 ms gives 125 s, then "02:05"; minutes are not capped, so 3725000
		// gives "62:05".
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60;

		return String.format("%02d:%02d", minutes, seconds);
	}

	// control the play icon
	private void updatePlayingInforView(boolean isPlaying) {
		if (isPlaying) {
			mBtnPlay.setBackgroundResource(R.drawable.v2_local_play_control_pause_n);
		} else {
			mBtnPlay.setBackgroundResource(R.drawable.v2_local_play_control_start_n);
		}

		// Kept in step with the icon so the DLNA play-button toggle knows which command to send.
		mIsPlaying = isPlaying;
	}

	// 更新播放事件
	private void updateTotalTimeView(long duration, long curPos) {
		StringBuffer sb = new StringBuffer();
		sb.append(generateTime(curPos));
		sb.append(" / ");
		sb.append(generateTime(duration));
		mPlayingDurationTxtView.setText(sb.toString());
		// The guard avoids dividing by zero; the product is computed in long, e.g. 30000 of 120000
		// gives 1000 * 30000 / 120000 = 250.
		if (duration > 0) {
			mDurationSeekBar.setProgress((int) (SEEKBAR_MAX_LEN * curPos / duration));
		}
	}

	// 更新播放信息
	private void updatePlayingInfor() {
		try {
			// Needs a connected mService; called from the connection callback.
			if (mService.isPlaying()) {
				updatePlayingInforView(true);
			} else {
				// When nothing plays, only the highlight is cleared and the icon is left as it is.
				mAdapter.setFocusItem(-1);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "updatePlayingInfor " + e.toString());
		}
	}

	/**
	 * 设置SeekBar调整的播放的位置
	 * 
	 * @param newPos
	 *            新的播放的位置
	 */
	private void setSeekPos(int newPos) {
		// DLNA target is proportional, e.g. progress 250 with duration 200000 gives 50000; while
		// the duration is still 0 the target is 0.
		if (!mIsPlayingInPhone) {
			// set DLNA
			mDlnaProxy.seek((int) (newPos * mDLNADuration / SEEKBAR_MAX_LEN));
		} else {
			// SD卡文件
			try {
				// On the phone the seek happens only while playing; moving the bar while paused
				// does not change the position.
				if (mService != null && mService.isPlaying()) {
					long playPos = (newPos * mService.duration() / SEEKBAR_MAX_LEN);
					mService.seek(playPos);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateScanningDialog(boolean scanning) {
		// Whether a dialog exists stands for the previous scanning state.
		boolean prevScanning = mMediaScanningDialog != null;
		// Acts when the state flipped or the list already has items: an open dialog is cancelled,
		// and a new one appears only while scanning with an empty list. mAdapter must be non-null
		// here.
		if (prevScanning != scanning || mAdapter.mItems.size() != 0) {
			if (prevScanning) {
				mMediaScanningDialog.cancel();
				mMediaScanningDialog = null;
			} else if (scanning && mAdapter.mItems.size() == 0) {
				mMediaScanningDialog = ProgressDialog.show(this, null, this
						.getResources().getString(R.string.wait), true, true);
			}
		}

	}

	// 显示“没有多媒体文件”视图
	private void showNoImagesView() {
		// The empty-state layout is inflated into the root once and then only shown or hidden.
		if (mNoImagesView == null) {
			ViewGroup root = (ViewGroup) findViewById(R.id.local_content_root);
			getLayoutInflater().inflate(R.layout.gallerypicker_no_images, root);
			mNoImagesView = findViewById(R.id.no_images);
		}
		mNoImagesView.setVisibility(View.VISIBLE);
	}

	// 隐藏“没有多媒体文件”视图
	private void hideNoImagesView() {
		if (mNoImagesView != null) {
			mNoImagesView.setVisibility(View.GONE);
		}

	}

	private void rebake(boolean unmounted, boolean scanning) {
		// Does nothing unless a flag changed; the content observer always passes unmounted as
		// false, so only scanning changes come from there.
		if (unmounted != mUnmounted || scanning != mScanning) {
			// The old worker is joined before the flags change and a new worker starts.
			abortWorker();
			mUnmounted = unmounted;
			mScanning = scanning;
			updateScanningDialog(mScanning);

			if (mUnmounted) {
				showNoImagesView();
			} else {
				hideNoImagesView();
				startWorker();
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// stopOnce must run while mAdapter still exists, because abortWorker clears it before
		// stopOnce sets it to null.
		stopOnce();
		stopMusicService();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Activity开始播放多媒体文件时候初始化时调用， 开始准备播放多媒体文件开始是调用
	private void startOnce() {
		mIsViewPaused = false;
		// Drops results left from a previous run before the new adapter and worker start.
		cleanMusicFils();
		mAdapter = new MediaCatalogAdapter(getLayoutInflater());
		mListView.setAdapter(mAdapter);
		// true also delivers changes for URIs below the audio content URI.
		getContentResolver().registerContentObserver(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mDbObserver);
		// Reset so that later rebake calls compare against a state of mounted and not scanning.
		mUnmounted = false;
		mScanning = false;
		startWorker();
	}

	// Activity结束播放多媒体文件时候析构时调用, 停止播放多媒体文件结束是调用
	private void stopOnce() {
		mDlnaProxy.UnRegisterUser(mDLNAUser);
		// Cancels a pending getPlayBackInfo request so it cannot reach the proxy after
		// unregistering.
		mReGetPlayStateHandler.removeCallbacksAndMessages(null);

		// Must precede mAdapter = null, since abortWorker clears and refreshes the adapter.
		abortWorker();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		cleanMusicFils();
		getContentResolver().unregisterContentObserver(mDbObserver);
		mAdapter = null;
		mListView.setAdapter(null);
		unloadDrawable();

		// Makes queueNextRefresh refuse, which ends the progress loop.
		mIsViewPaused = true;
	}

	// 绑定音频回放服务
	private void startMusicService() {
		// Bind to Service
		mToken = MusicUtils.bindToService(this, mPlaybackServiceConn);

		IntentFilter f = new IntentFilter();
		f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
		f.addAction(MediaPlaybackService.META_CHANGED);
		// Registered here and unregistered in stopMusicService, keeping the pair balanced.
		registerReceiver(mPlaybackServStatusListener,
				new IntentFilter(f));
	}

	// 断开音频回放服务
	private void stopMusicService() {
		try {
			if (mService != null) {
				// Playback is stopped before unbinding, so it ends together with this screen.
				mService.stop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		mService = null;
		MusicUtils.unbindFromService(mToken);
		unregisterReceiver(mPlaybackServStatusListener);
	}

	// 开始一个新的线程
	private void startWorker() {
		// Reset before the thread starts so the new worker does not stop at its first check.
		mAbort = false;
		mWorkerThread = new Thread("GalleryPicker Worker") {
			public void run() {
				workerRun();
			}
		};
		mWorkerThread.start();
	}

	private void abortWorker() {
		// Does nothing when no worker exists.
		if (mWorkerThread != null) {
			mAbort = true;
			try {
				// Blocks the main thread until the worker returns; mAbort is only checked between
				// steps, so a running query loop finishes first.
				mWorkerThread.join();
			} catch (InterruptedException ex) {
				Log.e(TAG, "join interrupted");
			}
			mWorkerThread = null;
			mHandler.removeMessages(0);
			// Clears the list shown for the aborted run; requires mAdapter to be non-null.
			mAdapter.clear();
			mAdapter.updateDisplay();
		}
	}

	private void workerRun() {
		ArrayList<FolderItem> imageList = new ArrayList<FolderItem>();

		// Steps run in order (scanning check, audio query, storage check), and an abort between
		// steps skips the rest.
		checkScanning();

		if (!mAbort) {

			checkAudioFiles();

			if (!mAbort) {
				checkLowStorage();
			}
		}

	}

	private void checkAudioFiles() {
		// 查询数据库中的文件
		Cursor cursor = MusicUtils.getTrackFolderCursor(this, mFolderPath);
		if (cursor != null) {
			final Cursor oldCursor = mCursor;
			mCursor = cursor;
			if (oldCursor != null) {
				// The replaced cursor is closed later on the main thread, not here on the worker.
				mHandler.post(new Runnable() {
					public void run() {
						oldCursor.close();
					}
				});
			}
			// The folder map is rebuilt from scratch on every query.
			cleanMusicFils(); // 数据库中的文件变动需要重新检查
			while (cursor.moveToNext()) {
				// Column 0 is read as the track id and column 2 as its file path.
				long id = cursor.getLong(0);
				String filePath = cursor.getString(2);
				//取得路径的基础路径
				String baseDir = AndroidTools.getFilePathBaseDir(filePath);
				// The name keeps its leading slash: "/sdcard/Music/a.mp3" gives "/a.mp3", which
				// pushToDev later appends to the folder path.
				FolderItem item = new FolderItem(FolderItem.TYPE_MUSIC, 1, filePath.substring(filePath.lastIndexOf("/")),
						id);
				// Only files directly inside mFolderPath are kept, so mFolders ends with zero or
				// one entry, stored under key 0.
				if (baseDir != null && baseDir.equals(mFolderPath)) {
					if (!mFolders.contains(baseDir)) { // 没有该音频所在文件夹则创建
						mFolders.add(baseDir);
						List<FolderItem> files = new ArrayList<FolderItem>();
						files.add(item);
						mMusicFolder2Files.put(mFolders.size() - 1, files);
					} else {
						// 获取到文件名列表
						List<FolderItem> files = mMusicFolder2Files.get(mFolders
								.indexOf(baseDir));
						files.add(item);
					}
				}
			}

			// Posted because the adapter and views may only be touched on the main thread.
			mHandler.post(new Runnable() {
				public void run() {
					checkAudioFilesFinished();
				}
			});
		}

	}

	private void checkAudioFilesFinished() {
		// With no matching file nothing is listed and nothing starts playing.
		if (mFolders == null || mFolders.isEmpty()) {
			Log.w(TAG, "checkAudioFilesFinished mFolders's size == 0 !!");
			return;
		}

		// The list is filled only when exactly one folder matched, which the filter above makes
		// the only non-empty case.
		if (mFolders.size() != 1) {
			Log.w(TAG, "checkAudioFilesFinished mFolders's size == 1 !!");
		} else {
			List<FolderItem> files = mMusicFolder2Files.get(0);
			// 将该文件夹下的音频文件加入显示链表中
			if (files != null && files.size() > 0) {
				for (int m = 0; m < files.size(); m++) {
					mAdapter.addItem(files.get(m));
				}
			}

			mAdapter.notifyDataSetChanged();

			// Runs after the adapter holds the items, so the bounds check in pushToDev sees them.
			startFirstPlay();
		}
	}

	private void startFirstPlay() {
		// 加载第一个音频文件
		mDurationSeekBar.setProgress(0);
		updatePlayingInforView(false);

		Log.i(TAG, "startFirstPlay");

		if (!mIsPlayingInPhone) {
			// set DLNA
			pushToDev(mSelectedPos);
		} else {
			// SD卡文件
			doFistPlayInitForPhone();
		}
	}

	private void doFistPlayInitForPhone() {
		// playAll builds the service queue from the whole mCursor starting at mSelectedPos;
		// skipped once initialized or while no cursor exists.
		if (!mIsInitPhonePlaying) {
			if (mCursor != null) {
				// 设置新的播放列表
				MusicUtils.playAll(this, mCursor, mSelectedPos);
				mIsInitPhonePlaying = true;
			}
		}
	}

	private void pushToDev(int pos) {
		// Out-of-range positions, including any position in an empty list, are logged and ignored.
		if (pos < 0 || pos >= mAdapter.getCount()) {
			Log.w(TAG, "pushToDev pos =" + pos);
			return;
		}

		FolderItem item = (FolderItem) mAdapter.getItem(pos);
		if (item == null) {
			Log.e(TAG, "startFirstPlay for null FolderItem !!");
			return;
		}
		// For example "/sdcard/Music" + "/a.mp3"; the task also gets "a.mp3" by dropping the
		// leading slash.
		String name = mFolderPath + item.mName;// 加载该音频文件
		Log.i(TAG, "mFolderPath: " + mFolderPath + "  name: " + name);

		if (!StringUtils.IsEmpty(name)) {
			PushLocalContentTask pushTask = new PushLocalContentTask(this,
					"audio");
			pushTask.setTargetUuid(mSelectedUuid);
			pushTask.setPlayLocalPath(mFolderPath);
			pushTask.setPlayLocalPos(pos);
			pushTask.execute(name, item.mName.substring(1));
			
			// Cleared so progress and seeks wait for fresh reports about the new track.
			mDLNADuration = 0;
			mDLNAPosition = 0;
			// 重新触发查询设备的状态
			mReGetPlayStateHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mReGetPlayStateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.i(TAG, "handleMessage mReGetPlayStateHandler");
			mDlnaProxy.getPlayBackInfo();
		};
	};

	// 音频文件夹的浏览
	private void launchFolderGallery(int pos) {
		if (!mIsPlayingInPhone) {
			// set DLNA
			mSelectedPos = pos;
			Log.i(TAG, "launchFolderGallery, pos =" + pos);
			pushToDev(mSelectedPos);
			mAdapter.setFocusItem(mSelectedPos);

		} else {
			// SD卡文件
			try {
				// Another track stops the current one, moves the queue and plays; the same track
				// only resumes if paused. mService must already be connected.
				int posInQ = mService.getQueuePosition();
				if (pos != posInQ) {
					if (mService.isPlaying()) {
						mService.stop();
					}
					mService.setQueuePosition(pos);
					mService.play();
				} else {
					if(!mService.isPlaying()) {
						mService.play();
					}
					
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

	}

	private void refreshDurationNow() {

		try {
			// refresh this music file's durations
			if (mService != null) {
				// Does nothing until the service is connected.
				long pos = mService.position();
				long duration = mService.duration();
				updateTotalTimeView(duration, pos);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, ex.toString());
		}
	}

	private void cleanMusicFils() {
		// Keys run from 0 to the folder count minus 1, so this loop reaches every list and empties
		// it before the map and folder list are cleared.
		int cleanSize = mFolders.size();
		for (int i = 0; i < cleanSize; i++) {
			List<FolderItem> fileNames = mMusicFolder2Files.get(i);
			if (fileNames != null) {
				fileNames.clear();
			}
		}

		mMusicFolder2Files.clear();

		mFolders.clear();
	}

	private void checkScanning() {
		ContentResolver cr = getContentResolver();
		// Queried on the worker thread; the dialog update is posted to the main thread.
		final boolean scanning = ImageManager.isMediaScannerScanning(cr);
		mHandler.post(new Runnable() {
			public void run() {
				checkScanningFinished(scanning);
			}
		});

	}

	private void checkScanningFinished(boolean scanning) {

		updateScanningDialog(scanning);

	}

	private void checkThumbBitmap(ArrayList<FolderItem> allItems) {
	}

	private void updateThumbBitmap(FolderItem item, Bitmap bitmap) {
		// to be implement...
	}

	private void checkLowStorage() {
		// Without external storage there is nothing to measure.
		if (!ImageManager.hasStorage()) {
			return;
		}
		String sdcardDir = Environment.getExternalStorageDirectory().toString();

		StatFs stat = new StatFs(sdcardDir);
		// The long cast before multiplying avoids int overflow; e.g. 400 blocks * 4096 bytes =
		// 1638400 < 2097152, which shows the warning.
		if (stat.getAvailableBlocks() * (long) stat.getBlockSize() < LOW_STORAGE_THRESHOLD) {

			mHandler.post(new Runnable() {
				public void run() {
					checkLowStorageFinished();
				}
			});
		}
	}

	private void checkLowStorageFinished() {
		// Runs on the main thread through the post in checkLowStorage.
		Toast.makeText(this, R.string.not_enough_space, Toast.LENGTH_LONG).show();

	}

	Drawable mFrameGalleryMask;
	Drawable mCellOutline;
	Drawable mVideoOverlay;

	private void loadDrawableIfNeeded() {
		// A null mask marks all three drawables as unloaded, since they are always set and cleared
		// together.
		if (mFrameGalleryMask == null) {
			Resources r = getResources();
			mFrameGalleryMask = r
					.getDrawable(R.drawable.frame_gallery_preview_album_mask);
			mCellOutline = r.getDrawable(android.R.drawable.gallery_thumb);
			mVideoOverlay = r
					.getDrawable(R.drawable.ic_gallery_video_overlay);
		}
	}

	private void unloadDrawable() {
		mFrameGalleryMask = null;
		mCellOutline = null;
		mVideoOverlay = null;
	}

	/**
	 * Two-column grid: pos 3 gives row 1, col 1, so x = (imageWidth + widthPadding) - offsetX and
	 * y = (imageHeight + heightPadding) - offsetY.
	 */
	private static void placeImage(Bitmap image, Canvas canvas, Paint paint,
			int imageWidth, int widthPadding, int imageHeight,
			int heightPadding, int offsetX, int offsetY, int pos) {
		int row = pos / 2;
		int col = pos - (row * 2);

		int x = (imageWidth + widthPadding) * col - offsetX;
		int y = (imageHeight + heightPadding) * row - offsetY;
		canvas.drawBitmap(image, x, y, paint);
	}

	private Bitmap makeMiniThumbBitmap(int width, int height,
			IImageList iImageList) {

		final int NUM_THUMBS = 4;
		final int numFilesInGroup = iImageList.getCount();
		// Cell size leaves a 4 px gap, e.g. width 142 gives (142 - 4) / 2 = 69 px per cell.
		int sumThumbWidth = width - 4;
		int sumThumbHeight = height - 4;

		sumThumbWidth /= 2;
		sumThumbHeight /= 2;

		final int thumbWidth = sumThumbWidth;
		final int thumbHeight = sumThumbHeight;
		final int xOffset = 0;
		final int yOffset = 0;

		Paint paint = new Paint();
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix m = new Matrix();

		paint.setColor(0x00000000);
		// Starts from a fully transparent bitmap.
		canvas.drawPaint(paint);

		loadDrawableIfNeeded();

		Drawable mask;
		paint.setColor(0xffffffff);
		mask = mFrameGalleryMask;
		// The mask frame is drawn first, giving the shape that later SRC_IN drawing keeps.
		mask.setBounds(0, 0, width, height);
		mask.draw(canvas);

		Paint pdpaint = new Paint();

		// SRC_IN draws only where the destination already has alpha, so later drawing with pdpaint
		// stays inside the mask.
		pdpaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
		
		pdpaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, width, height, pdpaint);

		// Always four cells: slots past the list size or without a thumbnail still get an empty
		// cell with an outline.
		for (int j = 0; j < NUM_THUMBS; ++j) {
			// An abort returns null instead of a partly drawn picture.
			if (mAbort) {
				result = null;
				break;
			}
			IImage image = null;
			Bitmap b = null;
			if (j < numFilesInGroup) {
				image = iImageList.getImageAt(j);
			}
			if (image != null) {
				b = image.miniThumbBitmap();
			}
			if (b != null) {
				if (ImageManager.isVideo(image)) { // draw an overlay ontop of
													// the bitmap.
					// b could be a temporary local bitmap, make sure we don't
					// modify
					// it directly.
					Bitmap newSource = b.copy(b.getConfig(), true);
					Canvas c = new Canvas(newSource);
					int newX = mVideoOverlay.getIntrinsicWidth();
					int newY = mVideoOverlay.getIntrinsicHeight();
					int left = (newSource.getWidth() - newX) / 2;
					int top = (newSource.getHeight() - newY) / 2;
					Rect newBounds = new Rect(left, top, left + newX, top + newY);
					mVideoOverlay.setBounds(newBounds);
					mVideoOverlay.draw(c);
					b.recycle();
					b = newSource;
				}

				// Scales the thumbnail to the cell size.
				b = Util.transform(m, b, thumbWidth, thumbHeight, true, true);
			}

			Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight,
					Bitmap.Config.ARGB_8888);
			Canvas thumbCanvas = new Canvas(bitmap);
			if (b != null) {
				thumbCanvas.drawBitmap(b, new Matrix(), new Paint());
			}
			Drawable outline = mCellOutline;
			outline.setBounds(0, 0, thumbWidth, thumbHeight);
			outline.draw(thumbCanvas);
			// paint the bitmap below the outline. the outline has alpha and
			// expects the
			// paint to have already been drawn.
			placeImage(bitmap, canvas, pdpaint, thumbWidth, 4, thumbHeight, 4,
					xOffset, yOffset, j);
			// Each cell bitmap is recycled once it has been copied onto the result.
			bitmap.recycle();

			if (b != null) {
				b.recycle();
			}
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	private IImageList createImageList(int mediaInclude, String bucketId,
			ContentResolver cr) {

		IImageList rt = ImageManager.makeImageList(cr,
				ImageManager.DataLocation.ALL,
				mediaInclude, 2, bucketId);
		// Recorded so clearImageLists can close it.
		mAllLists.add(rt);
		return rt;
	}

	private void clearImageLists() {
		for (IImageList list : mAllLists) {
			list.close();
		}
		mAllLists.clear();
	}

	/**
	 * Holds the type, include flags, bucket id and label resource of one image list.
	 */
	private static final class ImageListData {
		int mType;
		int mInclude;
		String mBucketId;
		int mStringId;

		ImageListData(int type, int include, String bucketId, int stringId) {
			mType = type;
			mInclude = include;
			mBucketId = bucketId;
			mStringId = stringId;
		}
	}

	/**
	 * mName is the path suffix starting with "/" used to rebuild the full path; mFolderName is the
	 * text after the last slash and serves as the row title.
	 */
	class FolderItem {
		public static final int TYPE_NONE = -1;
		public static final int TYPE_MUSIC = 0;
		public static final int TYPE_VIDEO = 1;
		public static final int TYPE_IMAGE = 2;

		private long mId;
		private final String mName;
		private String mFolderName;
		public final int mCount;

		public final int mType;

		public FolderItem(int type, int count, String name, long id) {
			mId = id;
			mName = name;
			int lastPos = mName.lastIndexOf("/");
			mFolderName = mName.substring(lastPos + 1);
			mType = type;
			mCount = count;
		}

		public String getFolerName() {
			return mFolderName;
		}

		public int getCount() {
			return mCount;
		}

		public long getId() {
			return mId;
		}

		public void launch(Activity activity, String folderPath) {
			Bundle myExtras = new Bundle();
			myExtras.putString("folderPath", folderPath);
		}

	}

	class MediaCatalogAdapter extends BaseAdapter {
		ArrayList<FolderItem> mItems = new ArrayList<FolderItem>();
		LayoutInflater mInflater;
		/**
		 * -1 means no row is highlighted.
		 */
		private int mFocusItem = -1; // 播放时高亮标志，初始未播放，为-1

		MediaCatalogAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		public void addItem(FolderItem item) {
			mItems.add(item);
		}

		public void updateDisplay() {
			notifyDataSetChanged();
		}

		/**
		 * Redraws only when the focus actually moves.
		 */
		public void setFocusItem(int pos) {
			if (pos != mFocusItem) {
				mFocusItem = pos;
				notifyDataSetChanged();
			}
		}

		public void clear() {
			mItems.clear();
		}

		public int getCount() {
			return mItems.size();
		}

		/**
		 * Returns null outside the range instead of throwing; pushToDev checks for it.
		 */
		public Object getItem(int position) {
			return (position >= 0 && position < mItems.size()) ? mItems
					.get(position) : null;
		}

		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		public String baseTitleForPosition(int position) {
			return mItems.get(position).getFolerName();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only title, color and icon are reset below.
			if (convertView == null) {
				convertView = (LinearLayout) mInflater.inflate(
						R.layout.e_local_content_music_list_play_item, null);
			}
			LinearLayout listItem = (LinearLayout) convertView;
			ImageView showImage = (ImageView) listItem
					.findViewById(R.id.content_item_playing_icon);
			FolderItem item = mItems.get(position);

			TextView titleTextView = (TextView) listItem
					.findViewById(R.id.local_content_file_name);
			String title = item.getFolerName();
			titleTextView.setText(title);
			
			// Only the focused row shows the playing icon and the highlight color; all others are
			// reset, since rows are recycled.
			if(mFocusItem == position && mFocusItem != -1){
				showImage.setVisibility(View.VISIBLE);
				titleTextView.setTextColor(ActivityMediaMusicPlaying.this.getResources().getColor(R.color.v2_color_blue_highlight));
			} else {
				showImage.setVisibility(View.INVISIBLE);
				titleTextView.setTextColor(ActivityMediaMusicPlaying.this.getResources().getColor(R.color.v2_search_txt));
			}
			
			// set list item total height
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					AndroidTools.dip2px(ActivityMediaMusicPlaying.this, 45));
			listItem.setLayoutParams(lp);

			return listItem;
		}
	}

	private WindowDMRDeviceListLikeDialog getDeviceList(View parents,
			WindowDMRDeviceListLikeDialog.WindowDMRListListener listener) {
		// The window is created once and kept; the phone entry is shown and preselected when
		// playing locally.
		if (mDeviceListWindow == null) {
			mDeviceListWindow = new WindowDMRDeviceListLikeDialog(parents, this);
			mDeviceListWindow.setPhoneDevFlag(true);

			if (mIsPlayingInPhone) {
				mDeviceListWindow.setPhoneDevAsSelected();
			}

			if (listener != null) {
				mDeviceListWindow.setListener(listener);
			} else {
				// Without a listener, clicks go to onDeviceListClick; later calls replace the
				// listener only when one is passed.
				mDeviceListWindow
						.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener() {
							@Override
							public void onDismiss() {

							}

							@Override
							public void onItemClick(String itemUuid) {
								onDeviceListClick(itemUuid);
							}

							@Override
							public void onRefresh() {

							}
						});
			}
		} else {
			if (listener != null) {
				mDeviceListWindow.setListener(listener);
			}
		}

		return mDeviceListWindow;
	}

	private void onDeviceListClick(String itemUuid) {
		// Empty UUIDs are ignored.
		if (!StringUtils.IsEmpty(itemUuid)) {
			mSelectedUuid = itemUuid;

			if (itemUuid.equals(WindowDMRDeviceList2.ITEM_PHONE_UUID)) {
				mIsPlayingInPhone = true;
				// 直接点击本机不需要启动界面重新播放了，直接点击本机会直接选择中间播放的没有播放的那条
				doFistPlayInitForPhone();
				mTextPlayDevice.setText("本机");

				mIsDLNAPlaying = false; // 播放设置为false
				mIsGetCurrentVolume = false;
				// Tells the renderer to stop, since playback moves to the phone.
				mDlnaProxy.setState(Constants.MediaPlayAsyncSet.STOP);
			} else {
				mIsPlayingInPhone = false;
				// Cleared so that a later switch back to the phone builds the queue again.
				mIsInitPhonePlaying = false;

				mApp.getDlnaClient().setCurMr(itemUuid);
				if (itemUuid != null) {
					// Saves the chosen renderer UUID in Config.
					Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, itemUuid);
				}
				mTextPlayDevice.setText(mApp.getDlnaClient().getMrNameByUuid(
						itemUuid));

				try {
					if (mService != null) {
						// Local playback stops when moving to a renderer.
						mService.stop(); // 切换设备则停止本地播放
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			// The current position is replayed on the newly chosen device.
			launchFolderGallery(mSelectedPos);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_return:
			this.finish();
			break;

		case R.id.push_dev:
			getDeviceList(mBtnPush, null).show();
			break;

		case R.id.playing_btn_play:
			// DLNA toggles based on the last reported state; the phone path asks the service.
			if (!mIsPlayingInPhone) {
				// DLNA
				if (mIsPlaying) {
					mDlnaProxy.setState(Constants.MediaPlayAsyncSet.PAUSE); // 暂停
				} else {
					mDlnaProxy.setState(Constants.MediaPlayAsyncSet.START); // 播放
				}

			} else {
				// SD卡文件
				try {
					if (mService != null) {
						if (mService.isPlaying()) {
							mService.pause();
						} else {
							mService.play();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			break;

		// 切换播放次序
		case R.id.playing_btn_order:
			openSwitchOrderView();
			break;

		default:
			break;
		}
	}

	private int getPlayPositionByOrderMode() { // 默认返回0
		return 0;
	}

	// 音量控制按钮点击事件
	private void clickVolumnBtn(Button btn) {
		if (btn != null) {
			// Selecting shows the volume popup, filled with the system music volume when playing
			// locally; deselecting only restores the icon.
			boolean isSelected = btn.isSelected();
			if (!isSelected) {
				btn.setBackgroundResource(R.drawable.playing_btn_spkke_h); // 初始化背景图片
				btn.setSelected(true);
				if (mIsPlayingInPhone) {
					int curSysMusicVolume = AndroidTools
							.getSysMusicVolume(ActivityMediaMusicPlaying.this);
					mVolumeAdjustWindows.setVolumeValue(curSysMusicVolume);
				}

				mVolumeAdjustWindows.show(); // 显示音量调节窗口
			} else {
				btn.setBackgroundResource(R.drawable.playing_btn_speek);
				btn.setSelected(false);

			}
		}
	}

	/**
	 * 音量值改变的处理函数
	 * 
	 * @param newValue
	 */
	private void doVolumeWindowsChangeValue(int newValue) {
		// Phone playback changes the system music volume; otherwise the value is sent to the
		// renderer.
		if (mIsPlayingInPhone) {
			AndroidTools.setSysMusicVolume(ActivityMediaMusicPlaying.this,
					newValue);
		} else {
			mApp.getDlnaClient().setVolume(newValue);
		}
	}

	private int getNextPosForOrderMode() {
		// With size 5 and current position 4: sequence gives -1, loop-list gives 0, and single
		// loop gives 4.
		int size = mAdapter.getCount();
		int pos = -1;
		Log.i(TAG, "getNextPosForOrderMode mOrderMode = " + mOrderMode
				+ " mSelectedPos = " + mSelectedPos);
		switch (mOrderMode) {
		case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE: {
			pos = getNextPos(false);
		}
			break;

		case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST: {
			pos = getNextPos(true);
		}
			break;

		case WindowPlayOrderModeSelector.ORDER_MODE_LOOP: {
			pos = mSelectedPos;
		}
			break;

		case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM: {
			Random rand = new Random();
			// nextInt draws from 0 to size - 1 and throws IllegalArgumentException when size is 0;
			// drawing the current position moves to the next one with wrap, e.g. size 5, current
			// 2, draw 2 gives 3.
			int newPos = rand.nextInt(size);
			if (newPos == mSelectedPos) {
				mSelectedPos = getNextPos(true); // 如果新随机产生的位置相同，则选择下一个
			} else {
				mSelectedPos = newPos;
			}

			Log.i(TAG, "getNextPosForOrderMode ORDER_MODE_RANDOM mSelectedPos = "
					+ mSelectedPos);
			pos = mSelectedPos;
			break;
		}

		default:
			break;
		}

		return pos;

	}

	// 得到下一个顺序播放的位置
	private int getNextPos(boolean isPool) {
		int size = mAdapter.getCount();
		// mSelectedPos is advanced as a side effect even when -1 is returned, and is then left
		// equal to size.
		mSelectedPos++;
		if (mSelectedPos >= size) {
			if (!isPool) {
				return -1;
			}

			mSelectedPos = 0;
		}

		return mSelectedPos;

	}

	// 得到上一个顺序播放的位置
	private int getPreviousPos(boolean isPool) {
		int size = mAdapter.getCount();
		// Mirror of getNextPos: at the start it returns -1 or wraps to size - 1.
		mSelectedPos--;
		if (mSelectedPos < 0) {
			if (!isPool) {
				return -1;
			}
			mSelectedPos = size - 1;
		}

		return mSelectedPos;
	}

	private void setPhonePlayServiceOrderMode(int newOrderMode) {
		// Each UI mode maps to a repeat/shuffle pair on the service; mService must be non-null,
		// and an unknown mode leaves the service unchanged.
		switch (newOrderMode) {
		// 顺序播放
		case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE: {
			try {
				mService.setRepeatMode(0);
				mService.setShuffleMode(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
			break;

		// 随机播放
		case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM: {
			try {
				mService.setRepeatMode(2);
				mService.setShuffleMode(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
			break;

		// 单曲循环
		case WindowPlayOrderModeSelector.ORDER_MODE_LOOP: {
			try {
				mService.setRepeatMode(1);
				mService.setShuffleMode(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
			break;

		// 列表循环
		case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST: {
			try {
				mService.setRepeatMode(2);
				mService.setShuffleMode(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
			break;

		default:
			break;
		}
	}

	// 打开播放顺序切换视图
	private void openSwitchOrderView() {
		// A new popup anchored to the control bar is built on each open.
		WindowPlayOrderModeSelector orderModePopup = new WindowPlayOrderModeSelector(
				this.mLayoutPlayCtrlBar, this, mOrderMode);
		orderModePopup
				.setListener(new WindowPlayOrderModeSelector.OrderModeWindowistener() {

					@Override
					public void onDismiss() {
					}

					@Override
					public void onNewSelector(int newOrderMode) {
						mOrderMode = newOrderMode;
						mBtnOrder
								.setBackgroundResource(WindowPlayOrderModeSelector
										.getDrawbleIdByMode(mOrderMode));

						// Applied to the service even during DLNA playback; for DLNA the mode is
						// used through getNextPosForOrderMode.
						setPhonePlayServiceOrderMode(mOrderMode); // 设置本地手机播放的回放模式

						switch (mOrderMode) {
						case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE:
							Log.i(TAG, "select ORDER_MODE_SEQUENCE");
							// 顺序播放
							break;

						case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM:
							Log.i(TAG, "select ORDER_MODE_RANDOM");
							// 随机播放
							break;

						case WindowPlayOrderModeSelector.ORDER_MODE_LOOP:
							Log.i(TAG, "select ORDER_MODE_LOOP");
							// 单曲循环
							break;

						case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST:
							Log.i(TAG, "select ORDER_MODE_LOOP_LIST");
							// 列表循环
							break;

						default:
							break;
						}
					}

				});

		orderModePopup.show();
	}

	/**
	 * 处理DLNAProxy消息
	 * 
	 * @param what
	 * @param arg
	 * @param obj
	 */
	private void processDLNAProxyMsg(int what, int arg, Object obj) {
		// Only PLAY messages are handled; other types are dropped.
		if (what == Constants.DLNA_MSG_TYPE.PLAY) {
			// 播放状态
			processDLNAProxyPlayState(arg, obj);
		}
	}

	/**
	 * 处理DLNAProxy 播放状态取值
	 * 
	 * @param state
	 * @param obj
	 */
	private void processDLNAProxyPlayState(int state, Object obj) {
		// Renderer reports are ignored while playing on the phone.
		if (!mIsPlayingInPhone) {
			switch (state) {
			case Constants.MediaPlayState.MUTE: { // MUTE
				Log.i(TAG, "Constants.MediaPlayState.MUTE");
			}
				break;

			case Constants.MediaPlayState.VOLUME: { // VOLUME
				int vol = (Integer) obj;
				Log.i(TAG, "Constants.MediaPlayState.VOLUME: " + vol);
				mVolumeAdjustWindows.setVolumeValue(vol);
				mVolume = vol;

				// Only the first report seeds the local volume the keys step from.
				if (!mIsGetCurrentVolume) {
					mCurrentVolume = mVolume;
					mIsGetCurrentVolume = true;
				}
			}
				break;

			case Constants.MediaPlayState.POSITION: { // POSITION

				Integer value = (Integer) obj;
				mDLNAPosition = value.longValue();
				// Progress changes only when both values are nonzero and the position does not
				// pass the duration.
				if (mDLNAPosition != 0 && mDLNADuration != 0 && mDLNAPosition <= mDLNADuration){
					updateTotalTimeView(mDLNADuration, mDLNAPosition);
				}
				// Auto-advance is checked on every position report.
				if (isPlayNext(mDLNAPosition, mDLNADuration)) {
					playNext();
				}
			}
				break;
			case Constants.MediaPlayState.DURATION: { // DURATION
				Integer value = (Integer) obj;
				mDLNADuration = value.longValue();
				if (mDLNAPosition != 0 && mDLNADuration != 0 && mDLNAPosition <= mDLNADuration) {
					updateTotalTimeView(mDLNADuration, mDLNAPosition);
				}
				Log.i(TAG,
						"MediaPlayState.DURATION is " + value.toString());
			}
				break;

			case Constants.MediaPlayState.TRANSITIONING: { // TRANSITIONING
				Log.i(TAG, "Constants.MediaPlayState.TRANSITIONING");
			}
				break;

			case Constants.MediaPlayState.PLAYING: { // PLAYING
				Log.i(TAG, "MediaPlayState.PLAYING , mSelectedPos = " + mSelectedPos);
				// A new track playing permits the next auto-advance.
				mIsNextPlayAllowFlag = true; // 允许自动跳转到下一曲
				// 显示播放状态图标
				updatePlayingInforView(true);
				mIsDLNAPlaying = true;
				// 设置相关item焦点状态
				mAdapter.setFocusItem(mSelectedPos);
			}
				break;

			case Constants.MediaPlayState.PAUSED: { // PAUSED
				Log.i(TAG, "MediaPlayState.PAUSED ");
				updatePlayingInforView(false);
			}
				break;

			case Constants.MediaPlayState.STOPED: { // STOPED
				Log.i(TAG, "MediaPlayState.STOPED ");
				updatePlayingInforView(false);
				mIsDLNAPlaying = false;
			}
				break;
			}
		}

	}

	// 播放下一首
	private void playNext() {
		Log.i(TAG, "playNext");
		int pos = getNextPosForOrderMode();
		// -1 at the end of a sequence becomes 0, so playback restarts from the first row.
		if (pos == -1) {
			pos = 0;
		}

		mListView.smoothScrollToPosition(pos);
		pushToDev(pos);
	}

	// 判断是否要播放下一首
	private boolean isPlayNext(long position, long duration) {
		boolean result = false;
		if (!mIsNextPlayAllowFlag) {
			// 警告当前不允许跳转
			Log.i(TAG, "mIsNextPlayAllowFlag == false");
		} else {
			// Fires only on exact matches, e.g. duration 180000 triggers at position 179000 or
			// 178000; the cleared flag stops a second trigger until the next PLAYING report.
			if (position >= 1000 && duration >= 1000) {// position或duration小于1000时不处理
				if (position == duration - 1000
						|| position == duration - 1000 * 2) {
					result = true;
					mIsNextPlayAllowFlag = false; // 保证只进行一次跳转
				}
			}
		}

		return result;
	}

	/**
	 * DLNA Proxy User
	 */
	class DLNAProxyUser implements IDLNADataUser {

		@Override
		public void Notify(Message msg) {
			// Fields are read now and processing is posted, so all UI updates run on the main
			// thread.
			final int what = msg.arg1;
			final int arg = msg.arg2;
			final Object obj = msg.obj;

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					processDLNAProxyMsg(what, arg, obj);
				}
			});

		}

	}

	@Override
	public String GetName() {
		return TAG;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Volume keys are taken over only while a renderer is playing; otherwise every key goes to
		// the default handling.
		if (mIsPlayingInPhone || !mIsDLNAPlaying) {
			// 当前播放器为本机播放或者设备正在切换过程中
			result = super.dispatchKeyEvent(event);
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				// Steps of 10 clamped to 0..100, e.g. 95 gives 100 and 5 gives 0; returning true
				// consumes the key-down, so the phone volume stays unchanged, while key-ups fall
				// through to the default handling.
				mCurrentVolume += 10;
				if (mCurrentVolume >= 100) {
					mCurrentVolume = 100;
				}

				mDlnaProxy.setVolume(mCurrentVolume);
				Log.i(TAG, "mCurrentVolume :" + mCurrentVolume);
			} else if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				mCurrentVolume -= 10;
				if (mCurrentVolume <= 0) {
					mCurrentVolume = 0;
				}

				mDlnaProxy.setVolume(mCurrentVolume);
				Log.i(TAG, "mCurrentVolume :" + mCurrentVolume);
			} else {
				result = super.dispatchKeyEvent(event);
			}
		}

		return result;
	}

}
