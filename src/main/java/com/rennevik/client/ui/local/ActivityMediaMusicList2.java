/*
 * Lists the audio files of one folder, taken from the local media manager's folder-to-paths map
 * and sorted by name, and plays a chosen file either on the phone through MediaPlayerer or by
 * pushing it to a DLNA renderer. onStart registers the DLNA and media-change listeners and
 * rebuilds the list; a row click goes through launchPlaying, which sends the file to whichever
 * target mSelectedUuid names. When a track ends (the phone player's completion callback, or a
 * renderer position report near the end), playNext picks the next index according to the current
 * order mode. The selected index and path, the target uuid and the renderer's duration and
 * position are shared by the UI, the player callbacks and the DLNA callbacks. The seek bar and the
 * time label follow whichever target is active.
 */
package com.rennevik.client.ui.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.LocalMediaMgr;
import com.rennevik.client.app.PushLocalContentTask;
import com.rennevik.client.app.component.IMediaPlayNotify;
import com.rennevik.client.app.component.MediaPlayerer;
import com.rennevik.client.app.component.MediaScannerFgc;
import com.rennevik.client.ui.WindowPlayOrderModeSelector;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.WindowDMRDeviceList2;
import com.rennevik.client.ui_v2.WindowDMRDeviceListLikeDialog;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityMediaMusicList2 extends BaseActivity {

	private static final String LOG_TAG = "ActivityMediaMusicList2";
	/**
	 * Seek bar range: bar positions are thousandths of the track length, so progress 500 is the
	 * middle of any track.
	 */
	private static final int SEEKBAR_MAX_LEN = 1000;

	/**
	 * One list row; the display name is the text after the last slash, so "/sdcard/Music/a.mp3"
	 * shows "a.mp3", and a path without a slash shows whole because lastIndexOf returns -1.
	 */
	private class Item {
		private final String mPath;
		private String mName;

		public Item(String path) {
			mPath = path;
			int lastPos = mPath.lastIndexOf("/");
			mName = mPath.substring(lastPos + 1);
		}

		public String getFullPath() {
			return mPath;
		}

		public String getName() {
			return mName;
		}
	}

	/**
	 * Reads the outer mFolderItems directly, so the list changes whenever rebake or sort refill
	 * it; the row at mSelectedItemPos is highlighted.
	 */
	private class MediaCatalogAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		private int mItemNameFocusColor;
		private int mItemNameNormalColor;

		MediaCatalogAdapter(Context context, LayoutInflater inflater) {
			mContext = context;
			mInflater = inflater;

			mItemNameFocusColor = mContext.getResources().getColor(
					R.color.v2_color_blue_highlight);
			mItemNameNormalColor = mContext.getResources().getColor(
					R.color.v2_search_txt);
		}

		@Override
		public int getCount() {
			return mFolderItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null rather than throwing.
			Object retObj = null;
			if (position >= 0 && position < mFolderItems.size()) {
				retObj = mFolderItems.get(position);
			}
			return retObj;
		}

		/**
		 * Called after the list contents or the selected index change, so the highlight moves.
		 */
		public void updateDisplay() {
			this.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout itemView = null;
			// For an out-of-range position no view is built and null is returned.
			if (position >= 0 && position < mFolderItems.size()) {

				if (convertView == null) {
					itemView = (RelativeLayout) mInflater.inflate(
							R.layout.e_local_content_music_list_item, null);
				} else {
					itemView = (RelativeLayout) convertView;
				}

				Item item = mFolderItems.get(position);
				TextView titleView = (TextView) itemView
						.findViewById(R.id.local_content_file_name);
				ImageView img = (ImageView) itemView
						.findViewById(R.id.content_item_playing_icon);

				String title = item.getName();
				titleView.setText(title);

				// Only the selected row gets the highlight colour and the playing icon; every
				// other row is reset, because recycled views may carry the old state.
				if (position == mSelectedItemPos) {
					titleView.setTextColor(mItemNameFocusColor);
					img.setVisibility(View.VISIBLE);
				} else {
					titleView.setTextColor(mItemNameNormalColor);
					img.setVisibility(View.GONE);
				}

				// Rows are inflated with a null parent, so the height is set here: full width and
				// 45dp converted to pixels.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AndroidTools.dip2px(ActivityMediaMusicList2.this, 45));
				itemView.setLayoutParams(lp);
			}
			return itemView;
		}
	}

	Handler mHandler = new Handler();
	Thread mWorkerThread;

	private String mFolderPath;
	private TextView mTextPlayDevice;

	private Button mBtnPlay;
	private Button mBtnOrder;
	private ImageButton mBtnPush;
	private LinearLayout mLayoutPlayCtrlBar;
	private SeekBar mDurationSeekBar;
	private TextView mPlayingDurationTxtView;

	private ListView mListView;
	private MediaCatalogAdapter mAdapter;
	/**
	 * Copy-on-write list, so the adapter can iterate while rebake and sort clear and refill it.
	 */
	private List<Item> mFolderItems = new CopyOnWriteArrayList<Item>();

	private WindowDMRDeviceListLikeDialog mDeviceListWindow = null;

	private int mOrderMode = WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE;

	/**
	 * -1 means nothing selected; rebake recomputes this from mSelectedItemFullPath because a
	 * rescan or sort can move the file.
	 */
	private int mSelectedItemPos = -1;
	private String mSelectedItemFullPath;
	/**
	 * Playback target; the phone uuid means local playback, and any other value is a renderer
	 * uuid.
	 */
	private String mSelectedUuid = WindowDMRDeviceList2.ITEM_PHONE_UUID;

	/**
	 * Guards against advancing twice: isPushNext clears it when it fires, and a PLAYING report
	 * from the renderer sets it again.
	 */
	private boolean mIsNextPlayAllowFlag = true;
	private boolean mIsDLNAPlaying = false;
	/**
	 * Renderer duration and position in milliseconds, as generateTime and isPushNext treat them;
	 * both are reset to 0 on each push and before each auto-advance.
	 */
	private long mDLNADuration = 0;
	private long mDLNAPosition = 0;

	/**
	 * Phone track length from onPlayMaxProgressNotify, used to scale seeks and the time label.
	 */
	private int mPhoneDuration = 0;

	private int mVolume = 0;

	/**
	 * Volume sent by the volume keys; the first renderer VOLUME report seeds it, and
	 * mIsGetCurrentVolume stops later reports from overwriting it until the phone is chosen again.
	 */
	private int mCurrentVolume = 0;

	private boolean mIsGetCurrentVolume = false;

	private MediaPlayerer mMediaPlayerer;

	/**
	 * Set once the phone player reports progress or length; launchPlaying stops the phone player
	 * before pushing to a renderer only when this is true.
	 */
	private boolean mCanForceStopPhonePlay = false;

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Log.i(LOG_TAG, "onCreate");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_local_music_list);

		// The activity needs a folderPath extra; the title shows its last segment, e.g.
		// "/sdcard/Music" gives "Music".
		mFolderPath = getIntent().getStringExtra("folderPath");
		TextView titleTxt = (TextView) findViewById(R.id.title_headline);

		titleTxt.setText(mFolderPath.substring(mFolderPath
				.lastIndexOf("/") + 1));

		LinearLayout back = (LinearLayout) findViewById(R.id.layout_back);
		back.setOnClickListener(mOnClickListener);

		mLayoutPlayCtrlBar = (LinearLayout) findViewById(R.id.play_ctrl_bar);
		// The control bar stays hidden until the first row is clicked.
		mLayoutPlayCtrlBar.setVisibility(View.GONE);

		mBtnPush = (ImageButton) findViewById(R.id.btn_push);
		mBtnPush.setOnClickListener(mOnClickListener);

		mBtnPlay = (Button) findViewById(R.id.playing_btn_play);
		mBtnPlay.setOnClickListener(mOnClickListener);

		mBtnOrder = (Button) findViewById(R.id.playing_btn_order);
		mBtnOrder.setOnClickListener(mOnClickListener);
		mBtnOrder
				.setBackgroundResource(WindowPlayOrderModeSelector.getDrawbleIdByMode(mOrderMode));

		mDurationSeekBar = (SeekBar) findViewById(R.id.playing_seekerbar);
		mDurationSeekBar.setMax(SEEKBAR_MAX_LEN);
		mDurationSeekBar.setSecondaryProgress(0);
		// A seek is sent only when the finger lifts, and onProgressChanged does nothing, so the
		// setProgress calls in updateTotalTimeView never trigger a seek.
		mDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				Log.i(LOG_TAG, "onStopTrackingTouch: " + progress);
				// This check on the phone player also gates renderer seeks, since doSeek handles
				// both targets.
				if (mMediaPlayerer.isInitialized()) {
					doSeek(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i(LOG_TAG, "onStartTrackingTouch: " + seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		mPlayingDurationTxtView = (TextView) findViewById(R.id.playing_btn_duration);
		mTextPlayDevice = (TextView) findViewById(R.id.text_play_device);
		int returnBtnWidth = AndroidTools.getImgResourceWidth(this,
				R.drawable.v2_selector_btn_back_white, true);
		// The same padding on both sides keeps the title centred beside the back button.
		titleTxt.setPadding(returnBtnWidth, 0, returnBtnWidth, 0);

		// List 控件
		File exRoot = Environment.getExternalStorageDirectory();
		exRoot.getAbsolutePath();
		mListView = (ListView) findViewById(R.id.local_content_music_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the control bar before starting playback, so it is visible from the first
				// click on.
				mLayoutPlayCtrlBar.setVisibility(View.VISIBLE);
				launchPlaying(position);
			}
		});
		mAdapter = new MediaCatalogAdapter(this, getLayoutInflater());
		mListView.setAdapter(mAdapter);

		// One player instance serves the whole activity; callbacks arrive through
		// mPhonePlayNotify, and onDestroy stops and releases it.
		mMediaPlayerer = new MediaPlayerer(this);
		mMediaPlayerer.init();
		mMediaPlayerer.setNotifier(mPhonePlayNotify);
	}

	/**
	 * Linear search by path; a null or empty path, or a path no longer in the list, gives -1.
	 */
	private int mapFileFullPathToIndex(String fullPath) {
		int index = -1;
		if (!StringUtils.IsEmpty(fullPath)) {
			for (int i = 0; i < mFolderItems.size(); ++i) {
				if (fullPath.equals(mFolderItems.get(i).getFullPath())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns null for an index outside the list.
	 */
	private String mapIndexToFileFullPath(int index) {
		String fullPath = null;
		if (index >= 0 && index < mFolderItems.size()) {
			fullPath = mFolderItems.get(index).getFullPath();
		}
		return fullPath;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				ActivityMediaMusicList2.this.finish();
				break;

			case R.id.btn_push:
				Log.i(LOG_TAG, "onClick btn_push");
				getDeviceList(mBtnPush).show();
				break;

			case R.id.playing_btn_play:
				Log.i(LOG_TAG, "onClick playing_btn_play");
				// The phone case reads the player's own state, while the renderer case relies on
				// mIsDLNAPlaying from notifications; the icon changes at once, and the later
				// PLAYING or PAUSED report sets it again.
				if (isPlayInPhone()) {
					if (mMediaPlayerer.isPlaying()) {
						mMediaPlayerer.pause();
						updatePlayingInforView(false);
					} else {
						mMediaPlayerer.start();
						updatePlayingInforView(true);
					}
				} else {
					if (mIsDLNAPlaying) {
						mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.PAUSE);
						updatePlayingInforView(false);
					} else {
						mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.START);
						updatePlayingInforView(true);
					}
				}
				break;

			case R.id.playing_btn_order:
				Log.i(LOG_TAG, "onClick playing_btn_order");
				openSwitchOrderView();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Progress and length reports mark the phone player as running; error and completion clear
	 * that mark.
	 */
	private IMediaPlayNotify mPhonePlayNotify = new IMediaPlayNotify() {

		@Override
		public void onPlayProgressNotify(int current) {
			Log.i(LOG_TAG, "onPlayProgressNotify : " + current);
			updateTotalTimeView(mPhoneDuration, current);
			mCanForceStopPhonePlay = true;
		}

		@Override
		public void onPlayMaxProgressNotify(int max) {
			Log.i(LOG_TAG, "onPlayMaxProgressNotify : " + max);
			mPhoneDuration = max;
			// A new length resets the label to 00:00 of the new duration and shows the pause icon.
			updateTotalTimeView(mPhoneDuration, 0);
			updatePlayingInforView(true);
			mCanForceStopPhonePlay = true;
		}

		@Override
		public void onPlayErrorNotify(String path) {
			Log.i(LOG_TAG, "onPlayErrorNotify : " + path);
			mCanForceStopPhonePlay = false;
			if (!StringUtils.IsEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					final String info = "遗憾 ~ 暂不支持此格式， 建议使用外部播放器";
					AndroidTools.ToastShow(ActivityMediaMusicList2.this, info,
							true);

					Intent it = new Intent(Intent.ACTION_VIEW);
					String type = "audio/*";
					Uri uri = Uri.parse("file:///" + path);
					it.setDataAndType(uri, type);
					Log.i(LOG_TAG, "mime: " + type + "  uri: " + uri.toString());
					startActivity(it);
				} else {
					AndroidTools
							.ToastShow(ActivityMediaMusicList2.this, "文件不存在", false);
				}
			} else {
				AndroidTools
						.ToastShow(ActivityMediaMusicList2.this, "遗憾 ~ 播放出错", false);
			}
		}

		@Override
		public void onPlayCompletionNotify() {
			Log.i(LOG_TAG, "onPlayCompletionNotify");
			mCanForceStopPhonePlay = false;
			// Completion moves on according to the order mode, in the same way a renderer near its
			// end does.
			playNext();
		}

		@Override
		public void onFftNotify(byte[] fft) {

		}

		@Override
		public void onWaveNotify(byte[] waveform) {

		}
	};

	private boolean isPlayInPhone() {
		return mSelectedUuid
				.equals(WindowDMRDeviceListLikeDialog.ITEM_PHONE_UUID);
	}

	/**
	 * Renderer reports carry the message kind in arg1 and the state in arg2; DURATION, POSITION
	 * and VOLUME carry an Integer in obj.
	 */
	private IDLNADataUser mDlnaUser = new IDLNADataUser() {

		@Override
		public void Notify(Message message) {
			final int msgType = message.arg1;
			if (msgType == Constants.DLNA_MSG_TYPE.PLAY) {
				final int msgValue = message.arg2;
				switch (msgValue) {
				case Constants.MediaPlayState.TRANSITIONING:
					Log.i(LOG_TAG, "Constants.MediaPlayState.TRANSITIONING");
					break;
				case Constants.MediaPlayState.PLAYING:
					Log.i(LOG_TAG, "MediaPlayState.PLAYING , mSelectedPos = "
							+ mSelectedItemPos);
					// A confirmed PLAYING re-arms auto-advance for the new track.
					mIsNextPlayAllowFlag = true;
					updatePlayingInforView(true);
					mIsDLNAPlaying = true;
					break;
				case Constants.MediaPlayState.PAUSED:
					Log.i(LOG_TAG, "MediaPlayState.PAUSED ");
					mIsDLNAPlaying = false;
					// mIsDLNAPlaying is cleared even in phone mode, but the phone's play button is
					// left alone.
					if (isPlayInPhone()) {
						Log.w(LOG_TAG, "not play in box, ignore pause msg");
						break;
					}
					updatePlayingInforView(false);
					break;
				case Constants.MediaPlayState.STOPED:
					Log.i(LOG_TAG, "MediaPlayState.STOPED ");
					mIsDLNAPlaying = false;
					if (isPlayInPhone()) {
						Log.w(LOG_TAG, "not play in box, ignore stop msg");
						break;
					}
					updatePlayingInforView(false);
					break;
				case Constants.MediaPlayState.DURATION:
					Integer duration = (Integer) message.obj;
					mDLNADuration = duration.longValue();
					// The label is updated only when both values are known and the position lies
					// within the duration.
					if (mDLNAPosition != 0 && mDLNADuration != 0
							&& mDLNAPosition <= mDLNADuration) {
						updateTotalTimeView(mDLNADuration, mDLNAPosition);
					}
					Log.i(LOG_TAG, "MediaPlayState.DURATION is "
							+ duration.toString());
					break;
				case Constants.MediaPlayState.POSITION:
					Integer position = (Integer) message.obj;
					mDLNAPosition = position.longValue();
					Log.i(LOG_TAG, "MediaPlayState.POSITION is "
							+ position.toString());

					// The position is still stored in phone mode, but it drives neither the UI nor
					// auto-advance.
					if (isPlayInPhone()) {
						Log.w(LOG_TAG, "not play in box, ignore position msg");
						break;
					}
					// mIsAccessPushPosition is false for 3 s after a renderer seek, so reports
					// sent before the seek took effect cannot jump the bar back.
					if (mDLNAPosition != 0 && mDLNADuration != 0
							&& mDLNAPosition <= mDLNADuration
							&& mIsAccessPushPosition) {
						updateTotalTimeView(mDLNADuration, mDLNAPosition);
					}

					// Example: duration 180000 and position 178000 equals duration minus 2000, so
					// this fires; in single-track loop the renderer is stopped first, and the next
					// track starts after 5 s.
					if (isPushNext(mDLNAPosition, mDLNADuration)) {
						if (mOrderMode == WindowPlayOrderModeSelector.ORDER_MODE_LOOP) {
							mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.STOP);
						}
						mAllowAutoPushNextHandler.sendEmptyMessageDelayed(0,
								5000);
					}
					break;
				case Constants.MediaPlayState.MUTE:
					Log.i(LOG_TAG, "Constants.MediaPlayState.MUTE");
					break;
				case Constants.MediaPlayState.VOLUME:
					Integer volume = (Integer) message.obj;
					Log.i(LOG_TAG, "Constants.MediaPlayState.VOLUME: " + volume);
					mVolume = volume;

					// 获取当前音量；
					if (!mIsGetCurrentVolume) {
						mCurrentVolume = mVolume;
						mIsGetCurrentVolume = true;
					}
					break;
				case Constants.MediaPlayState.NOMEDIA:
					Log.i(LOG_TAG, "Constants.MediaPlayState.NOMEDIA");
					break;
				}
			}
		}
	};

	/**
	 * Clears the renderer timing before advancing, so values from the finished track can neither
	 * trigger another advance nor be drawn.
	 */
	private Handler mAllowAutoPushNextHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mDLNADuration = 0;
			mDLNAPosition = 0;
			playNext();
		}
	};

	/**
	 * Queried 5 s after each push to refresh the renderer's state.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mReGetPlayStateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(LOG_TAG, "handleMessage mReGetPlayStateHandler");
			mApp.getDlnaClient().getPlayBackInfo();
		};
	};

	private boolean mIsAccessPushPosition = true;
	// re-enables position updates some time after a seek
	private Handler mSeekAvoidBackHandler = new Handler() {
		public void handleMessage(Message msg) {
			mIsAccessPushPosition = true;
		};
	};

	/**
	 * Pending advance and re-query messages are dropped first, so no playNext or renderer call
	 * runs after destruction; the renderer is stopped only while the app is still initialised.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "onDestroy");
		mAllowAutoPushNextHandler.removeCallbacksAndMessages(null);
		mReGetPlayStateHandler.removeCallbacksAndMessages(null);
		if (mMediaPlayerer != null) {
			mMediaPlayerer.stop();
			mMediaPlayerer.unInit();
		}

		if (!mApp.hasInited()) {
			Log.w(LOG_TAG, "app has destoryed");
			return;
		}
		mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.STOP);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop");

		if (!mApp.hasInited()) {
			Log.w(LOG_TAG, "app has destoryed");
			return;
		}
		// Listeners are registered in onStart and removed here, so callbacks arrive only while the
		// activity is visible.
		mApp.getDlnaClient().UnRegisterUser(mDlnaUser);
		mApp.getLocalMediaMgr().unregisterMediaChangeListener(
				mOnMediaChangeListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
		mApp.getDlnaClient().RegisterUser(mDlnaUser);
		mApp.getLocalMediaMgr().registerMediaChangeListener(
				mOnMediaChangeListener);
		// Rebuilt on every start, so files added or removed while the activity was hidden show up.
		rebake();
	}

	/**
	 * Looks up this folder's paths, rebuilds the rows, sorts them and then maps the saved path
	 * back to an index; if the file has gone, the selection becomes -1 and no row is highlighted.
	 */
	private void rebake() {
		Log.i(LOG_TAG, "rebake");
		ConcurrentHashMap<String, CopyOnWriteArrayList<String>> audios = mApp
				.getLocalMediaMgr().getAllAudios();
		CopyOnWriteArrayList<String> folders = audios.get(mFolderPath);
		if (folders == null || folders.isEmpty()) {
			mFolderItems.clear();
			mAdapter.updateDisplay();
			showNoItemView();
		} else {
			hideNoItemView();
			mFolderItems.clear();
			for (String path : folders) {
				Item item = new Item(path);
				mFolderItems.add(item);
			}
			sort();
			mSelectedItemPos = mapFileFullPathToIndex(mSelectedItemFullPath);
			Log.i(LOG_TAG, "local index is: " + mSelectedItemPos);
			mAdapter.updateDisplay();
		}
	}

	private void showNoItemView() {
		Log.i(LOG_TAG, "showNoItemView");
	}

	private void hideNoItemView() {
		Log.i(LOG_TAG, "hideNoItemView");
	}

	private final Comparator<Item> alph = new Comparator<Item>() {
		@Override
		public int compare(Item arg0, Item arg1) {
			return compareString(arg0.getName(), arg1.getName());
		}
	};

	/**
	 * Sorts a plain copy and then refills the shared list, so the adapter only ever sees the old
	 * order or the new one.
	 */
	private void sort() {
		List<Item> items = new ArrayList<Item>(mFolderItems);
		Collections.sort(items, alph);
		mFolderItems.clear();
		mFolderItems.addAll(items);
	}

	/**
	 * A collator for the Chinese locale is fetched on each comparison; names are ordered by its
	 * rules rather than by raw character codes.
	 */
	private int compareString(String o1, String o2) {
		Comparator<Object> cmp = Collator.getInstance(Locale.CHINESE);
		return cmp.compare(o1, o2);
	}

	/**
	 * Records the selection by index and by path, redraws the highlight and then starts playback;
	 * the phone branch stops the renderer first, and the renderer branch stops the phone player if
	 * it has been running.
	 */
	private void launchPlaying(int pos) {
		Log.i(LOG_TAG, "playing: " + pos + "  " + mapIndexToFileFullPath(pos) + "  on: " + mSelectedUuid);
		if (pos < 0 || pos >= mFolderItems.size()) {
			Log.w(LOG_TAG, "invalide position");
			return;
		}
		mSelectedItemPos = pos;
		mSelectedItemFullPath = mapIndexToFileFullPath(mSelectedItemPos);
		mAdapter.updateDisplay();
		if (isPlayInPhone()) {
			Log.i(LOG_TAG, "play in phone");
			mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.STOP);
			mMediaPlayerer.play(mFolderItems.get(mSelectedItemPos).getFullPath());
		} else {
			Log.i(LOG_TAG, "play in box");
			if (mCanForceStopPhonePlay) {
				mMediaPlayerer.stop();
			} else {
				mCanForceStopPhonePlay = false;
			}
			pushToDev(mSelectedItemPos, mSelectedUuid);
		}
		mListView.smoothScrollToPosition(mSelectedItemPos);
	}

	/**
	 * The popup is anchored to the control bar; choosing a mode updates mOrderMode, the button
	 * icon and a short message, and the new mode takes effect at the next advance.
	 */
	private void openSwitchOrderView() {
		WindowPlayOrderModeSelector orderModePopup = new WindowPlayOrderModeSelector(
				mLayoutPlayCtrlBar, ActivityMediaMusicList2.this, mOrderMode);

		orderModePopup
				.setListener(new WindowPlayOrderModeSelector.OrderModeWindowistener() {

					@Override
					public void onNewSelector(int newMode) {
						Log.i(LOG_TAG, "new order mode: " + newMode);
						mOrderMode = newMode;
						mBtnOrder
								.setBackgroundResource(WindowPlayOrderModeSelector
										.getDrawbleIdByMode(mOrderMode));
						switch (mOrderMode) {
						case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE:
							AndroidTools.ToastShow(
									ActivityMediaMusicList2.this, "顺序播放", false);
							break;
						case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST:
							AndroidTools.ToastShow(
									ActivityMediaMusicList2.this, "列表循环", false);
							break;
						case WindowPlayOrderModeSelector.ORDER_MODE_LOOP:
							AndroidTools.ToastShow(
									ActivityMediaMusicList2.this, "单曲循环", false);
							break;
						case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM:
							AndroidTools.ToastShow(
									ActivityMediaMusicList2.this, "随机播放", false);
							break;
						}
					}

					@Override
					public void onDismiss() {
					}
				});
		orderModePopup.show();
	}

	private void doSeek(int progress) {
		if (isPlayInPhone()) {
			// Same scaling in long arithmetic: progress 250 of a 200000 ms track gives 50000.
			final int t = (int) ((long) mPhoneDuration * progress / SEEKBAR_MAX_LEN);
			Log.i(LOG_TAG, "doSeek for phone to: " + t);
			mMediaPlayerer.seekTo(t);
		} else {
			// mDLNADuration is a long, so the product does not overflow: progress 500 of 240000 ms
			// seeks to 120000.
			final int t = (int) (progress * mDLNADuration / SEEKBAR_MAX_LEN);
			mApp.getDlnaClient().seek(t);
			mIsAccessPushPosition = false;
			mSeekAvoidBackHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Created once and then reused, so the preselected uuid and the listener are set only on the
	 * first call.
	 */
	private WindowDMRDeviceListLikeDialog getDeviceList(View parents) {
		if (mDeviceListWindow == null) {
			mDeviceListWindow = new WindowDMRDeviceListLikeDialog(parents, this);
			mDeviceListWindow.setPhoneDevFlag(true);
			mDeviceListWindow.setSelectDmr(mSelectedUuid);
			mDeviceListWindow
					.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener() {

						@Override
						public void onRefresh() {
							Log.i(LOG_TAG, "onRefresh");
						}

						@Override
						public void onItemClick(String uuid) {
							Log.i(LOG_TAG, "onItemClick");
							onDeviceListClick(uuid);
						}

						@Override
						public void onDismiss() {
							Log.i(LOG_TAG, "onDismiss");
						}
					});
		}
		return mDeviceListWindow;
	}

	/**
	 * An empty uuid is ignored. Choosing the phone resets the renderer playing and volume flags;
	 * choosing a renderer makes it current and stores its uuid in the config. Either way the
	 * selected track restarts on the new target.
	 */
	private void onDeviceListClick(String uuid) {
		if (!StringUtils.IsEmpty(uuid)) {
			mSelectedUuid = uuid;
			if (uuid.equals(WindowDMRDeviceList2.ITEM_PHONE_UUID)) {
				Log.i(LOG_TAG, "select phone");
				mTextPlayDevice.setText("本机");
				mIsDLNAPlaying = false;
				mIsGetCurrentVolume = false;
			} else {
				String name = mApp.getDlnaClient().getMrNameByUuid(uuid);
				Log.i(LOG_TAG, "select "+ name);
				mApp.getDlnaClient().setCurMr(uuid);
				Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, uuid);
				mTextPlayDevice.setText(name);
			}
			if (mSelectedItemPos != -1) {
				launchPlaying(mSelectedItemPos);
			}
		}
	}

	/**
	 * The sequence mode returns -1 at the end of the list, and this turns it into 0, so playback
	 * goes back to the first item.
	 */
	private void playNext() {
		Log.i(LOG_TAG, "playNext");
		int newPos = getNextPosForOrderMode();
		if (newPos == -1) {
			newPos = 0;
		}
		launchPlaying(newPos);
	}

	/**
	 * The push task gets the file's path and name, plus the folder and index it came from; the
	 * renderer timing is reset so the old track's values are not reused.
	 */
	private void pushToDev(int pos, String uuid) {
		if (pos >= 0 && pos < mAdapter.getCount()) {
			Item item = (Item) mAdapter.getItem(pos);
			String srcPath = item.getFullPath();
			String name = item.getName();
			Log.i(LOG_TAG, "push item: " + srcPath);
			PushLocalContentTask pushTask = new PushLocalContentTask(this,
				"audio");
			pushTask.setTargetUuid(uuid);
			pushTask.setPlayLocalPath(mFolderPath);
			pushTask.setPlayLocalPos(pos);
			pushTask.execute(srcPath, name);
			mDLNADuration = 0;
			mDLNAPosition = 0;
			mReGetPlayStateHandler.sendEmptyMessageDelayed(0, 5000);
		} else {
			Log.i(LOG_TAG, "pushToDev invalide position: " + pos);
		}
	}

	// true once per track when the position is 1-3 seconds before the end
	private boolean isPushNext(long position, long duration) {
		boolean retFlag = false;
		if (!mIsNextPlayAllowFlag) {
			Log.i(LOG_TAG, "mIsNextPlayAllowFlag == false");
			retFlag = false;
		} else {
			if (position >= 1000 && duration >= 1000
					&& (position == duration - 1000
							|| position == duration - 2000 || position == duration - 3000)) {
				mIsNextPlayAllowFlag = false;
				retFlag = true;
			} else {
				retFlag = false;
			}
		}

		return retFlag;
	}

	/**
	 * Random picks any index and takes the following one (wrapping) if it hits the current track;
	 * single-track loop repeats the current index; list loop wraps; sequence gives -1 past the
	 * end.
	 */
	private int getNextPosForOrderMode() {

		int listCount = mAdapter.getCount();
		int nextPos = -1;
		Log.i(LOG_TAG, "getNextPosForOrderMode mOrderMode = " + mOrderMode
				+ " cur pos = " + mSelectedItemPos);
		switch (mOrderMode) {
		case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM:
			Random rand = new Random();
			nextPos = rand.nextInt(listCount);
			if (nextPos == mSelectedItemPos) {
				nextPos = getNextPos(true);
			}
			Log.i(LOG_TAG,
					"getNextPosForOrderMode ORDER_MODE_RANDOM mSelectedPos = "
							+ mSelectedItemPos);
			break;
		case WindowPlayOrderModeSelector.ORDER_MODE_LOOP:
			nextPos = mSelectedItemPos;
			break;
		case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST:
			nextPos = getNextPos(true);
			break;
		case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE:
			nextPos = getNextPos(false);
			break;
		}
		return nextPos;
	}

	/**
	 * With 5 items and current index 4, the next index is 5, which becomes 0 with wrapping or -1
	 * without; with nothing selected (-1) the result is 0.
	 */
	private int getNextPos(boolean isPool) {
		int nextPos = mSelectedItemPos;
		final int total = mAdapter.getCount();
		nextPos += 1;
		if (nextPos >= total) {
			if (isPool) {
				nextPos = 0;
			} else {
				nextPos = -1;
			}
		}
		return nextPos;
	}

	private LocalMediaMgr.OnMediaChangeListener mOnMediaChangeListener = new LocalMediaMgr.OnMediaChangeListener() {

		@Override
		public void onStorageMediumChange(boolean available) {
		}

		@Override
		public void onScanOver() {
			Log.i(LOG_TAG, "onScanOver");
			// A finished media scan rebuilds the list from the manager's updated map.
			rebake();
		}

		@Override
		public void onFoundNewForder(MediaScannerFgc.MediaType type, String folderName) {
		}
	};

	/**
	 * Draws "mm:ss / mm:ss" and sets the bar to 1000 × current / duration using long arithmetic,
	 * e.g. 60000 of 240000 gives 250; a zero duration leaves the bar where it is.
	 */
	private void updateTotalTimeView(long duration, long current) {
		StringBuffer strb = new StringBuffer();
		strb.append(generateTime(current));
		strb.append(" / ");
		strb.append(generateTime(duration));
		mPlayingDurationTxtView.setText(strb.toString());

		if (duration > 0) {
			mDurationSeekBar
					.setProgress((int) (SEEKBAR_MAX_LEN * current / duration));
		}
	}

	/**
	 * Minutes are not split into hours: 3725000 ms gives 3725 s, shown as "62:05".
	 */
	private String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);

		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60;

		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * true means playing, so the button shows the pause icon; false shows the start icon.
	 */
	private void updatePlayingInforView(boolean flag) {
		if (flag) {
			mBtnPlay.setBackgroundResource(R.drawable.v2_local_play_control_pause_n);
		} else {
			mBtnPlay.setBackgroundResource(R.drawable.v2_local_play_control_start_n);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys are handled here only while a renderer is the target and is playing;
		// otherwise every key goes to normal handling.
		if (isPlayInPhone() || !mIsDLNAPlaying) {
			Log.i(LOG_TAG, "not proc volume key");
			return super.dispatchKeyEvent(event);
		}
		boolean ret = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			// Each key press changes the volume by 5, capped at 100, so 98 becomes 100; key-up
			// events and other keys fall through to the default handling.
			mCurrentVolume = mCurrentVolume + 5;
			if (mCurrentVolume >= 100) {
				mCurrentVolume = 100;
			}

			mApp.getDlnaClient().setVolume(mCurrentVolume);
			Log.i(LOG_TAG, "set current push volume :" + mCurrentVolume);
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mCurrentVolume = mCurrentVolume - 5;

			if (mCurrentVolume <= 0) {
				mCurrentVolume = 0;
			}

			mApp.getDlnaClient().setVolume(mCurrentVolume);
			Log.i(LOG_TAG, "set current push volume :" + mCurrentVolume);
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
