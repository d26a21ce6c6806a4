/*
 * Drives a TV remote screen. It runs device discovery through a DeviceFinder tied to the activity
 * lifecycle, animates a "finding" title while scanning, and lets the user pick a target from a
 * popup list that passes the choice to the connection manager. Button taps and swipes on the touch
 * view become key presses sent through getCommands(), each after a short vibration. Connection
 * callbacks are turned into messages for MyHandler so their title changes run on the thread that
 * built it. A separate HandlerThread handles key messages that go out through RemoteSender. The
 * static refresh counter, the connected flag and the copy of the current device are shared by
 * these paths and decide which title text is shown.
 */
package com.rennevik.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.tvremote.BaseActivity;
import com.google.android.apps.tvremote.DeviceFinder;
import com.google.android.apps.tvremote.RemoteDevice;
import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.android.apps.tvremote.util.Action;
import com.google.anymote.Key;
import com.rennevik.client.R;
import com.rennevik.client.app.RemoteKeyMap;
import com.rennevik.client.app.RemoteSender;
import com.rennevik.client.app.RemoteTaregtv;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Listens to three sources: gestures from ViewRemoteTouch, clicks on every key wired in initView,
 * and DeviceFinder discovery events.
 */
public class ActivityRemote extends BaseActivity implements ViewRemoteTouch.TouchZoomListener, View.OnClickListener, DeviceFinder.DeviceFinderListener {
    private static final String LOG_TAG = "ActivityRemote";

    /**
     * Message codes for MyHandler: 1 hides a direction highlight, 2 advances the finding
     * animation, 3 ends it, and 4 carries a connection change with arg1 set to 1 for connected and
     * 0 for disconnected.
     */
    private final static int HANDLER_WHAT_ID_UPDATE_LIGHT_VIEW = 1;
    private final static int HANDLER_WHAT_ID_DEVICE_NAME_REFRESH = 2;
    private final static int HANDLER_WHAT_ID_SCAN_DEVICE_STOP = 3;
    private final static int HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE = 4;
    
    /**
     * Popup device list, built on the first open and reused after that with its current device
     * refreshed.
     */
    private WindowRemoteDeviceList mRemoteDeviceListWindow = null;

    private FrameLayout mTouchZoomView;
    
    private ViewRemoteTouch mTouchView;

    private LinearLayout mTitleBarView;
    private TextView mTitleDeviceName;
    private ImageView mDeviceTriangleView;
    private LinearLayout mDeviceNameWrapView;
    private MyHandler myHandler;

    /**
     * Passed to every AndroidTools.vibrate call made before a key is sent.
     */
    private final static int VIBRATE_CYCLE = 100;
    /**
     * Counter value that makes refreshDeviceName end the animation instead of advancing it. It is
     * set when the scan-stop message arrives.
     */
    private final static int DEVICE_NAME_REFRESH_STATE_SCAN_START_FLAG = -1;

    /**
     * Step of the finding animation: 0 schedules the scan stop, 1 to 4 cycle the dots, and -1 ends
     * it. Because it is static, every instance shares it, which is why onCreate resets it to 0.
     */
    private static int DEVICE_NAME_REFRESH_STATE = 0;

    /**
     * Direction highlights looked up by getTouchLightViewByKey; updateTouchLightView skips any of
     * them that is null.
     */
    private ImageView mTouchLightViewTop;

    private ImageView mTouchLightViewBottom;

    private ImageView mTouchLightViewLeft;

    private ImageView mTouchLightViewRight;


    /**
     * Key-panel area, shown in place of mTouchZoomView when touch mode is off.
     */
    private LinearLayout mPanelZoomView;
    private ImageView mModeSwitch;

    /**
     * True while switchMode shows the touch area. It starts true in initView and flips on each tap
     * of the mode switch.
     */
    private boolean mIsTouchMode;

    private LinearLayout mPanelCenterView;

    private SenderHandlerThread mRemoteSenderThread;

    private Handler mSenderHandler;

    private RemoteKeyMap mRemoteKeyMap;

    private DeviceFinder mDeviceFinder;
    
    /**
     * Set only by updateTargetDeviceConnectState. While it is false, foundDevice and the
     * scan-timeout callback rewrite the title with the device count, and showDeviceList calls
     * disconnect().
     */
    private boolean mDeviceConnectedFlag;

