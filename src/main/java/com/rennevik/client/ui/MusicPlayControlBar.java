/*
 * Drives a music playback control bar that sends play, pause, seek and volume commands either to a
 * DLNA renderer through the app's InformationCenter or to the phone, and reflects renderer state
 * back into its buttons, time label and seek bar. The constructor inflates the layout, wires the
 * buttons and registers an inner IDLNADataUser. That user's notifications are reposted to a
 * Handler, then filtered by visibility and the network-picture flag before they update the view.
 * The target renderer comes from the saved config or from a device dialog, and picking the phone
 * item switches commands to the phone. Track moves go to a listener, while getNextModePos computes
 * the next index from the current order mode.
 */
package com.rennevik.client.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.client.ui_v2.WindowDMRDeviceList2;
import com.rennevik.client.ui_v2.WindowDMRDeviceListLikeDialog;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.InformationCenter;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.util.Random;

public class MusicPlayControlBar implements View.OnClickListener {
    private final static String LOG_TAG = "MusicPlayControlBar";

    /**
     * The seek bar runs from 0 to 100, so its progress is a percentage of the track duration in
     * both setSeekPos and updateTotalTimeView.
     */
    private static final int SEEKBAR_MAX_LEN = 100;

    private my_handler mHandler;

    private Activity mContext;
    private LinearLayout mPlayControlBarView;
    private Button mBtnPlay;
    private Button mBtnPlayPreviou;
    private Button mBtnPlayNext;
    private Button mBtnOrder;
    private Button mBtnVolumeAdjust;
    private Button mBtnPush;
    private LinearLayout mBtnBarWrapView;
    private TextView mPlayingDurationTxtView;
    private SeekBar mDurationSeekBar;

    private MusicPlayControlBarListener mListener;

    /**
     * mIsPlaying mirrors the play button icon and decides, on a play-button click, whether to
     * pause or start; mIsPlayingInPhoen chooses the phone over the DLNA proxy as the target for
     * play, pause, seek and volume.
     */
    private boolean mIsPlaying;
    private boolean mIsPlayingInPhoen;
    private WindowVolumeAdjust mVolumeAdjustWindows;

    private DLNAProxyUser mDLNAUser;
    private ClientApp2 mApp;
    private InformationCenter mDlnaProxy;
    
    private Button mDevPush;

    private WindowDMRDeviceListLikeDialog mDeviceListWindow = null;
    /**
     * Filled from a dialog pick or from the saved config value; stays null until one of them
     * supplies an id.
     */
    private String mSelectedDevUuid = null;
    /**
     * DLNA play-state messages are dropped while this is false; the owner toggles it through
     * setVisibleFlag.
     */
    private boolean mIsVisible = false;
    /**
     * Last position and duration reported by the renderer, in the unit that switchDurationToString
     * treats as milliseconds; both must be non-zero before the time label is refreshed.
     */
    private long mDLNAPosition = 0;
    private long mDLNADuration = 0;

    private int mOrderMode = WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST;
    /**
     * When true, the order button opens no selector and a renderer stop does not move on to the
     * next track automatically.
     */
    private boolean mIsOrderModeInvilid = false;

    /**
     * Starts true, so seek-bar drags and DLNA play messages are ignored until
     * setIsNetworkPicture(false) is called.
     */
    private boolean mIsNetworkPictrue = true;
    private boolean mIsShowPhoneItemInDevList = false;

    /**
     * Set when the user starts playback and cleared by the renderer's PLAYING message, so a STOPED
     * message arriving in between is not treated as the track ending.
     */
    private boolean mIsStopByUser;

