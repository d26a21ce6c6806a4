/*
 * Drives the home screen, which has a slide-out menu, a scrolling stack of content columns loaded
 * from the app's data center, a push button for choosing a playback renderer, and two app-update
 * flows. Startup work is staged through mBaseHandler. The first onResume loads a web page for
 * definition parsing and queues the desktop build at 500 ms. The local media scan follows once the
 * columns appear, DLNA starts at 5 s, and the cover checks run at 10 s and 15 s. Callbacks from
 * the version manager, download manager, hifi manager and home-channel manager become handler
 * messages, toasts or dialogs. Observers are set in onResume and cleared in onPause, and the hifi
 * scan runs between onStart and onStop.
 */
package com.rennevik.client.ui_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ApkDownloadMgr;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.HifiManager;
import com.rennevik.client.app.HomeChannelDevManager;
import com.rennevik.client.app.JSParsedData;
import com.rennevik.client.app.VersionUpdateMgr;
import com.rennevik.client.app.component.SoundEffectiveManager;
import com.rennevik.client.data.DeviceInfo;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.GameApk;
import com.rennevik.client.ui.ActivityAbout;
import com.rennevik.client.ui.ActivityFirstRunHelpTips;
import com.rennevik.client.ui.ActivityRemote;
import com.rennevik.client.ui.JsVideoPlayParser;
import com.rennevik.onlineVersionChecker.VersionCheckerBinder;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.MediaPushPlayState;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * 主页面
 *
 */
public class ActivityMainV2 extends BaseActivity implements View.OnClickListener, VersionUpdateMgr.VersionCheckResultListener, DialogWarnning.OnForceFlagClickBackListener {
    /**
     * Tag for every log line in this class and the name that GetName returns.
     */
    private static String LOG_TAG = "ActivityMainV2";

    //for handler Msg
    private static final int MSG_WHAT_ID_INIT_COLUMN_VIEW = BASE_MSG_WHAT_ID + 1;
    /**
     * Sent both by the parser's page-load callback and by onResume when no definitions are known
     * yet; handleMessage acts on it only after the web page has loaded.
     */
    private static final int MSG_WHAT_ID_GET_ONLINE_VIDEO_VERSION_LIST = BASE_MSG_WHAT_ID + 2;
    private static final int MSG_WHAT_ID_CHECK_NETWORK_ENV = BASE_MSG_WHAT_ID + 3;
    private static final int MSG_WHAT_ID_CHECK_NEW_VERSION = BASE_MSG_WHAT_ID + 4;
    private static final int MSG_WHAT_ID_CHECK_VERSION_ONERR = BASE_MSG_WHAT_ID + 5;
    private static final int MSG_WHAT_ID_CHECK_VERSION_ONRESULT = BASE_MSG_WHAT_ID + 6;
    private static final int MSG_WHAT_ID_VERSION_DOWNLOAD_OK = BASE_MSG_WHAT_ID + 7;
    private static final int MSG_WHAT_ID_VERSION_DOWNLOAD_FAIL = BASE_MSG_WHAT_ID + 8;
    private static final int MSG_WHAT_ID_VERSION_DOWNLOAD_PROGRESS = BASE_MSG_WHAT_ID + 9;
    private static final int MSG_WHAT_ID_CHECK_DESKTOP_COVER = BASE_MSG_WHAT_ID + 11;
    /**
     * When handled, this starts the background download of the new version, exactly as a confirmed
     * update dialog does.
     */
    private static final int MAG_WHAT_ID_FORCE_FLAG_BACK = BASE_MSG_WHAT_ID + 12;

    /**
     * Queued 2000 ms after the desktop columns are built; the scan itself runs only if the local
     * media manager reports that no earlier scan has happened.
     */
    private static final int MSG_WHAT_ID_SCAN_LOCAL_MEDIA = BASE_MSG_WHAT_ID + 13;
    private static final int MSG_WHAT_ID_INIT_DLNA = BASE_MSG_WHAT_ID + 14;
    private static final int MSG_WHAT_ID_CHECK_STARTUP_COVER = BASE_MSG_WHAT_ID + 15;
    private static final int MSG_WHAT_ID_INIT_DESKTOP = BASE_MSG_WHAT_ID + 16;

    /**
     * Created and synced in onCreate, then opened by the feedback entry of the left menu.
     */
    private FeedbackAgent mFeedbackAgent;

    /**
     * Set once the parser's web page has finished loading; until then a definition-list message is
     * only logged and dropped.
     */
    private boolean mIsJsReady = false;
    /**
     * Built lazily by getDeviceList on the first push-button click and reused afterwards, so its
     * listener and initial selection are set only once per activity.
     */
    private WindowDMRDeviceListLikeDialog mDeviceListWindow = null;
    /**
     * Holds the renderer last chosen in the device window, seeded from the DLNA client's current
     * renderer name when the window is first built.
     */
    private String mSelectedDevUuid = null;
    /**
     * Cleared when a version-check result arrives and set when the new package finishes
     * downloading; OnForceDoDownload reads it to choose between downloading and installing.
     */
    private boolean mIsToDownloadOrDownloaded = false;

    //for menu
    private static final int MENU_INDEX_CONFIG_HIFI = 0;
    /**
     * Positions in the left menu list. They must match the order in which initLeftMenu adds items,
     * because the item click handler switches on the clicked position and the home-channel
     * observer marks the item at MENU_INDEX_CONFIG_HIFI.
     */
    private static final int MENU_INDEX_REMOTE = 1;
    private static final int MENU_INDEX_CONTENTMGR = 2;
    private static final int MENU_INDEX_SETTING = 3;
    private static final int MENU_INDEX_GUIDE = 4;
    private static final int MENU_INDEX_FEEDBACK = 5;
    private static final int MENU_INDEX_BUY = 6;
    private static final int MENU_INDEX_ABOUT = 7;

    /**
     * Attached in initLeftMenu, which also installs the activity's content layout through it, so
     * every findViewById in init depends on initLeftMenu having run first.
     */
    private MenuDrawer mMenuDrawer;

    /**
     * 内容view
     */
    private LinearLayout mScrollContentView;
    /**
     * Scrolled to the bottom when certain columns expand; mScrollContentView inside it gets one
     * ViewContentColumn per desktop column, and onResume casts every child back to that type.
     */
    private ScrollView mScrollView;
    private ImageButton mPushBtn;
    private ProgressBar mProgressBar;
    /**
     * Red dot on the menu button, shown when a new home-channel device is found and hidden once
     * the device entry of the menu is opened.
     */
    private ImageView mImgRedDotMain;