    /**
     * Copy of the connected device, null while disconnected; handed to the device list window as
     * the previously chosen device.
     */
    private RemoteDevice mCurRemoteDevice;

    /**
     * Name that getIPStrByDeviceName scans for the address sendRemoteKey targets; a name without a
     * dot yields null there.
     */
    private String mCurScreenDeviceName;

    /**
     * Order matters here. myHandler must exist before initView, because initView ends in
     * refreshDeviceName, which posts to it. The sender thread is started before its looper is
     * fetched, since HandlerThread.getLooper returns null for a thread that has not started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_remote);

         MobclickAgent.onEvent(this, "function", "remote");

         mCurRemoteDevice = null;
         
        myHandler = new MyHandler();

        mRemoteKeyMap = new RemoteTaregtv();
        
        mDeviceFinder = new DeviceFinder(this);
        mDeviceFinder.setListener(this);
        
        // Reset before initView so that its refreshDeviceName call takes the state-0 branch, which
        // schedules the ten-second scan stop. Without the reset, the static value may hold a step
        // left by an earlier instance.
        DEVICE_NAME_REFRESH_STATE = 0;
        initView();
        mRemoteSenderThread = new SenderHandlerThread("remoteKeySender");
        mRemoteSenderThread.start();
        // The thread is passed as the Handler.Callback, so every message sent to mSenderHandler is
        // handled by SenderHandlerThread.handleMessage on the sender thread rather than the UI
        // thread.
        mSenderHandler = new Handler(mRemoteSenderThread.getLooper(), mRemoteSenderThread);
    }

    /**
     * Looks up the title bar, mode switch, touch area and key panels, and registers this activity
     * as the click listener on each key. The four direction buttons are given the center panel
     * along with a pressed and a normal background. The method ends by starting the finding
     * animation, so myHandler must already exist.
     */
    private void initView() {
        mTitleBarView = (LinearLayout) findViewById(R.id.title_bar);

        mModeSwitch = (ImageView) findViewById(R.id.mode_switch);
        mModeSwitch.setOnClickListener(this);

        // 获取当前遥控的模式
        mIsTouchMode = true;
        mPanelZoomView = (LinearLayout) findViewById(R.id.key_panel_zoom);
        mTouchZoomView = (FrameLayout) findViewById(R.id.touch_zoom);

        mTouchView = (ViewRemoteTouch) findViewById(R.id.remote_touch_view);
        mTouchView.setListener(this);

        mDeviceNameWrapView = (LinearLayout) findViewById(R.id.device_name_wrap);
        mDeviceNameWrapView.setOnClickListener(this);
        mTitleDeviceName = (TextView) mDeviceNameWrapView.findViewById(R.id.title_headline);
        mDeviceTriangleView = (ImageView) mDeviceNameWrapView.findViewById(R.id.triangle);

        findViewById(R.id.layout_back).setOnClickListener(this);

        // 触摸模式的相关布局
        ImageView remoteBtn = (ImageView) findViewById(R.id.remote_btn_home);
        remoteBtn.setOnClickListener(this);

        remoteBtn = (ImageView) findViewById(R.id.remote_btn_back);
        remoteBtn.setOnClickListener(this);

        remoteBtn = (ImageView) findViewById(R.id.remote_btn_menu);
        remoteBtn.setOnClickListener(this);

        LinearLayout panelMiddlePart = (LinearLayout) findViewById(R.id.remote_panel_middle_part);

        mPanelCenterView = (LinearLayout) panelMiddlePart.findViewById(R.id.remote_touch_center);
        mPanelCenterView.findViewById(R.id.remote_btn_play).setOnClickListener(this);

        ViewRemoteWayBtn upBtn = (ViewRemoteWayBtn) mPanelCenterView.findViewById(R.id.remote_btn_up);
        upBtn.setChangeBgView(mPanelCenterView, R.drawable.remote_center_bg_f_up,
                R.drawable.remote_center_bg);
        upBtn.setOnClickListener(this);

        ViewRemoteWayBtn downBtn = (ViewRemoteWayBtn) mPanelCenterView
                .findViewById(R.id.remote_btn_down);
        downBtn.setChangeBgView(mPanelCenterView, R.drawable.remote_center_bg_f_down,
                R.drawable.remote_center_bg);
        downBtn.setOnClickListener(this);

        ViewRemoteWayBtn leftBtn = (ViewRemoteWayBtn) mPanelCenterView
                .findViewById(R.id.remote_btn_left);
        leftBtn.setChangeBgView(mPanelCenterView, R.drawable.remote_center_bg_f_left,
                R.drawable.remote_center_bg);
        leftBtn.setOnClickListener(this);

        ViewRemoteWayBtn rightBtn = (ViewRemoteWayBtn) mPanelCenterView
                .findViewById(R.id.remote_btn_right);
        rightBtn.setChangeBgView(mPanelCenterView, R.drawable.remote_center_bg_f_right,
                R.drawable.remote_center_bg);
        rightBtn.setOnClickListener(this);

        ImageView panelBtn = (ImageView) panelMiddlePart.findViewById(R.id.remote_btn_go_next);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelMiddlePart.findViewById(R.id.remote_btn_go_previous);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelMiddlePart.findViewById(R.id.remote_btn_channel_up);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelMiddlePart.findViewById(R.id.remote_btn_channel_down);
        panelBtn.setOnClickListener(this);

        LinearLayout panelBottomPart = (LinearLayout) findViewById(R.id.panel_bottom_part);
        panelBtn = (ImageView) panelBottomPart.findViewById(R.id.remote_btn_mute);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelBottomPart.findViewById(R.id.remote_btn_volume_up);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelBottomPart.findViewById(R.id.remote_btn_volume_down);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelBottomPart.findViewById(R.id.remote_btn_keyboard);
        panelBtn.setOnClickListener(this);

        LinearLayout panelTopPart = (LinearLayout) findViewById(R.id.panel_top_part);
        panelBtn = (ImageView) panelTopPart.findViewById(R.id.remote_btn_power);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelTopPart.findViewById(R.id.remote_btn_search);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelTopPart.findViewById(R.id.remote_btn_infor);
        panelBtn.setOnClickListener(this);

        panelBtn = (ImageView) panelTopPart.findViewById(R.id.remote_btn_collect);
        panelBtn.setOnClickListener(this);

        refreshDeviceName();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(LOG_TAG,"onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG,"onResume");
        mDeviceFinder.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG,"onPause");
        mDeviceFinder.pause();
    }