    public MusicPlayControlBar(Activity context) {
        mContext = context;
        mHandler = new my_handler();

        mApp = (ClientApp2) mContext.getApplicationContext();

        mPlayControlBarView = (LinearLayout) mContext.getLayoutInflater().inflate(
                R.layout.e_music_play_control_bar, null);
        mBtnPlay = (Button) mPlayControlBarView.findViewById(R.id.playing_btn_play);
        mBtnPlay.setOnClickListener(this);
        mBtnPlayPreviou = (Button) mPlayControlBarView.findViewById(R.id.playing_btn_play_previous);
        mBtnPlayPreviou.setOnClickListener(this);
        mBtnPlayNext = (Button) mPlayControlBarView.findViewById(R.id.playing_btn_play_next);
        mBtnPlayNext.setOnClickListener(this);
        mBtnOrder = (Button) mPlayControlBarView.findViewById(R.id.playing_btn_order);
        mBtnOrder.setOnClickListener(this);
        mBtnVolumeAdjust = (Button) mPlayControlBarView.findViewById(R.id.playing_btn_volume);
        mBtnVolumeAdjust.setOnClickListener(this);
        // Shows the icon for the initial list-loop mode.
        mBtnOrder.setBackgroundResource(WindowPlayOrderModeSelector.getDrawbleIdByMode(mOrderMode));
        
        mDevPush = (Button) mPlayControlBarView.findViewById(R.id.push_dev);
        mDevPush.setOnClickListener(this);
        
        mBtnBarWrapView = (LinearLayout) mPlayControlBarView.findViewById(R.id.playing_btn_bar);
        mPlayingDurationTxtView = (TextView) mPlayControlBarView.findViewById(R.id.playing_btn_duration);

        mDurationSeekBar = (SeekBar) mPlayControlBarView.findViewById(R.id.playing_seekerbar);
        mDurationSeekBar.setMax(SEEKBAR_MAX_LEN);
        mDurationSeekBar.setSecondaryProgress(0);
        mDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is sent only when the finger is lifted, and never for network pictures.
                if (mIsNetworkPictrue) {
                    return;
                }
                setSeekPos(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        mVolumeAdjustWindows = new WindowVolumeAdjust(mBtnBarWrapView, mContext);
        mVolumeAdjustWindows.setListener(new WindowVolumeAdjust.WindowVolumeAdjustListener() {
            @Override
            public void onVolumeValueChange(int newValue) {
                doVolumeWindowsChangeValue(newValue);
            }

            @Override
            public void onDismiss() {
                doVolumeWindowsDismess();
            }
        });

        // The proxy can be null; the bar still builds, and each DLNA call in this class has its
        // own null check and is skipped.
        mDLNAUser = new DLNAProxyUser();
        mDlnaProxy = mApp.getDlnaClient();
        if (mDlnaProxy != null) {
            mDlnaProxy.RegisterUser(mDLNAUser);
        }
    }

    /**
     * 是否显示“手机”项.
     * 
     * @param isShow
     */
    public void setIsShowPhoneItemInDevList(boolean isShow) {
        mIsShowPhoneItemInDevList = isShow;
    }

    /**
     * 设置播放模式不可用。.
     * 
     * @param isInvalid
     */
    public void setIsOrderModeInvalid(boolean isInvalid) {
        mIsOrderModeInvilid = isInvalid;
        if (mIsOrderModeInvilid) {
            mBtnOrder.setBackgroundResource(R.drawable.playing_btn_order_loop_invalid);
        }
    }

    public void setIsNetworkPicture(boolean isNetWorkPic) {
        mIsNetworkPictrue = isNetWorkPic;
        // Also marks the bar as playing, so the next play-button click pauses and setSeekPos is
        // allowed to run.
        mIsPlaying = true;
    }

    public void setListener(MusicPlayControlBarListener listener) {
        mListener = listener;
    }

    public LinearLayout getView() {
        return mPlayControlBarView;
    }

    public void destroy() {
        if (mDlnaProxy != null) {
            mDlnaProxy.UnRegisterUser(mDLNAUser);
        }
    }

    /*
     * 目前已选择的设备UUID
     */
    public String getSelectedDevUuid() {
        return mSelectedDevUuid;
    }
    /*
     * 设置是否可见
     */
    public void setVisibleFlag(boolean isVisible) {
        mIsVisible = isVisible;
    }

    /*
     * 设置用户点击了开始播放
     */
    public void setStartPlayFlag() {
        mIsStopByUser = true;
    }

    public boolean getIsPlaying() {
        return mIsPlaying;
    }

    /**
     * 获取循环模式下，下一首音乐的index.
     * 
     * @param isForward
     *            向前还是向后。当向前时，此参数为true。
     * @param curPos
     *            当前播放音乐的位置。
     * @param allCount
     *            音乐的总数。
     * @return 返回-1标识播放结束。
     */
    public int getNextModePos(int curPos, int allCount, boolean isForward) {
        // The result is -1 for an unknown mode, or when sequence mode runs off either end of the
        // list.
        int newPos = -1;
        int size = allCount;

        switch (mOrderMode) {
        case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE:
            // 顺序播放
            if (isForward) {
                newPos = getNextPos(false, curPos, allCount);
            } else {
                newPos = getPreviousPos(false, curPos, allCount);
            }
            break;
        case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM:
            // 随机
            Random rand = new Random();
            // allCount must be positive here, since Random.nextInt throws for a bound of zero; for
            // example, with 5 tracks, curPos 4 and a draw of 4, the result becomes 0.
            newPos = rand.nextInt(size);
            // A draw equal to curPos is shifted up by one, and then wrapped to the start when
            // it lands on size.
            if (newPos == curPos) {
                newPos += 1;
            }
            if (newPos == size) {
                newPos = 0;
            }
            Log.i(LOG_TAG, "random newPos: " + newPos);
            break;
        case WindowPlayOrderModeSelector.ORDER_MODE_LOOP:
            // 单曲循环
            newPos = curPos;
            break;
        case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST:
            // 列表循环
            if (isForward) {
                newPos = getNextPos(true, curPos, allCount);
            } else {
                newPos = getPreviousPos(true, curPos, allCount);
            }
            break;
        default:
            newPos = -1;
            break;
        }

        return newPos;
    }

    /**
     * 获取下一个音乐的索引.
     * 
     * @param isPool
     *            是否是循环列表
     * @param curPos
     *            当前索引位置
     * @param allCount
     *            列表总数。
     * @return 新的索引位置。
     */
    private int getNextPos(boolean isPool, int curPos, int allCount) {
        int size = allCount;
        // For example, with 5 tracks and curPos 4 the step gives 5, which wraps to 0 in a loop
        // list or becomes -1 (end of list) otherwise.
        int newPos = curPos + 1;

        if (newPos >= size) {
            if (isPool) {
                newPos = 0;
            } else {
                newPos = -1;
            }
        }

        return newPos;
    }

    private int getPreviousPos(boolean isPool, int curPos, int allCount) {
        int size = allCount;
        // For example, curPos 0 steps to -1, which wraps to the last index (allCount - 1) in a
        // loop list or stays -1 otherwise.
        int newPos = curPos - 1;

        if (newPos < 0) {
            if (isPool) {
                newPos = size - 1;
            } else {
                newPos = -1;
            }
        }

        return newPos;
    }

    public void onPlayStart() {
    }

    public void onPlayPause() {
    }

    public void onPlayStop() {
    }

    /**
     * @return 返回已选择的推送设备。如果并送设备未选着，则弹出框选择。
     */
    public String getSelectedDevUuidOrSelect() {
        // Lookup order is the cached id, then the saved renderer id from Config, then a device
        // dialog. The dialog answers later through onItemClick, so this call can still return
        // null.
        if (mSelectedDevUuid == null) {
            String mrUUID = Config.getValue(Config.CONFIG_KEY_MR_DEV_UUID, "");
            if (!mrUUID.equals("")) {
                mSelectedDevUuid = mrUUID;
            } else {
                WindowDMRDeviceListLikeDialog deviceList = getDeviceList(new WindowDMRDeviceListLikeDialog.WindowDMRListListener() {

                    @Override
                    public void onItemClick(String itemUuid) {
                        // Only renderer ids are written to Config; picking the phone item switches
                        // commands to the phone without saving it.
                        if (!StringUtils.IsEmpty(itemUuid)) {
                            mSelectedDevUuid = itemUuid;
                            if (!itemUuid.equals(WindowDMRDeviceList2.ITEM_PHONE_UUID)) {
                                mIsPlayingInPhoen = false;
                                if (itemUuid != null) {
                                    Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, itemUuid);
                                }
                            } else {
                                mIsPlayingInPhoen = true;
                                Log.i(LOG_TAG, "play in phone");
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onRefresh() {
                    }
                });
                deviceList.show();
            }
        }

        return mSelectedDevUuid;
    }

    /**
     * 设置播放位置,pos为百分比。
     * 
     * @param newPos
     */
    private void setSeekPos(int newPos) {
        if (!mIsPlaying) {
            return;
        }

        if (!mIsPlayingInPhoen) {
            // Converts the percentage into a renderer position, narrowed to int for seek; for
            // example, 40 on a duration of 200000 gives 80000.
            long pos = newPos * mDLNADuration / SEEKBAR_MAX_LEN;
            if (mDlnaProxy == null) {
                return;
            }
            mDlnaProxy.seek((int) pos);
        } else {
            if (mListener != null) {
            }
        }
    }

    /**
     * @return true表示在手机本地播放某种类型的文件，false表示在电视播放。
     */
    public boolean isPlayInPhone() {
        return mIsPlayingInPhoen;
    }

    /**
     * The dialog is created once and reused. A non-null listener replaces the current one on every
     * call, while a null listener keeps whatever was set before, or installs the default listener
     * below when the dialog is first created.
     */
    private WindowDMRDeviceListLikeDialog getDeviceList(
            WindowDMRDeviceListLikeDialog.WindowDMRListListener listener) {
        if (mDeviceListWindow == null) {
            mDeviceListWindow = new WindowDMRDeviceListLikeDialog(mBtnBarWrapView, mContext);
            mDeviceListWindow.setPhoneDevFlag(mIsShowPhoneItemInDevList);
            if (listener != null) {
                mDeviceListWindow.setListener(listener);
            } else {
                mDeviceListWindow.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener() {

                    @Override
                    public void onItemClick(String itemUuid) {
                        if (!StringUtils.IsEmpty(itemUuid)) {
                            mSelectedDevUuid = itemUuid;
                            if (itemUuid.equals(WindowDMRDeviceList2.ITEM_PHONE_UUID)) {
                                Log.i(LOG_TAG, "play in phone");
                                mIsPlayingInPhoen = true;
                            } else {
                                if (itemUuid != null) {
                                    Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, itemUuid);
                                }
                                mIsPlayingInPhoen = false;
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {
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

    /*****************************************************************************
     * onClick
     *****************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.push_dev:
            // Opens the device dialog with the listener it already has, or with the default one if
            // the dialog is created here.
            getDeviceList(null).show();
            break;
        case R.id.playing_btn_play_previous:
            if (mListener != null) {
                // Backward step; the listener chooses the new index and starts it.
                mListener.doNextPosPlay(false, true);
            }
            break;
        case R.id.playing_btn_play:
            // 播放暂停/按钮点击事件
            // 获取已选择的设备
            if (mSelectedDevUuid == null) {
                // May open the device dialog; while no id is available yet, the click does nothing
                // more.
                getSelectedDevUuidOrSelect();
            }
            if (mSelectedDevUuid != null) {
                // Toggles from the current state: the icon and mIsPlaying change at once, before
                // the renderer confirms with PLAYING or PAUSED.
                if (mIsPlaying) {
                    Log.i(LOG_TAG, "is playing");
                    updatePlayingInforView(false);
                    if (!mIsPlayingInPhoen && mDlnaProxy != null) {
                        // 暂停
                        mDlnaProxy.setState(Constants.MediaPlayAsyncSet.PAUSE);
                    }
                    if (mListener != null) {
                        mListener.doPlayPause();
                        Log.i(LOG_TAG, "notify doPlayPause");
                    }
                } else {
                    Log.i(LOG_TAG, "is paused");
                    updatePlayingInforView(true);
                    if (!mIsPlayingInPhoen && mDlnaProxy != null) {
                        // 播放
                        mDlnaProxy.setState(Constants.MediaPlayAsyncSet.START);
                    }
                    if (mListener != null) {
                        mListener.doPlayStart();
                    }
                }
            }
            break;
        case R.id.playing_btn_play_next:
            if (mListener != null) {
                mListener.doNextPosPlay(true, true);
            }
            break;
        case R.id.playing_btn_volume:
            clickVolumnBtn((Button) v);
            break;
        case R.id.playing_btn_order:
            if (!mIsOrderModeInvilid) {
                openSwitchOrderView();
            }
            Log.i(LOG_TAG, "mIsNetworkPictrue is : " + mIsNetworkPictrue);
            break;
        default:
            break;
        }
    }

    /**
     * arg1 carries the message type and, for PLAY messages, arg2 carries the play-state code.
     */
    private void processDLNAProxyMsg(int arg1, int arg2, Object value) {
        switch (arg1) {
        case Constants.DLNA_MSG_TYPE.PLAY:
            // 播放状态消息
            if (!mIsNetworkPictrue) {
                processDLNAProxyPlayState(arg2, value);
            }
            break;
        default:
            break;
        }
    }

    private void processDLNAProxyPlayState(int what, Object value) {
        if (!mIsVisible) {
            // 不可见时，不响应DLNA事件
            return;
        }

        switch (what) {
        case Constants.MediaPlayState.DURATION:
            Integer durationValue = (Integer) value;
            mDLNADuration = durationValue;
            // The label and bar refresh only once both values are known; a position past the
            // duration is skipped.
            if (mDLNAPosition != 0 && mDLNADuration != 0 && mDLNAPosition <= mDLNADuration) {
                updateTotalTimeView(mDLNADuration, mDLNAPosition);
            }
            Log.i(LOG_TAG, "MediaPlayState.DURATION is " + durationValue.toString());
            break;
        case Constants.MediaPlayState.POSITION:
            Integer posValue = (Integer) value;
            mDLNAPosition = posValue;
            if (mDLNAPosition != 0 && mDLNADuration != 0 && mDLNAPosition <= mDLNADuration) {
                updateTotalTimeView(mDLNADuration, mDLNAPosition);
            }
            Log.i(LOG_TAG, "MediaPlayState.POSITION is " + posValue.toString());
            break;
        case Constants.MediaPlayState.VOLUME:
            // 音量
            int vol = (Integer) value;
            mVolumeAdjustWindows.setVolumeValue(vol);
            break;
        case Constants.MediaPlayState.PLAYING:
            mIsStopByUser = false;
            Log.i(LOG_TAG, "MediaPlayState.PLAYING ");
            updatePlayingInforView(true);
            break;
        case Constants.MediaPlayState.PAUSED:
            Log.i(LOG_TAG, "MediaPlayState.PAUSED ");
            updatePlayingInforView(false);
            break;
        case Constants.MediaPlayState.STOPED:
            Log.i(LOG_TAG, "MediaPlayState.STOPED ");
            updatePlayingInforView(false);
            // A stop the user did not cause counts as the track ending: the listener is told, then
            // asked to move forward unless order mode is disabled.
            if (!mIsStopByUser) {
                if (mListener != null) {
                    mListener.doPlayStop();
                    if (!mIsOrderModeInvilid) {
                        mListener.doNextPosPlay(true, true);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    private void updateTotalTimeView(long Duration, long position) {
        StringBuffer Buffer = new StringBuffer();
        Buffer.append(switchDurationToString(position));
        Buffer.append(" / ");
        Buffer.append(switchDurationToString(Duration));
        mPlayingDurationTxtView.setText(Buffer.toString());

        // For example, position 30000 of 120000 sets progress 25; a zero duration leaves the bar
        // unchanged.
        if (Duration > 0) {
            mDurationSeekBar.setProgress((int) (position * SEEKBAR_MAX_LEN / Duration));
        }
    }

    private String switchDurationToString(long duration) {
        String res;
        // Non-positive durations show as "0/0"; otherwise, for example, 125000 gives 125 seconds,
        // shown as "2:5" because seconds are not zero-padded.
        if (duration <= 0) {
            res = "0/0";
        } else {
            int allSec = (int) duration / 1000;
            int minu = allSec / 60;
            int sec = allSec - minu * 60;
            res = (new StringBuilder()).append(Integer.toString(minu)).append(":")
                    .append(Integer.toString(sec)).toString();
        }
        return res;
    }

    /**
     * Called both by clicks and by renderer messages, so the icon and mIsPlaying stay consistent
     * with each other.
     */
    public void updatePlayingInforView(boolean isPlaying) {
        if (isPlaying) {
            mBtnPlay.setBackgroundResource(R.drawable.playing_btn_pause);
        } else {
            mBtnPlay.setBackgroundResource(R.drawable.playing_btn_play);
        }
        mIsPlaying = isPlaying;
    }

    /**
     * Runs when the volume window closes and returns the button to its unselected look.
     */
    private void doVolumeWindowsDismess() {
        mBtnVolumeAdjust.setBackgroundResource(R.drawable.playing_btn_speek);
        mBtnVolumeAdjust.setSelected(false);
    }

    /**
     * Phone playback changes the system music volume; otherwise the value goes to the renderer.
     */
    private void doVolumeWindowsChangeValue(int newValue) {
        if (mIsPlayingInPhoen) {
            AndroidTools.setSysMusicVolume(mContext, newValue);
        } else if (mDlnaProxy != null) {
            mDlnaProxy.setVolume(newValue);
        }
    }

    private void clickVolumnBtn(Button v) {
        if (v != null) {
            boolean isSelected = v.isSelected();

            // Only phone playback seeds the window from the system volume; for a renderer, the
            // window shows the last VOLUME message.
            if (!isSelected) {
                // 设置为选中，并显示volumn ctrl bar window
                v.setBackgroundResource(R.drawable.playing_btn_spkke_h);
                v.setSelected(true);
                if (mIsPlayingInPhoen) {
                    int curSysMusicVolume = AndroidTools.getSysMusicVolume(mContext);
                    mVolumeAdjustWindows.setVolumeValue(curSysMusicVolume);
                }
                mVolumeAdjustWindows.show();
            } else {
                v.setBackgroundResource(R.drawable.playing_btn_speek);
                v.setSelected(false);
            }
        }
    }

    private void openSwitchOrderView() {
        // A new selector is built on each click, anchored to the order button and opened on the
        // current mode; the pick updates mOrderMode, which getNextModePos reads.
        WindowPlayOrderModeSelector orderModePopup = new WindowPlayOrderModeSelector(mBtnOrder,
                mContext, mOrderMode);
        orderModePopup.setListener(new WindowPlayOrderModeSelector.OrderModeWindowistener() {
            @Override
            public void onNewSelector(int newOrderMode) {
                mOrderMode = newOrderMode;
                mBtnOrder.setBackgroundResource(WindowPlayOrderModeSelector
                        .getDrawbleIdByMode(mOrderMode));
                switch (mOrderMode) {
                case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE:
                    Log.i(LOG_TAG, "select ORDER_MODE_SEQUENCE");
                    break;
                case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM:
                    Log.i(LOG_TAG, "select ORDER_MODE_RANDOM");
                    break;
                case WindowPlayOrderModeSelector.ORDER_MODE_LOOP:
                    Log.i(LOG_TAG, "select ORDER_MODE_LOOP");
                    break;
                case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST:
                    Log.i(LOG_TAG, "select ORDER_MODE_LOOP_LIST");
                    break;
                default:
                    Log.w(LOG_TAG, "invalid mode!");
                    break;
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        orderModePopup.show();
    }

    /*****************************************************************************
     * interface for music play controler bar.
     *****************************************************************************/

    public interface MusicPlayControlBarListener {
        public void doNextPosPlay(boolean isForward, boolean isModeAuto);

        public void doPlayStart();

        public void doPlayPause();

        public void doPlayStop();

        public void doSwitchOrderMode(int newOrderMode);

        public void doCurPosPlay();
    }

    /*****************************************************************************
     * DlnaProxyUser
     *****************************************************************************/
    class DLNAProxyUser implements IDLNADataUser {
        @Override
        public void Notify(Message msg) {
            // Copies the fields out of the message and posts the work to mHandler, so
            // processDLNAProxyMsg and its view updates run on the thread whose looper the bar was
            // built on.
            final int arg1 = msg.arg1;
            final int arg2 = msg.arg2;
            final Object value = msg.obj;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    processDLNAProxyMsg(arg1, arg2, value);
                }
            });
        }
    }

    private class my_handler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }
}