    /**
     * Created on the first onResume by getOnlineVideoVersionListFromServer; the handler calls it
     * only after mIsJsReady has been set.
     */
    private JsVideoPlayParser mJsParser;

    /**
     * Column callbacks. Expanding certain columns scrolls the page to the bottom, and entry clicks
     * in column 6, the game column added in onLoadedAllDataFromDb, drive the apk download manager.
     */
    private ViewContentColumn.OnContentClickListener mOnContentClickListener = new ViewContentColumn.OnContentClickListener() {

        @Override
        public void onColumnTitleBarClick(String titleName, boolean isExtend) {
            Log.i(LOG_TAG, "click clonum : " + titleName + "  isExtend: " + isExtend);
            // Only an expand of the column titled "更多" or "电视剧" scrolls; a collapse, or a click on
            // any other column, leaves the scroll position alone.
            if (("更多".equals(titleName) || "电视剧".equals(titleName)) && isExtend) {
                // Posting defers fullScroll until the current click handling has returned, instead
                // of scrolling in the middle of the column's own click processing.
                mBaseHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }

        @Override
        public void onEntryClick(int columnIndex, int entryIndex) {
            Log.i(LOG_TAG, "columnIndex: " + columnIndex + " entryIndex: " + entryIndex);

            // Game entries carry column id 6, and the entry index doubles as the apk id that
            // getApkNameByPos and getApkUrlByPos map for ids 0 to 5; clicks in other columns are
            // only logged here.
            if (columnIndex == 6) {
                final int id = entryIndex;
                // The download manager's state for this id picks the action: offer a download when
                // there is none or it is unfinished, toast while one is running, and install once
                // the file is complete. Any other state does nothing.
                int state = mApp.getApkDownloadMgr().getDownloadState(id);
                switch (state) {
                    case GameApk.STATE_NOT_DOWNLOAD:
                    case GameApk.STATE_DOWNLOAD_UNFINISHED: {
                        final DialogWarnning dialog = new DialogWarnning(ActivityMainV2.this, false);
                        dialog.setParameters(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AndroidTools.ToastShow(ActivityMainV2.this, "开始下载   " + getApkNameByPos(id), false);
                                // The file is saved under the display title plus an ".apk" suffix,
                                // and its url comes from the matching position in getApkUrlByPos.
                                // For example, id 2 uses the third title and the third address.
                                mApp.getApkDownloadMgr().toDownloadFile(id, getApkNameByPos(id) + ".apk", getApkUrlByPos(id));
                                dialog.cancel();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        }, "下载安装   " + getApkNameByPos(id) + " ?");
                        // resetIcon is called after showDialog, on a dialog that is already
                        // showing.
                        dialog.showDialog();
                        dialog.resetIcon();

                        break;
                    }
                    case GameApk.STATE_DOWNLOADING: {
                        AndroidTools.ToastShow(ActivityMainV2.this, "正在下载中   请稍作等待...", false);
                        break;
                    }
                    case GameApk.STATE_DOWNLOAD_OVER: {
                        // The saved path is looked up from the manager by the same id that the
                        // download was started with.
                        String f = mApp.getApkDownloadMgr().getFileSavePath(id);
                        Log.i(LOG_TAG, "has download over file at: " + f);
                        mApp.getApkDownloadMgr().toInstallApk(f);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Maps an apk id to its display title for ids 0 to 5; any other id falls through every case
     * and returns an empty string.
     */
    private String getApkNameByPos(int pos) {
        String n = "";
        switch (pos) {
            case 0: {
                n = "3D极速飞车";
                break;
            }
            case 1: {
                n = "捕鱼去哪儿";
                break;
            }
            case 2: {
                n = "雷霆传说";
                break;
            }
            case 3: {
                n = "萌宠泡泡龙";
                break;
            }
            case 4: {
                n = "天天爱闯关";
                break;
            }
            case 5: {
                n = "天天跑酷";
                break;
            }
        }
        return n;
    }

    /**
     * Download address for the same ids 0 to 5 as getApkNameByPos, so the two switches must be
     * kept in step; any other id returns an empty string.
     */
    private String getApkUrlByPos(int pos) {
        String n = "";
        switch (pos) {
            case 0: {
                n = "http://apk.example/files/fanwei_new1_zdh02n_zdh02n.apk";
                break;
            }
            case 1: {
                n = "http://apk.example/files/BuYuQuNa_PuTong_1.42.apk";
                break;
            }
            case 2: {
                n = "http://apk.example/files/leitingchuanshuo_0805.apk";
                break;
            }
            case 3: {
                n = "http://apk.example/files/mengchongppl0801.apk";
                break;
            }
            case 4: {
                n = "http://apk.example/files/tiantianaichuangguan_7282.apk";
                break;
            }
            case 5: {
                n = "http://apk.example/files/TianTianPaoKu3_7-24.apk";
                break;
            }
        }
        return n;
    }

    private ListView mMenuListView;
    private MenuAdapter mMenuAdapter;
    /**
     * Set on the download manager in onCreate. Progress is only logged, a finished download is
     * installed at once, and a failure is toasted together with the game's title.
     */
    private ApkDownloadMgr.DownloadListener mDownloadListener = new ApkDownloadMgr.DownloadListener() {

        @Override
        public void onProgress(int id, int percent) {
            Log.i(LOG_TAG, "onProgress: " + getApkNameByPos(id) + "  %" + percent);
        }

        @Override
        public void onDownloadOver(int id) {
            Log.i(LOG_TAG, "onDownloadOver: " + getApkNameByPos(id));
            // The path is read on the reporting thread before the hop, and the final local lets
            // the runnable capture it.
            final String f = mApp.getApkDownloadMgr().getFileSavePath(id);
            // runOnUiThread makes the install request here, and the failure toast below, run on
            // the UI thread whichever thread the manager reports from.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mApp.getApkDownloadMgr().toInstallApk(f);
                }
            });
        }

        @Override
        public void onDownFailed(int id) {
            Log.i(LOG_TAG, "onDownFailed");
            final int i2 = id;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AndroidTools.ToastShow(ActivityMainV2.this, getApkNameByPos(i2) + " 下载失败", false);
                }
            });
        }
    };

    /**
     * Registered in onCreate. After the database load it adds the game column if the data center
     * asks for one, initialises the apk download manager with this activity and starts the online
     * frame-data check.
     */
    private DataCenter.OnDataCenterLoadListener mOnDataCenterLoadListener = new DataCenter.OnDataCenterLoadListener() {

        @Override
        public void onLoadedAllDataFromDb() {
            Log.i(LOG_TAG, "onLoadedAllDataFromDb");

            // The callback can arrive after the app has stopped reporting itself initialised;
            // returning then skips the column setup and the manager initialisation.
            if (!mApp.hasInited()) {
                Log.w(LOG_TAG, "app has finished");
                return;
            }

            //add game
            if (mApp.getDataCenter().isNeedAddColumnGame()) {
                VideoColumn column = new VideoColumn();
                // The new column's id is the current column count; for example, with six desktop
                // columns it gets id 6.
                column.mDBId = mApp.getDataCenter().getDesktopColumn().size();
                column.mDisplayName = "游戏";
                column.mExtendedFlag = true; // 默认都展开
                mApp.getDataCenter().addColumnGame(column);

                String[] mstrname = getResources().getStringArray(R.array.entry_name_game);
                String[] mstrImgPath = getResources().getStringArray(R.array.entry_cover_name_game);

                // Creates one local entry per name in R.array.entry_name_game, with ids from 20000
                // upward (20000 to 20005 for six names) and the fixed column id 6. The cover comes
                // from the same index of R.array.entry_cover_name_game, so that array needs at
                // least as many items as the name array.
                for (int i = 0; i < mstrname.length; i++) {
                    VideoEntry entry = new VideoEntry(VideoEntry.VEType.TLocal);
                    entry.setId(i + 20000);
                    entry.mDBColumnId = 6;
                    // The display name stays empty while mHasDisplayName is true; the title shown
                    // for a game comes from getApkNameByPos only in the download dialogs and
                    // toasts.
                    entry.mDisplayName = "";
                    entry.mOnDeskTop = true;
                    entry.mHasDisplayName = true;
                    entry.setCoverImagePath(mstrImgPath[i]);
                    mApp.getDataCenter().addNewEntry(entry);
                }
            }

            mApp.getApkDownloadMgr().init(ActivityMainV2.this);

            // 检查在线数据
            mApp.getDataCenter().getFrameData().checkOnlineFrameData();
        }

        @Override
        public void onFirstRunInitOver() {
            Log.i(LOG_TAG, "onFirstRunInitOver");
            if (!mApp.hasInited()) {
                Log.w(LOG_TAG, "app has finished");
                return;
            }
        }


    };

    /**
     * Closes the drawer first, then dispatches on the list position using the MENU_INDEX
     * constants; positions beyond the eight items hit the empty default.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            Log.i(LOG_TAG, "menu position: " + position);
            mMenuDrawer.closeMenu();

            switch (position) {
                case MENU_INDEX_REMOTE: {
                    // On Android API level 19 and above the remote entry only shows a reminder
                    // toast and does not open ActivityRemote.
                    if (AndroidTools.getAndroidOSVersion() >= 19) {
                        AndroidTools.ToastShow(ActivityMainV2.this,"请确保您的Targetv盒子处于开启状态", false);
                        break;
                    }
                    Intent intent1 = new Intent(ActivityMainV2.this, ActivityRemote.class);
                    startActivity(intent1);
                    break;
                }
                case MENU_INDEX_CONFIG_HIFI: {
                    // Opening the device entry while it carries a new-device mark clears that mark
                    // and the main red dot and refreshes the list. It also tells the home-channel
                    // manager to ignore further new-device notices before starting the hifi config
                    // screen.
                    if (mMenuAdapter.getItems().get(MENU_INDEX_CONFIG_HIFI).mHasNewMsg) {
                        mImgRedDotMain.setVisibility(View.GONE);
                        mMenuAdapter.getItems().get(MENU_INDEX_CONFIG_HIFI).mHasNewMsg = false;
                        mMenuAdapter.notifyDataSetChanged();
                        mApp.getHomeChannelDevManager().setIsIgnoreNewDevNotify(true);
                    }

                    Intent intent = new Intent(ActivityMainV2.this, ActivityHIFIConfig.class);
                    startActivity(intent);
                    break;
                }
                case MENU_INDEX_CONTENTMGR: {
                    Log.i(LOG_TAG, "subscribe");
                    Intent intent6 = new Intent(ActivityMainV2.this, ActivityMainContentMgr.class);
                    startActivity(intent6);
                    break;
                }
                case MENU_INDEX_SETTING: {
                    Log.i(LOG_TAG, "settings");
                    Intent intent7 = new Intent(ActivityMainV2.this, ActivitySetting.class);
                    startActivity(intent7);
                    break;
                }
                case MENU_INDEX_GUIDE: {
                    ActivityFirstRunHelpTips.enterAppGuid(ActivityMainV2.this);
                    break;
                }
                case MENU_INDEX_FEEDBACK: {
                    Log.i(LOG_TAG, "feedback");
                    mFeedbackAgent.startFeedbackActivity();
                    break;
                }
                case MENU_INDEX_BUY: {
                    AndroidTools.ToastShow(ActivityMainV2.this, R.string.v2_buy_note, false);
                    break;
                }
                case MENU_INDEX_ABOUT: {
                    Log.i(LOG_TAG, "about us");
                    Intent intent8 = new Intent(ActivityMainV2.this, ActivityAbout.class);
                    startActivity(intent8);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Mirrors the ignore checkbox of the update dialog; it is read when the user declines, so that
     * Umeng records this version as ignored.
     */
    private boolean mIsSelectIgnoreThisVersion = false;


    @Override
    public String GetName() {
        return LOG_TAG;
    }

    /**
     * Turns off Umeng's own update popup so that the listener below can show DialogUpdate instead,
     * then starts the update check and the feedback sync. Only when the app is initialised does it
     * register the data-center and download listeners and build the views; otherwise nothing is
     * built and onResume finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        UmengUpdateAgent.setUpdateAutoPopup(false);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        if (!UmengUpdateAgent.isIgnore(ActivityMainV2.this, updateInfo)) {
                            showUpdateDialog(updateInfo);
                        } else {
                            Log.i(LOG_TAG, "this version is has ignored");
                        }
                        break;
                }
            }
        });

        // The listener is set before update is called, so the check result reaches it.
        UmengUpdateAgent.update(this);

        mFeedbackAgent = new FeedbackAgent(this);
        mFeedbackAgent.sync();

        if (mApp.hasInited()) {
            mApp.getDataCenter().registerListener(mOnDataCenterLoadListener);
            mApp.getApkDownloadMgr().setDownloadListener(mDownloadListener);
            init();
        }
    }

    /**
     * Must run after initLeftMenu, which installs v2_a_main as the content view. It wires the four
     * header controls to onClick and caches the views that the rest of the class uses.
     */
    private void init() {
        initLeftMenu();

        LinearLayout btn = (LinearLayout) findViewById(R.id.btn_menu);
        btn.setOnClickListener(this);

        mImgRedDotMain = (ImageView) findViewById(R.id.img_red_dot);

        ImageButton btn1 = (ImageButton) findViewById(R.id.btn_search);
        btn1.setOnClickListener(this);

        TextView btn2 = (TextView) findViewById(R.id.btn_subscribe);
        btn2.setOnClickListener(this);

        mPushBtn = (ImageButton) findViewById(R.id.btn_push);
        mPushBtn.setOnClickListener(this);//pushBtn

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mScrollContentView = (LinearLayout) findViewById(R.id.scroll_content);

        mProgressBar = (ProgressBar) findViewById(R.id.loading);
    }

    /**
     * The drawer overlays the content and opens from a swipe anywhere on the screen. Its width is
     * two thirds of the screen width plus 40, so a width of 1080 gives 760. The order of the items
     * added here fixes the meaning of the MENU_INDEX constants.
     */
    private void initLeftMenu() {
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
        mMenuDrawer.setContentView(R.layout.v2_a_main);
        View view = getLayoutInflater().inflate(R.layout.v2_left_menu, null);
        mMenuDrawer.setMenuView(view);

        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        mMenuDrawer.setMenuSize(AndroidTools.getScreenWidth(this) * 2 / 3 + 40);
        mMenuDrawer.setDropShadowSize(AndroidTools.dip2px(this, 10.0F));

        Resources resource = getResources();
        List<MenuItem> items = new ArrayList<MenuItem>();
        // The arguments are the title, the group-start flag, the group-end flag, the icon, the
        // trailing image and the new-message flag; the two group flags decide which separators
        // MenuAdapter shows.
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_my_devs), true, false, R.drawable.v2_left_menu_my_dev, R.drawable.v2_left_menu_enter_n, false));
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_remote), false, false, R.drawable.v2_left_menu_remote_control, R.drawable.v2_left_menu_enter_n, false));
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_subscribe), false, false, R.drawable.v2_left_menu_contentmgr, R.drawable.v2_left_menu_enter_n, false));
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_settings), false, true, R.drawable.v2_left_menu_settins, R.drawable.v2_left_menu_enter_n, false));
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_guide), true, false, R.drawable.v2_left_menu_guide, R.drawable.v2_left_menu_enter_n, false));
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_feedback), false, false, R.drawable.v2_left_menu_feedback, R.drawable.v2_left_menu_enter_n, false));
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_buy), false, true, R.drawable.v2_left_menu_buy, R.drawable.v2_left_menu_enter_n, false));
        items.add(new MenuItem(resource.getString(R.string.v2_left_menu_about_us), true, true, R.drawable.v2_left_menu_about_us, R.drawable.v2_left_menu_enter_n, false));

        mMenuListView = (ListView) view.findViewById(R.id.list_view_menu);
        mMenuAdapter = new MenuAdapter(items);
        mMenuListView.setAdapter(mMenuAdapter);
        mMenuListView.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Creates the renderer window once, anchored to the push button, and preselects the DLNA
     * client's current renderer when one exists. Later calls return the same window.
     */
    private WindowDMRDeviceListLikeDialog getDeviceList() {
        if (mDeviceListWindow == null) {
            mDeviceListWindow = new WindowDMRDeviceListLikeDialog(mPushBtn, ActivityMainV2.this);
            mDeviceListWindow.setPhoneDevFlag(false);
            String curDmr = mApp.getDlnaClient().getCurDmrName();
            if (curDmr != null) {
                mDeviceListWindow.setSelectDmr(curDmr);
                mSelectedDevUuid = curDmr;
            }
            mDeviceListWindow.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener() {

                @Override
                public void onRefresh() {
                }

                @Override
                public void onDismiss() {
                    Log.i(LOG_TAG, "onDismiss");
                }

                @Override
                public void onItemClick(String itemUuid) {

                    // An empty uuid is ignored. For a chosen device, the player is reopened only
                    // when the push state has a valid media url, belongs to that same device and
                    // is not stopped; otherwise a toast says that this TV is not playing pushed
                    // media.
                    if (!StringUtils.IsEmpty(itemUuid)) {
                        final boolean isReenter;
                        mApp.getDlnaClient().getCurDmrName();
                        MediaPushPlayState state = mApp.getDlnaClient().getPushMediaPlayState();
                        if (state.getMediaUrl().equals(MediaPushPlayState.INVALID_STRING) || !itemUuid.equals(state.getDmrUuid()) || state.getPlayState() == Constants.MediaPlayState.STOPED){
                            isReenter = false;
                        } else {//重新进入播放页面
                            Log.i(LOG_TAG, "reenter");
                            isReenter = true;
                        }

                        // The choice is stored even when no playback screen is reopened.
                        mSelectedDevUuid = itemUuid;
                        if(isReenter){
                            ActivityLocalVideoPlaying.enter(ActivityMainV2.this, state.getMediaName(), state.getMediaUrl(), true, true);
                        }else {
                            AndroidTools.ToastShow(ActivityMainV2.this, "此电视没有进行推屏播放", false);
                        }
                    }
                }
            });
        }

        return mDeviceListWindow;
    }

    /**
     * Stores the web view's user agent in Config, then builds the JS parser on R.id.parse_webview.
     * The page-load callback sets mIsJsReady and queues the definition request. The definition
     * callback hands the list to the video definition manager, which onResume checks to decide
     * whether to ask again.
     */
    private void getOnlineVideoVersionListFromServer() {
        WebView webview = (WebView) findViewById(R.id.parse_webview);
        Config.setValue(Config.CONFIG_KEY_USER_AGENT, webview.getSettings().getUserAgentString());

        mJsParser = new JsVideoPlayParser(this, webview, new JsVideoPlayParser.IParsObserver() {

            @Override
            public void onPageLoadFinished() {
                Log.i(LOG_TAG, "onPageLoadFinished, webview has loaded !");
                mIsJsReady = true;

                if (mBaseHandler != null) {
                    mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_GET_ONLINE_VIDEO_VERSION_LIST);
                }
            }

            @Override
            public void onParseFinished(boolean successful, JSParsedData data) {
                Log.i(LOG_TAG, "onParseFinished");
            }

            @Override
            public void onGetDefinitionListFinished(boolean successful, List<String> definitionList) {
                Log.i(LOG_TAG, "version list:");
                for (String s : definitionList) {
                    Log.i(LOG_TAG, s);
                }

                mApp.getVideoDefinitionManager().setDefinitionList(definitionList);
            }
        });

        // init comes before setResumeState, and both run on the first onResume only.
        mJsParser.init();
        mJsParser.setResumeState(true);
    }

    /**
     * Returns true for every message. When the app is not initialised, it returns before any
     * branch runs, so that message's work is dropped rather than delayed.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        Log.i(LOG_TAG, "handleMessage");
        if (!mApp.hasInited()) {
            Log.w(LOG_TAG, "app has uninit");
            return true;
        }

        if (msg.what == MSG_WHAT_ID_INIT_COLUMN_VIEW) {

        } else if (msg.what == MSG_WHAT_ID_GET_ONLINE_VIDEO_VERSION_LIST) {
            Log.i(LOG_TAG, "get version list handler");
            // The parser exists only after the first onResume. mIsJsReady guards against early
            // requests, such as the one onResume queues before the page has loaded; such a request
            // is logged and left to the page-load callback, which sends it again.
            if (mIsJsReady) {
                mJsParser.parseDefinitionList();
            } else {
                Log.w(LOG_TAG, "js is not ready !");
            }
        } else if (msg.what == MSG_WHAT_ID_CHECK_VERSION_ONERR) {
            processCheckVerOnErr(msg.arg1);
        } else if (msg.what == MSG_WHAT_ID_CHECK_VERSION_ONRESULT) {
            // msg.obj carries the check result that onCheckVersionResult packed; it may be null,
            // which processCheckVerOnResult handles.
            processCheckVerOnResult((VersionCheckerBinder.NewVersionInfo) msg.obj);
        } else if (msg.what == MSG_WHAT_ID_VERSION_DOWNLOAD_OK) {
            processDownloadNewVersionOk();
        } else if (msg.what == MSG_WHAT_ID_VERSION_DOWNLOAD_FAIL) {
            processDownloadNewVersionFail();
        } else if (msg.what == MSG_WHAT_ID_VERSION_DOWNLOAD_PROGRESS) {
            processDownloadNewVersionProgress(msg.arg1, msg.arg2);
        } else if (msg.what == MSG_WHAT_ID_CHECK_DESKTOP_COVER) {
            Log.i(LOG_TAG, "MSG_WHAT_ID_CHECK_DESKTOP_COVER");
            mApp.getDataCenter().checkDeskTopEntryNewerCover();
        } else if (msg.what == MAG_WHAT_ID_FORCE_FLAG_BACK) {
            toDownloadNewVersion();
        } else if (msg.what == MSG_WHAT_ID_SCAN_LOCAL_MEDIA) {
            if (!mApp.getLocalMediaMgr().isHasScaned()) {
                Log.i(LOG_TAG, "Local media has not been scanned, to scan");

                mApp.getLocalMediaMgr().scan();
            } else {
                Log.i(LOG_TAG, "Local media has been scanned.");
            }

        } else if (msg.what == MSG_WHAT_ID_INIT_DLNA) {
            Log.i(LOG_TAG, "init dlna");
            // Starts DLNA about 5 s after the first resume, well after the desktop build that was
            // queued at 500 ms.
            mApp.startDLNA();

        } else if (msg.what == MSG_WHAT_ID_CHECK_STARTUP_COVER) {
            mApp.checkStartupImage();
        } else if (msg.what == MSG_WHAT_ID_INIT_DESKTOP) {
            Log.i(LOG_TAG, "MSG_WHAT_ID_INIT_DESKTOP");

            // The frame-data listener is set before asyncLoadDbData starts the load, so it is in
            // place when the load reports back. Each INIT_DESKTOP message replaces the listener
            // and loads again.
            mApp.getDataCenter().getFrameData().setOnFrameDataChangeListener(new FrameData2.OnFrameDataChangeListener() {

                @Override
                public void onLoadedFrameData(boolean isOk) {
                    Log.i(LOG_TAG, "onLoadedFrameData " + (isOk ? "success" : "failed"));
                    // The callback hops to the UI thread and checks initialisation again, because
                    // the load completes later and the app may no longer be initialised by then.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!mApp.hasInited()) {
                                Log.w(LOG_TAG, "app has finished");
                                return;
                            }

                            LayoutInflater layoutInflater = getLayoutInflater();
                            List<VideoColumn> videoColumns = mApp.getDataCenter().getDesktopColumn();
                            if (videoColumns != null) {

                                // Each desktop column gets a freshly inflated ViewContentColumn.
                                // The view is appended full-width to the scroll content, bound to
                                // its data and click listener, and faded in from transparent to
                                // opaque over 500 ms.
                                for (VideoColumn columnData : videoColumns) {
                                    ViewContentColumn columnView = (ViewContentColumn) layoutInflater.inflate(R.layout.v2_e_content_column,
                                                                                                              null);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
                                    mScrollContentView.addView(columnView, lp);

                                    columnView.setType(mApp.getDataCenter(), columnData);
                                    columnView.setOnColumnTitleBarClickListener(mOnContentClickListener);

                                    AnimationSet as = new AnimationSet(true);
                                    Animation anim = new AlphaAnimation(0f, 1f);
                                    as.setInterpolator(new AccelerateInterpolator());
                                    as.addAnimation(anim);
                                    as.setDuration(500);
                                    columnView.startAnimation(as);
                                }
                            }

                            // Loading ends by hiding the spinner and scheduling the local media
                            // scan for 2000 ms later, whether or not any columns were found.
                            mProgressBar.setVisibility(View.GONE);
                            mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_ID_SCAN_LOCAL_MEDIA, 2000);
                        }
                    });

                }
            });
            mApp.getDataCenter().asyncLoadDbData();
        }
        return true;
    }

    /**
     * Marks the package as downloaded and asks whether to install it, in a dialog that an outside
     * touch cannot dismiss. The force flag is passed to DialogWarnning and changes the note text,
     * and confirming asks the version manager to install.
     */
    private void processDownloadNewVersionOk() {
        Log.w(LOG_TAG, "download new version over");
        mIsToDownloadOrDownloaded = true;
        String noteStr = getResources().getString(R.string.v2_new_version_install_note);

        final VersionCheckerBinder.NewVersionInfo versionInfor = mApp.getVersionUpdateMgr().getVerInfor();
        boolean isforceinstallflag = (versionInfor.mForceInstallFlag & true);
        final DialogWarnning selectDialog = new DialogWarnning(this, isforceinstallflag);
        selectDialog.setCanceledOnTouchOutside(false);
        if (versionInfor.mForceInstallFlag) {
            noteStr = "下载新版成功，是否安装 ?";
        }

        selectDialog.setParameters(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View arg0) {
                                           selectDialog.dismiss();

                                           mApp.getVersionUpdateMgr().toInstallNewVersion();
                                       }
                                   },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectDialog.dismiss();
                    }
                }, noteStr);

        // When forced, a cancel is only logged; the install still comes only through the confirm
        // button or OnForceDoDownload.
        selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (versionInfor.mForceInstallFlag) {
                    Log.w(LOG_TAG, "download over and  versionInfor.mForceInstallFlag" + versionInfor.mForceInstallFlag);
                }
            }
        });
        selectDialog.showDialog();
    }

    private void processDownloadNewVersionFail() {
        AndroidTools.ToastShow(ActivityMainV2.this, R.string.v2_download_version_failed, false);
    }

    private void processDownloadNewVersionProgress(int progress, int total) {
    }

    /**
     * Only the storage-unavailable error type gets a toast; every other error type is just logged.
     */
    private void processCheckVerOnErr(int errType) {
        Log.e(LOG_TAG, "processCheckVerOnErr by errType=" + errType);
        if (errType == VersionUpdateMgr.VersionErrStorageInvaliable) {
            AndroidTools.ToastShow(ActivityMainV2.this, R.string.v2_download_version_failed_storage_invaliable, false);
        }
    }

    /**
     * Shows the new-version dialog only when a result exists, the network type is Wi-Fi and the
     * result reports a newer version; a null result or a non-Wi-Fi network returns at once. The
     * note is formatted with mNewVerNum and replaced by a stronger message when the force flag is
     * set. Confirming starts the background download.
     */
    private void processCheckVerOnResult(VersionCheckerBinder.NewVersionInfo checkResultInfor) {
        // Reset before anything else, so that a later forced-download callback downloads the
        // package rather than trying to install it.
        mIsToDownloadOrDownloaded = false;
        if ((checkResultInfor == null) || (mApp.getNetType() != ClientApp2.NET_STATE_WIFI)) {
            Log.w(LOG_TAG, "checkResultInfor == null || mApp.getNetType()!=ClientApp2.NET_STATE_WIFI");
            return;
        } else if (checkResultInfor.mHasNewVer) {
            String formatStr = getResources().getString(R.string.v2_found_new_version_note);
            String noteStr = String.format(formatStr, checkResultInfor.mNewVerNum);

            final VersionCheckerBinder.NewVersionInfo versionInfor = checkResultInfor;
            boolean isforceflag = (versionInfor.mForceInstallFlag & true);
            Log.w(LOG_TAG, "isforceflag : " + isforceflag);
            final DialogWarnning selectDialog = new DialogWarnning(this, isforceflag);
            selectDialog.setCanceledOnTouchOutside(false);
            if (versionInfor.mForceInstallFlag) {
                noteStr = "发现新版本， 此版本有重大更新， 强烈建议您升级安装。";
            }

            selectDialog.setParameters(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View arg0) {
                                               selectDialog.dismiss();

                                               toDownloadNewVersion();
                                           }
                                       },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            selectDialog.dismiss();
                        }
                    }, noteStr);

            // The feature text comes from the checked result, so the dialog lists what the new
            // version changes.
            selectDialog.setVersionFeaturesStr(checkResultInfor.mNewVerDescrip);

            selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    if (versionInfor.mForceInstallFlag) {
                        mApp.getNetType();
                    }
                }
            });

            selectDialog.showDialog();
        }
    }

    /**
     * Toasts that the download continues in the background and asks the version manager to fetch
     * the file; the outcome comes back through onDownloadFinish.
     */
    private void toDownloadNewVersion() {
        AndroidTools.ToastShow(ActivityMainV2.this, R.string.v2_background_download_note, false);
        mApp.getVersionUpdateMgr().toDownloadNewVersionFile();
    }

    private void toCheckNewVersion() {
        mApp.getVersionUpdateMgr().checkNewVersion();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        Log.i(LOG_TAG, "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(LOG_TAG, "onSaveInstanceState");
    }

    /**
     * The push button opens the renderer window, the menu button opens the drawer, and search and
     * subscribe start their activities; view ids without a case are ignored.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_push: {

                getDeviceList().show();
                mApp.getLocalMediaMgr().toString();

                break;
            }
            case R.id.btn_menu: {
                mMenuDrawer.openMenu();
                break;
            }
            case R.id.btn_search: {
                Intent intent = new Intent(ActivityMainV2.this, ActivitySearch2.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_subscribe: {
                Intent intent = new Intent(ActivityMainV2.this, ActivityMainContentMgr.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Builds the Umeng update dialog. Confirming installs a file Umeng has already downloaded, or
     * otherwise starts Umeng's download. Declining records the version as ignored only when the
     * checkbox was ticked, and a cancel is only logged.
     */
    private void showUpdateDialog(final UpdateResponse updateInfo) {
        String formatStr = getResources().getString(R.string.v2_found_new_version_note);
        String noteStr = String.format(formatStr, updateInfo.version);
        final DialogUpdate selectDialog = new DialogUpdate(this);
        selectDialog.setCanceledOnTouchOutside(false);

        selectDialog.setIgnoreListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.i(LOG_TAG, "ignore this version");
                    mIsSelectIgnoreThisVersion = true;
                } else {
                    mIsSelectIgnoreThisVersion = false;
                }
            }
        });

        selectDialog.setParameters(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View arg0) {
                                           selectDialog.dismiss();

                                           Log.i(LOG_TAG, "update");
                                           // downloadedFile returns null when Umeng has no
                                           // completed file for this update, which selects the
                                           // download branch.
                                           File file = UmengUpdateAgent.downloadedFile(ActivityMainV2.this, updateInfo);
                                           if (file != null) {
                                               Log.i(LOG_TAG, "has downloaded");
                                               UmengUpdateAgent.startInstall(ActivityMainV2.this, file);
                                           } else {
                                               UmengUpdateAgent.startDownload(ActivityMainV2.this, updateInfo);
                                           }
                                       }
                                   },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectDialog.dismiss();
                        Log.i(LOG_TAG, "don't update");

                        if (mIsSelectIgnoreThisVersion) {
                            UmengUpdateAgent.ignoreUpdate(ActivityMainV2.this, updateInfo);
                        }
                    }
                }, noteStr);

        selectDialog.setVersionFeaturesStr(updateInfo.updateLog);

        selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                Log.i(LOG_TAG, "don't update");
            }
        });

        selectDialog.showDialog();
    }

    /**
     * When this was the last activity on the app's stack, the whole app is finished along with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy");

        if (mApp.curActivityStackCount() == 0) {
            mApp.finishApp();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(LOG_TAG, "onRestart");
    }

    /**
     * Passing null to both register calls replaces the observers, so no hifi dialog or red-dot
     * update is driven by this paused screen; onResume sets them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");

        if (mApp.hasInited()) {
            mApp.getHifiManager().registerObserver(null);
            mApp.getHomeChannelDevManager().registerChannleObserver(null);

        }
    }

    /**
     * Finishes the activity if the app is not initialised. Otherwise it re-registers the
     * observers, refreshes the existing columns except on the first initialisation and asks for
     * definitions if none are known. It then runs the startup chain once on the first resume, and
     * on later resumes updates the push button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume");

        if (!mApp.hasInited()) {
            finish();
        } else {
            mApp.getHifiManager().registerObserver(mHifiObserver);
            mApp.getHomeChannelDevManager().registerChannleObserver(mOnHomeChannleObserver);

            //refresh desktop entries
            if (!IsFisrtInitial()) {
                if (mScrollContentView != null) {
                    int count = mScrollContentView.getChildCount();
                    // Every child of the scroll content is cast to ViewContentColumn, so only such
                    // views may be added to it.
                    for (int i = 0; i < count; i++) {
                        ViewContentColumn columnView = (ViewContentColumn) mScrollContentView.getChildAt(i);
                        columnView.refreshEntry();
                    }
                }
            }

            if ((mApp.getVideoDefinitionManager().getDefinitionList() == null) || (mApp.getVideoDefinitionManager().getDefinitionList().size() == 0)) {
                mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_GET_ONLINE_VIDEO_VERSION_LIST);
            }

            Integer entryId = mApp.getDataCenter().getUpdatedCoverEntry();
            if (entryId != null) {
                updateEntryCoverView();
            }

            // The first resume queues the startup chain by delay: the desktop build at 500 ms,
            // DLNA at 5000 ms, the desktop cover check at 10000 ms and the startup cover check at
            // 15000 ms. Clearing the flag keeps the chain from being queued again.
            if (mIsFirstResume) {
                getOnlineVideoVersionListFromServer();

                mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_ID_INIT_DESKTOP, 500);

                mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_ID_INIT_DLNA, 5000);
                mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_ID_CHECK_DESKTOP_COVER, 10000);
                mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_ID_CHECK_STARTUP_COVER, 15000);

                mIsFirstResume = false;
            }else {
                isPushing();
            }
        }
    }

    /**
     * True until the first onResume has queued the startup messages, and false for the rest of
     * this activity's life.
     */
    boolean mIsFirstResume = true;

    /**
     * The hifi scan runs while the activity is started and is stopped again in onStop; both steps
     * are skipped when the app is not initialised.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(LOG_TAG, "onStart");
        if (mApp.hasInited()) {
            mApp.getHifiManager().startScan();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(LOG_TAG, "onStop");
        if (!mApp.hasInited()) {
            Log.w(LOG_TAG, "app has destoryed");
            return;
        }

        mApp.getHifiManager().stopScan();
    }

    /**
     * Active between onResume and onPause. Only a newly found hifi device has an effect, which is
     * to open the setup dialog; scan end and device state changes do nothing here.
     */
    private HifiManager.OnHifiObserver mHifiObserver = new HifiManager.OnHifiObserver() {
        @Override
        public void onNewHifiFound() {
            showFoundNewHifiDevDialog();
        }

        @Override
        public void onScanEnd() {
        }

        @Override
        public void onDevStateChanged() {
        }
    };

    /**
     * Confirming opens hifi setup and logs each known hifi device, while declining tells the hifi
     * manager to ignore further finds.
     */
    private void showFoundNewHifiDevDialog() {
        String noteStr = getResources().getString(R.string.v2_found_need_setting_hifi);
        final DialogWarnning selectDialog = new DialogWarnning(this);
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.setParameters(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View arg0) {
                                                              selectDialog.dismiss();
                                                              ActivityHIFIConfig.enterWithSettingHifiDevs(ActivityMainV2.this);

                                                              Log.i(LOG_TAG, "---------- found new hifi ----------");
                                                              for (DeviceInfo dev : mApp.getHifiManager().getHifiDevList()) {
                                                                  Log.i(LOG_TAG, dev.toString());
                                                              }
                                                          }
                                                      },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectDialog.dismiss();

                        mApp.getHifiManager().setIgnoreHifiFound(true);
                    }
                }, noteStr);
        selectDialog.showDialog();
    }

    /**
     * On a new device, shows the red dot, marks the device entry of the menu and refreshes the
     * list. The sound plays only if nothing is playing and it has not played yet in this activity,
     * since mIsPlayNewMsgSound is never cleared.
     */
    private HomeChannelDevManager.OnHomeChannleObserver mOnHomeChannleObserver = new HomeChannelDevManager.OnHomeChannleObserver() {

        @Override
        public void onNewHomeChannelDevFound() {
            Log.i(LOG_TAG, "onNewHomeChannelDevFound");

            mImgRedDotMain.setVisibility(View.VISIBLE);
            mMenuAdapter.getItems().get(MENU_INDEX_CONFIG_HIFI).mHasNewMsg = true;


            if (!mIsPlayNewMsgSound && !SoundEffectiveManager.instance(ActivityMainV2.this).isPlaying()) {
                SoundEffectiveManager.instance(ActivityMainV2.this).playRawFile(R.raw.new_message);
                mIsPlayNewMsgSound = true;
            }

            mMenuAdapter.notifyDataSetChanged();
        }
    };
    private boolean mIsPlayNewMsgSound = false;

    private void updateEntryCoverView() {
    }

    @Override
    protected boolean ifFinishAppByBackKeyPress() {
        return true;
    }

    /**
     * Back first closes a drawer that is open or opening and reports the key as handled; otherwise
     * it returns false and leaves the key to the base class.
     */
    @Override
    protected boolean ifProcessBackKeyPress() {
        if (mMenuDrawer != null) {
            int state = mMenuDrawer.getDrawerState();
            // open or opening
            if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();

                return true;
            }
        }

        return false;
    }

    /**
     * Each version callback only packs its arguments into a handler message, so all dialog and
     * toast work happens later in handleMessage on mBaseHandler.
     */
    @Override
    public void onVersionErr(int errType) {
        Message msg = new Message();
        msg.what = MSG_WHAT_ID_CHECK_VERSION_ONERR;
        msg.arg1 = errType;
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void onCheckVersionResult(VersionCheckerBinder.NewVersionInfo checkResultInfor) {
        Message msg = new Message();
        msg.what = MSG_WHAT_ID_CHECK_VERSION_ONRESULT;
        msg.obj = checkResultInfor;
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFinish(boolean ok) {
        if (ok) {
            mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_VERSION_DOWNLOAD_OK);
        } else {
            mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_VERSION_DOWNLOAD_FAIL);
        }
    }

    @Override
    public void onDownloadFileProgress(int progress, int total) {
        Message msg = new Message();
        msg.what = MSG_WHAT_ID_VERSION_DOWNLOAD_PROGRESS;
        msg.arg1 = progress;
        msg.arg2 = total;

        mBaseHandler.sendMessage(msg);
    }

    /**
     * Called through DialogWarnning's force-flag callback. It downloads if the package has not
     * been fetched since the last check result, and installs it otherwise.
     */
    @Override
    public void OnForceDoDownload() {
        if (!mIsToDownloadOrDownloaded) {
            toDownloadNewVersion();
        } else {
            mApp.getVersionUpdateMgr().toInstallNewVersion();
        }
    }

    /**
     * Row model for the left menu. mHasNewMsg drives the row's red dot and is changed by the
     * home-channel observer and by a click on the device entry.
     */
    private class MenuItem {
        String mTitle;
        boolean mIsGroupStart;//分组起始位置
        boolean mIsGroupEnd;//分组结束
        int mIconResId;
        int mEndImageResId;
        boolean mHasNewMsg = false;

        public MenuItem(String title, boolean isGroupStart, boolean isGroupEnd, int iconResId, int endImageResId, boolean hasNewMsg) {
            mTitle = title;
            mIsGroupStart = isGroupStart;
            mIsGroupEnd = isGroupEnd;
            mIconResId = iconResId;
            mEndImageResId = endImageResId;
        }
    }

    /**
     * Uses the given list directly, so changes made to an item's fields through getItems show up
     * after notifyDataSetChanged.
     */
    private class MenuAdapter extends BaseAdapter {
        private List<MenuItem> mItems;

        MenuAdapter(List<MenuItem> items) {
            mItems = items;
        }

        public List<MenuItem> getItems() {
            return mItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            Object itm = getItem(position);
            return itm instanceof MenuItem ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            Object itm = getItem(position);
            return itm instanceof MenuItem;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Reuses convertView when given, then sets the separators. The group separator shows at
         * group starts, the end separator is hidden at group ends, and the last separator shows
         * only on the final row, e.g. position 7 of 8. A position outside the list returns null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (position >= 0 && position < getCount()) {
                MenuItem item = (MenuItem) getItem(position);

                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.v2_left_menu_item_title, parent, false);
                } else {
                    view = convertView;
                }

                LinearLayout lt1 = (LinearLayout) view.findViewById(R.id.layout_group_seperator);
                if (item.mIsGroupStart) {
                    lt1.setVisibility(View.VISIBLE);
                } else {
                    lt1.setVisibility(View.GONE);
                }

                lt1 = (LinearLayout) view.findViewById(R.id.layout_end_seperator);
                if (item.mIsGroupEnd) {
                    lt1.setVisibility(View.GONE);
                } else {
                    lt1.setVisibility(View.VISIBLE);
                }

                lt1 = (LinearLayout) view.findViewById(R.id.layout_last_seperator);
                if (position == (getCount() - 1)) {
                    Log.i(LOG_TAG, "show last pos: " + position);
                    lt1.setVisibility(View.VISIBLE);
                } else {
                    lt1.setVisibility(View.GONE);
                }

                ImageView img;
                TextView txt;
                img = (ImageView) view.findViewById(R.id.image_icon);
                txt = (TextView) view.findViewById(R.id.text_title);
                img.setImageResource(item.mIconResId);
                txt.setText(item.mTitle);
                // Stores the row position under R.id.mdActiveViewPosition, an id that MenuDrawer
                // reads for its active-view handling.
                view.setTag(R.id.mdActiveViewPosition, Integer.valueOf(position));

                ImageView imageRedDot = (ImageView) view.findViewById(R.id.img_red_dot);
                if (item.mHasNewMsg) {
                    imageRedDot.setVisibility(View.VISIBLE);
                } else {
                    imageRedDot.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    /**
     * Picks the push button background from the DLNA state. It shows the normal icon when there is
     * no current renderer, the selector icon when the pushed item is an image, has an invalid url
     * or is stopped, and the pushing icon otherwise.
     */
    private void isPushing(){
        String curDev = mApp.getDlnaClient().getCurDmrName();

        if(curDev == null){
            mPushBtn.setBackgroundResource(R.drawable.v2_video_view_home_btn_push_n);
        }else {
            MediaPushPlayState state = mApp.getDlnaClient().getPushMediaPlayState();
            if ("image".equals(state.getMediaType()) ||
                    state.getMediaUrl().equals(MediaPushPlayState.INVALID_STRING) || state.getPlayState() == Constants.MediaPlayState.STOPED) {
                mPushBtn.setBackgroundResource(R.drawable.v2_selector_btn_home_push);
            } else {//重新进入播放页面
                Log.w(LOG_TAG, "reenter");
                mPushBtn.setBackgroundResource(R.drawable.v2_video_view_home_btn_pushing_h);
            }
        }
    }
}