    /**
     * The finder follows the lifecycle: it is started here, resumed in onResume, paused in onPause
     * and stopped in onStop. showDeviceList also pauses and stops it before the list opens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(LOG_TAG,"onStart");
        mDeviceFinder.start();
    }

    @Override
    protected void onStop() {
        Log.i(LOG_TAG,"onStop");
        if (mDeviceFinder != null) {
            mDeviceFinder.stop();
        }

        super.onStop();
    }

    /**
     * Quitting the looper ends the sender thread and discards any key messages still queued on
     * mSenderHandler; RemoteSender.reset() then runs.
     */
    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG,"onDestroy");
        super.onDestroy();
        mRemoteSenderThread.quit();
        RemoteSender.reset();
    }

    /**
     * Runs on MyHandler from the connection callbacks. A connected report with no device is only
     * logged and leaves every field unchanged. A disconnect clears mCurRemoteDevice and shows the
     * found-device count. A connect stores a copy built from the name, address and port and shows
     * "name(host address)".
     */
    private void updateTargetDeviceConnectState(boolean isConnected, RemoteDevice device)
    {
        if (isConnected && (device == null))
        {
            Log.d(LOG_TAG, "updateTargetDeviceConnectState device is null but is connected !!!");
        }
        else
        {
            mDeviceConnectedFlag = isConnected;
            if (!mDeviceConnectedFlag)
            {
                mCurRemoteDevice = null;
                updateTitleByFoundDevice(mDeviceFinder.getDevices().length);
            }
            else
            {
                mCurRemoteDevice = new RemoteDevice(device.getName(), device.getAddress(), device.getPort());
                updateTitleByDeviceName(mCurRemoteDevice.getName() + "("
                        + mCurRemoteDevice.getAddress().getHostAddress() + ")");
            }
        }
    }

    /**
     * Advances the finding animation one step per call and re-posts itself every 500 ms through
     * myHandler. Traced from a fresh start: step 0 shows the base text and schedules the scan
     * stop, steps 1, 2 and 3 append one to three dots, and step 4 shows the base text again. The
     * increment past 4 wraps to 1, so the text cycles every four steps, which is two seconds.
     */
    private void refreshDeviceName()
    {
        String findingNoteStr = getResources().getString(R.string.find_device_ing);
        switch (DEVICE_NAME_REFRESH_STATE)
        {
        // Stop branch: it cancels the pending step and returns without re-posting, so the
        // animation ends here. The title switches to the not-found text only when the finder holds
        // no devices; otherwise it stays as it was.
        case DEVICE_NAME_REFRESH_STATE_SCAN_START_FLAG:
            myHandler.removeMessages(HANDLER_WHAT_ID_DEVICE_NAME_REFRESH);
            if (mDeviceFinder.getDevices().length == 0)
            {
                updateTitleByFoundDevice(0);
            }
            return;

        case 0:
            //自动停止扫描
            myHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ID_SCAN_DEVICE_STOP, 1000 * 10);
            break;
        case 1:
            findingNoteStr += ".";
            break;
        case 2:
            findingNoteStr += "..";
            break;
        case 3:
            findingNoteStr += "...";
            break;
        case 4:

            break;
        // Unknown values return without changing the title or posting another step.
        default:
            return;
        }

        DEVICE_NAME_REFRESH_STATE++;
        if (DEVICE_NAME_REFRESH_STATE > 4)
        {
            DEVICE_NAME_REFRESH_STATE = 1;
        }
        mTitleDeviceName.setText(findingNoteStr);

        myHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ID_DEVICE_NAME_REFRESH, 500);
    }

    /**
     * Ends the finding animation by removing both the pending step and the pending scan stop. It
     * then shows the not-found text for 0, or otherwise fills the count into
     * device_num_string_format; for example, 3 found devices puts 3 into that format.
     */
    private void updateTitleByFoundDevice(int foundNum)
    {
        myHandler.removeMessages(HANDLER_WHAT_ID_DEVICE_NAME_REFRESH);
        myHandler.removeMessages(HANDLER_WHAT_ID_SCAN_DEVICE_STOP);
        if (foundNum == 0)
        {
            mTitleDeviceName.setText(getResources().getString(R.string.not_find_device));
        }
        else
        {
            String formatStr = getResources().getString(R.string.device_num_string_format);
            mTitleDeviceName.setText(String.format(formatStr, foundNum));
        }
    }

    private void updateTitleByDeviceName(String device)
    {
        mTitleDeviceName.setText(device);
    }

    /**
     * Built in onCreate with the no-argument Handler constructor, so it is bound to that thread's
     * looper, and every title and highlight change it makes runs there.
     */
    private class MyHandler extends Handler
    {

        public MyHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case HANDLER_WHAT_ID_UPDATE_LIGHT_VIEW:
                // The delayed message from processRemoteBtn carries the Action, which is mapped
                // back to the same highlight view so it can be hidden.
                updateTouchLightView(false, getTouchLightViewByKey((Action) msg.obj));
                break;
                
            case HANDLER_WHAT_ID_DEVICE_NAME_REFRESH:
                refreshDeviceName();
                break;

            case HANDLER_WHAT_ID_SCAN_DEVICE_STOP:
                // The counter is switched to the stop value before calling refreshDeviceName so
                // that the call takes the stop branch.
                DEVICE_NAME_REFRESH_STATE = DEVICE_NAME_REFRESH_STATE_SCAN_START_FLAG;
                refreshDeviceName();
                break;

            case HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE:
                // arg1 is 1 from onConnectionSuccessful and 0 from onDisconnected; obj is null for
                // a disconnect.
                updateTargetDeviceConnectState(msg.arg1 == 1, (RemoteDevice) msg.obj);
                break;

            default:
                break;
            }

        }
    }

    /**
     * Background looper thread that also serves as the callback of mSenderHandler.
     */
    private class SenderHandlerThread extends HandlerThread implements Handler.Callback {

        /**
         * Constructs a sender thread with the given name.
         *
         * @param name The thread name of this instance
         */
        public SenderHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                // Code 1 carries a RemoteKeyMap.RemoteKey in obj, and the key is sent from this
                // thread.
                case 1:
                    sendRemoteKey((RemoteKeyMap.RemoteKey) message.obj);
                    break;
                default:
                    break;
            }

            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }

    }

    /**
     * A tap on the touch area acts as the select key: it vibrates and then sends ENTER, the same
     * key as the center play button.
     */
    @Override
    public void onTouchClick()
    {
        AndroidTools.vibrate(this, VIBRATE_CYCLE);
        getCommands().keyPress(Key.Code.KEYCODE_ENTER);
    }

    /**
     * Maps the four swipe directions to D-pad actions and passes them to processRemoteBtn. Any
     * other non-null direction returns early, and a null direction leaves the action null, so
     * nothing is sent.
     */
    @Override
    public void onTouchMove(ViewRemoteTouch.MoveWay moveWay, int space)
    {
        Action ka = null;
        if (moveWay != null)
        {
            if (moveWay == ViewRemoteTouch.MoveWay.TOWARD_DOWN)
            {
                ka = Action.DPAD_DOWN;
            }
            else if (moveWay == ViewRemoteTouch.MoveWay.TOWARD_UP)
            {
                ka = Action.DPAD_UP;
            }
            else if (moveWay == ViewRemoteTouch.MoveWay.TOWARD_LEFT)
            {
                ka = Action.DPAD_LEFT;
            }
            else if (moveWay == ViewRemoteTouch.MoveWay.TOWARD_RIGHT)
            {
                ka = Action.DPAD_RIGHT;
            }
            else
            {
                return;
            }

        }
        if (ka != null)
        {
            processRemoteBtn(ka);
        }
    }
    
    /**
     * Power is sent only after the user confirms in a dialog; the cancel listener adds nothing
     * beyond the dialog closing.
     */
    private void processPowerKeyPress()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.poweroff_note);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getCommands().keyPress(Key.Code.KEYCODE_POWER);
            }
        });
        
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                
            }
        });
        dialogBuilder.show();
    }

    /**
     * Dispatches by view id. Most keys vibrate and then send one key code. The exceptions are
     * power, which asks for confirmation first; the keyboard key, which opens
     * ActivityRemoteKeyboard; back, which finishes the activity; and the title area, which toggles
     * the device list.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.layout_back:
            finish();
            break;

        case R.id.device_name_wrap:
            // The triangle's selected state tracks whether the list is open. A tap while it is
            // unselected opens the list; a tap while it is selected only clears the state; the
            // window's onDismiss clears it as well.
            boolean isSelected = mDeviceTriangleView.isSelected();
            if (!isSelected)
            {
                showDeviceList(mTitleBarView);
            }
            mDeviceTriangleView.setSelected(!isSelected);
            break;

        case R.id.mode_switch:
            switchMode();
            break;

        case R.id.remote_btn_power:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            processPowerKeyPress();
            break;

        case R.id.remote_btn_search:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_SEARCH);
            break;

        case R.id.remote_btn_collect:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_BOOKMARK);
            break;

        case R.id.remote_btn_infor:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_INFO);
            break;

        case R.id.remote_btn_go_previous:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_MEDIA_PREVIOUS);
            break;

        case R.id.remote_btn_channel_up:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_CHANNEL_UP);
            break;

        case R.id.remote_btn_left:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_DPAD_LEFT);
            break;
        case R.id.remote_btn_up:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_DPAD_UP);
            break;
        case R.id.remote_btn_play:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_ENTER);
            break;
        case R.id.remote_btn_down:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_DPAD_DOWN);
            break;
        case R.id.remote_btn_right:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_DPAD_RIGHT);
            break;
        case R.id.remote_btn_go_next:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_MEDIA_NEXT);
            break;
        case R.id.remote_btn_channel_down:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_CHANNEL_DOWN);
            break;
        case R.id.remote_btn_mute:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_MUTE);
            break;
        case R.id.remote_btn_volume_down:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_VOLUME_DOWN);
            break;
        case R.id.remote_btn_volume_up:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_VOLUME_UP);
            break;
        case R.id.remote_btn_keyboard:

            AndroidTools.vibrate(this, VIBRATE_CYCLE);

            Intent intent = new Intent(this, ActivityRemoteKeyboard.class);
            startActivity(intent);
            break;

        case R.id.remote_btn_home:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_HOME);
            break;

        case R.id.remote_btn_back:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_BACK);
            break;

        case R.id.remote_btn_menu:
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            getCommands().keyPress(Key.Code.KEYCODE_MENU);
            break;
        default:
            break;
        }
    }

    /**
     * Flips mIsTouchMode and shows exactly one of the touch area and the key panel, changing the
     * switch's background to match.
     */
    private void switchMode() {
        mIsTouchMode = !mIsTouchMode;
        if (mIsTouchMode) {
            mModeSwitch.setBackgroundResource(R.drawable.selector_remote_mode_panel_btn_bg);
            mTouchZoomView.setVisibility(View.VISIBLE);
            mPanelZoomView.setVisibility(View.GONE);
        } else {
            mModeSwitch.setBackgroundResource(R.drawable.selector_remote_mode_touch_btn_bg);
            mPanelZoomView.setVisibility(View.VISIBLE);
            mTouchZoomView.setVisibility(View.GONE);
        }
    }

    /**
     * Used for swipe directions. It vibrates, lights the matching highlight, runs the action
     * against the command sender, then posts the action to myHandler so the highlight is hidden
     * 200 ms later. Each call posts its own message, so rapid swipes each schedule a separate
     * hide.
     */
    private void processRemoteBtn(Action action) {
        if (action != null) {
            AndroidTools.vibrate(this, VIBRATE_CYCLE);
            updateTouchLightView(true, getTouchLightViewByKey(action));

            action.execute(getCommands());
            Message updateUIMsg = new Message();
            updateUIMsg.what = HANDLER_WHAT_ID_UPDATE_LIGHT_VIEW;
            updateUIMsg.obj = action;
            myHandler.sendMessageDelayed(updateUIMsg, 200);
        }
    }

    /**
     * Only the four D-pad actions map to a view; any other action, or null, gives null, which
     * updateTouchLightView ignores.
     */
    private View getTouchLightViewByKey(Action action)
    {
        View view = null;
        if (action != null)
        {
            if (action.equals(Action.DPAD_LEFT))
            {
                view = mTouchLightViewLeft;
            }
            else if (action.equals(Action.DPAD_RIGHT))
            {
                view = mTouchLightViewRight;
            }
            else if (action.equals(Action.DPAD_UP))
            {
                view = mTouchLightViewTop;
            }
            else if (action.equals(Action.DPAD_DOWN))
            {
                view = mTouchLightViewBottom;
            }

        }
        return view;
    }

    private void updateTouchLightView(boolean isLight, View view)
    {
        if (view != null)
        {
            view.setVisibility(isLight ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Discovery is paused and stopped before the list opens, and when no device is connected the
     * base activity's disconnect() runs first. The window is created once, with the current device
     * and a visible refresh indicator; on later opens only its previous device is updated before
     * show().
     */
    private void showDeviceList(View anchor)
    {         
        mDeviceFinder.pause();
        mDeviceFinder.stop();
        
        if (!mDeviceConnectedFlag)
        {
            disconnect();
        }
        
        if (mRemoteDeviceListWindow == null)
        {
            mRemoteDeviceListWindow = new WindowRemoteDeviceList(anchor, this, mCurRemoteDevice);
            mRemoteDeviceListWindow.setFreshProgressVisible(true);
            mRemoteDeviceListWindow.setListener(new WindowRemoteDeviceList.WindowRemoteDeviceListener() {
                
                @Override
                public void onDismiss()
                {
                    mDeviceTriangleView.setSelected(false);
                }
                
                @Override
                public void onItemClick(RemoteDevice curDevice)
                {
                    // Choosing an item passes the device to setTargetDevice, which ignores a null
                    // choice.
                    setTargetDevice(curDevice);
                }
            });
        }
        else
        {
            mRemoteDeviceListWindow.setPreviouDevice(mCurRemoteDevice);
        }
        
        mRemoteDeviceListWindow.show();
    }

    /**
     * Sets the connection manager's target and tells the manager that discovery is finished, then
     * calls connectOrFinish, in that order.
     */
    private void setTargetDevice(RemoteDevice device) {
        if (device != null) {
            getConnectionManager().setTarget(device);
            getConnectionManager().deviceFinderFinished();

            connectOrFinish();
        }
    }

    /**
     * Runs on the sender thread. The address comes from mCurScreenDeviceName through
     * getIPStrByDeviceName. When the address is empty a toast is shown; otherwise the key is
     * translated by mRemoteKeyMap and passed to RemoteSender together with that address.
     */
    private void sendRemoteKey(RemoteKeyMap.RemoteKey key) {
        String devIPStr = getIPStrByDeviceName(mCurScreenDeviceName);
        if (StringUtils.IsEmpty(devIPStr)) {
            AndroidTools.ToastShow(this, "未发现设备或者IP", false);
        } else {
            RemoteSender.sendRemoteKey(mRemoteKeyMap.getKeyValue(key), devIPStr);
        }
    }

    /**
     * Cuts an address-like span out of a device name using its first and last dots. Each failed
     * check returns null: an empty name, no dot, a start that does not land before the first dot,
     * a last dot at or before the start, or an end that stays on the last dot.
     */
    private String getIPStrByDeviceName(String deviceName) {
        String ip = null;
        if (!StringUtils.IsEmpty(deviceName)) {
            int firstPointPos = deviceName.indexOf(".");
            if (firstPointPos != -1) {
                // The start steps back from the character just before the first dot, at most three
                // times, so with enough characters in front it lands four places before that dot.
                // When the position is already below 0 at the top of a step, it is raised by one
                // and the loop stops; a dot at index 0 therefore leaves the start on the dot and
                // gives null.
                int curPos = firstPointPos - 1;
                int i;
                for (i = 0; i < 3; i++) {
                    if (curPos < 0) {
                        curPos++;
                        break;
                    }
                    curPos--;
                }

                if (curPos == firstPointPos) {
                    return ip;
                }

                if (curPos > firstPointPos) {
                    return ip;
                }

                int startPos = curPos;
                int lastPointPos = deviceName.lastIndexOf(".");
                if (lastPointPos == -1) {
                    return ip;
                }

                if (lastPointPos <= startPos) {
                    return ip;
                }

                // The end starts just after the last dot and moves forward at most three steps.
                // Once it reaches the name's length it steps back one and stops, and substring
                // takes the text from startPos up to, but not including, this end.
                curPos = lastPointPos + 1;
                int length;
                for (i = 0; i < 3; i++) {
                    try {
                        length = deviceName.length();
                    } catch (NumberFormatException e) {
                        curPos--;
                        break;
                    }
                    if (curPos >= length) {
                        curPos--;
                        break;
                    } else {
                        curPos++;
                    }
                }

                if (curPos == lastPointPos) {
                    return ip;
                }
                ip = deviceName.substring(startPos, curPos);
            }
        }

        return ip;
    }

    /**
     * Only SCAN_TIMEOUT is acted on. The finder is stopped and, when nothing is connected, the
     * title shows how many devices were found, which also cancels the animation.
     */
    @Override
    public void onStop(DeviceFinder.DeviceFinderListener.StopReason reason)
    {
        Log.d(LOG_TAG, "DeviceFinder onStop by " + reason.toString());
        if (reason.equals(DeviceFinder.DeviceFinderListener.StopReason.SCAN_TIMEOUT))
        {
            mDeviceFinder.stop();
            if (!mDeviceConnectedFlag)
            {
                updateTitleByFoundDevice(mDeviceFinder.getDevices().length);                               
            }
        }

    }

    /**
     * Each new device refreshes the count in the title while nothing is connected; the first such
     * refresh also cancels the animation and the pending scan stop.
     */
    @Override
    public void foundDevice(RemoteDevice device)
    {
        Log.d(LOG_TAG, "DeviceFinder foundDevice : " + device.toString());
        if (!mDeviceConnectedFlag)
        {
            updateTitleByFoundDevice(mDeviceFinder.getDevices().length);            
        }
    }
    
    /**
     * After the base class handles the connection, the device is passed to myHandler with arg1 set
     * to 1 so the title update runs on that handler's thread; a null device posts nothing.
     */
    @Override
    public void onConnectionSuccessful(ICommandSender sender, RemoteDevice remoteDevice) {
        super.onConnectionSuccessful(sender, remoteDevice);
        if (remoteDevice != null) {
            Log.d(LOG_TAG,"onConnectionSuccessful device name = " + remoteDevice.getName() + ", " +"device ip =" + remoteDevice.getAddress().getHostAddress());
            Message msg =new Message();
            msg.what = HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE;
            msg.arg1 = 1;
            msg.obj = remoteDevice;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Posts arg1 set to 0 with no device, which makes updateTargetDeviceConnectState clear the
     * current device and show the found-device count.
     */
    @Override
    public void onDisconnected() {
        super.onDisconnected();
        Message msg =new Message();
        msg.what = HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE;
        msg.arg1 = 0;
        myHandler.sendMessage(msg);
    }

}
