/*
 * Plays one live TV channel and shows its program guide as ten swipeable day pages, with page 7
 * being today. The channel id is passed through the static sPlayingChannelId, which
 * enterActivityLiveTVPlaying sets before the screen starts. onCreate reads that channel's info,
 * programs and play sources from the shared LiveChannleData2, or asks it to load the channel list
 * and waits for loadedAllChannels. The day pages are built only after their container has been
 * laid out. Each page's adapter requests its day's programs, and the reply comes back through
 * mOnProgramLoadListener and MyHandler to the adapter for that column. Tapping a program plays the
 * live source or a review, and forced orientation locks are lifted again through
 * ValidGravityHandler.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.pp.service.LeService;
import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelProgramInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.ChannlePlaySourceInfor;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgCheckP2pLibIsUpdateResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 电视台播放页面 电视台播放
 */

public class ActivityLiveTVPlaying2_2 extends BaseActivity
		implements ViewMultiTxtStateTitle.OnSwitchListener,
		View.OnClickListener,
		ViewSmartVideo.OnListener,
		IScrollViewListener,
		ViewMultiTxtStateTitle.OnMoveScroll,
		ChannelProgramPageAdapter.OnClickItemListener,
		HorizontalScrollView2.OnScrollListener2{
	/*
	 * When the state of device sensor changes, user movements or other factors
	 * may make the orientation of the screen unintentionally change, and we
	 * should valid those changes for some seconds.
	 */
	private final static int DELAY_VALID_GRAVITY = 3000;
	/**
	 * Message "what" that ValidGravityHandler turns into a reset to
	 * SCREEN_ORIENTATION_UNSPECIFIED, so the sensor can drive rotation again after a forced
	 * orientation.
	 */
	private final static int VALID_GRAVITY = 0;
	/**
	 * Static hand-over of the channel to show: enterActivityLiveTVPlaying writes it and onCreate,
	 * doPlay, toLoadProgram and the load listener read it, so it must be non-null before the
	 * screen does any loading.
	 */
	private static Integer sPlayingChannelId = null;

	private static String LOG_TAG = ActivityLiveTVPlaying2_2.class.getSimpleName();
	private static final int HANDLE_WHAT_ID_GET_CHANNEL_LIST =1;
	/**
	 * Sent by mOnProgramLoadListener and handled by MyHandler; arg1 is 1 on success or 0 on
	 * failure, arg2 is the page column, obj is the program date.
	 */
	private static final int HANDLE_WHAT_ID_GOT_CHANNEL_program =2;
	private static final int HANDLE_WHAT_ID_SHOW_PROGRESS = 3;
	private static final int PROGRAM_LOAD_STATE_UNLOAD = 0;
	private static final int PROGRAM_LOAD_STATE_LOADING = 1;
	private static final int PROGRAM_LOAD_STATE_GOT = 2;
	private static final int PROGRAM_LOAD_STATE_LOADED = 3;



	/**
	 * Applies the delayed orientation reset on the thread that created it. Because the message is
	 * delayed, a reset that is still pending can be cancelled with removeMessages(VALID_GRAVITY),
	 * as onForceSwitchScreen does for landscape.
	 */
	private class ValidGravityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VALID_GRAVITY) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	/**
	 * Stores the id in the static field before starting the screen, because the Intent carries no
	 * extras. A null id starts nothing and returns false.
	 */
	public static boolean enterActivityLiveTVPlaying(Context context, Integer channelId) {
		if (channelId == null) {
			return false;
		}
		sPlayingChannelId = channelId;
		Intent away_intent = new Intent(context, ActivityLiveTVPlaying2_2.class);
		context.startActivity(away_intent);
		return true;
	}

	//多页面上翻下翻、切换
	private MultiViewWorkspace mWorkspace;
	//多页面显示的标题
	private ViewMultiTxtStateTitle mChannelProgramDateTitleView;
	/**
	 * One adapter per day page, in page order, so an index here is also a title index and a
	 * workspace page index (0 is seven days ago, 7 is today, 9 is two days ahead). It stays empty
	 * until initMutilScreenSpace runs after the first layout pass.
	 */
	private List<ChannelProgramPageAdapter> mPageAdapters;
	//播放器
	private ViewSmartVideo mSmartVideo;
	//频道信息
	private ChannelInfor mChannelInfor;
	//频道节目
	private ChannelPrograms mChannelPrograms;
	//播放进行时，，记住用户在哪一列选择了哪一个节目。
	private int lastPlayingPlayedColumn = -1;
	//是否有滚动条的标志
	private ImageView mHasLeftImg;
	private ImageView mHasRightImg;
	/**
	 * Horizontal scroller whose scrolling is reported through onLeft, onRight and onScroll and
	 * moved by onMoveScroll. Its content, mSubScrollLayout, is measured in scrollToEnd.
	 */
	private HorizontalScrollView2 mScroll;
	private LinearLayout mSubScrollLayout;
	private LinearLayout mWorkSpaceContainer;
	/**
	 * Play sources of the channel; doPlay indexes into it. It stays null until the channel has
	 * been found, either in onCreate or in loadedAllChannels.
	 */
	private List<ChannlePlaySourceInfor> mChannelSourceSites;
	private LiveChannleData2 mLiveChannleData2;

	/**
	 * Created with the activity on the main thread, so messages posted to it from load callbacks
	 * are handled on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler();
	//当前选择的日期
	private int mCurDateFocusIndex = -1;

	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	// 今天在标题中的位置
	private final int TODAYINDEX = 7;
	//上一次记住回看点播过的列表和节目列表，目的是设置过滤。因为多页面的适配器有10个，显示当前播放过的节目需要过滤出另外9个。
	private int mCurrentReviewColumnIndex = -1;
	/**
	 * Together with mCurrentReviewColumnIndex, it records the last review started by onClickItem;
	 * -1 means no review has been played, and onCompletion then does not advance.
	 */
	private int mCurrentReviewProgramIndex = -1;

	/***
	 * to check letv-P2P-lib updated status, if P2P lib update, ignore
	 * initialize letv P2P service again
	 */
	private final int MSG_ID_CHEKK_P2P_LIB_RESULT = 1;

	/**
	 * 测量mWorkSpaceContainer的高度，宽度是充满屏幕的，不需要判断
	 */
	private boolean mContainerMeasureFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		// When the app is not initialised, nothing is set up here; onResume then finishes the
		// screen.
		if (!mApp.hasInited()) {
			return;
		}

		// 检查vitamio库
		if (!LibsChecker.checkVitamioLibs(this)) {
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
			return;
		}

		// 禁用标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 渲染页面布局
		setContentView(R.layout.v2_a_live_tv_playing2);
		MobclickAgent.onEvent(this, "function", "live_tv");
		//获取保存在内存中的频道列表信息
		mLiveChannleData2 = this.mApp.getDataCenter().getLiveChannelData();
		//已经加载过列表并且sPlayingChannelId不是空的，sPlayingChannelId是进入到这个界面就应该被赋值了的。
		if (mLiveChannleData2.hasLoadedData() && sPlayingChannelId != null) {
			//查找sPlayingChannelId对应的频道信息。

			this.mChannelInfor = this.mLiveChannleData2.getChannelInfor(sPlayingChannelId);
			// Both lookups assume the id exists in the loaded data; mChannelInfor is dereferenced
			// on the next line without a null check.
			this.mChannelPrograms = this.mLiveChannleData2.getChannelProgram(sPlayingChannelId);
			//频道的各个视频源
			this.mChannelSourceSites = mChannelInfor.getChannlePlaySourceInfor();
			//如果在列表中找不到,可能是没有加载完。所以这里触发一个加载
		} else {
			Log.w(LOG_TAG, "Cann't found channel for id =" + sPlayingChannelId + "may be has not loaded all channels ");
			// Listen from here on, so a reply that comes before onResume still reaches this screen.
			this.mLiveChannleData2.setOnChannelChangeistener(this.mOnProgramLoadListener);
			// In this branch the channel fields stay null, so the doPlay(0) in initViews returns
			// false without playing, and playback starts from loadedAllChannels instead.
			mLiveChannleData2.doGetChannelList();
		}


		// The list must exist before initViews, because the pre-draw callback fills it and
		// doSwitchToPage reads it.
		this.mPageAdapters = new ArrayList<ChannelProgramPageAdapter>();

		initViews();
		// 恢复由系统决定屏幕方向
		mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, 0);
	}

	/**
	 * 处理p2p库是否已更新的检查结果
	 */
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		// Only the reply to the P2P library update check is handled; any other request type is
		// ignored.
		if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EResp_CheckP2pLibIsUpdate)){
			Log.d(LOG_TAG,"MsgCheckP2pLibIsUpdateReq got resp");
			boolean isUpdated =false;
			// Any outcome other than DONE leaves isUpdated false, so a failed check is treated the
			// same as "not updated".
			if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE){
				MsgCheckP2pLibIsUpdateResp resp = (MsgCheckP2pLibIsUpdateResp)reqMsg.getResp();
				if (resp.isUpdated()){
					Log.i(LOG_TAG,"p2p lib updated");
					isUpdated = true;
				}else {
					Log.i(LOG_TAG,"p2p lib not updated");
				}

			}else {
				Log.w(LOG_TAG,"check p2p lib failed");

			}
			Message msg = new Message();
			msg.what = MSG_ID_CHEKK_P2P_LIB_RESULT;
			msg.obj = isUpdated;
			// The result is only forwarded here; the service is started in handleMessage when
			// MSG_ID_CHEKK_P2P_LIB_RESULT arrives.
			mBaseHandler.sendMessage(msg);
		}
	}

	@Override
	protected boolean handleMessage(Message msg) {
		// Starts LeService with enable_update_so set to the opposite of the check result: if the
		// library was just updated, the service is told not to update it again. The start is done
		// from an AsyncTask background thread, and true is returned for every message, including
		// ones that are not handled.
		if( msg.what == MSG_ID_CHEKK_P2P_LIB_RESULT){
			boolean updated = (Boolean) msg.obj;
			final Intent i = new Intent(this, LeService.class);
			i.putExtra("enable_update_so", !updated);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Log.i(LOG_TAG, "to start letv p2p service");
					startService(i);
					return null;
				}

			}.execute();
		}
		return true;
	}


	//初始化
	private void initViews() {
		//页面标题
		mChannelProgramDateTitleView = (ViewMultiTxtStateTitle) findViewById(R.id.channel_program_date_title);
		// The title's day names and its focus must be set before the workspace is built, because
		// initMutilScreenSpace opens the page at mCurDateFocusIndex.
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mChannelProgramDateTitleView);
		mChannelProgramDateTitleView.setSwitchFocusListener(this);//滚动条1的改变事件

		mScroll = (HorizontalScrollView2) findViewById(R.id.scroll);
		mScroll.setOnScrollListener2(this);//初始化滚动条2的监听事件
		mSubScrollLayout = (LinearLayout) findViewById(R.id.subscroll_layout);
		//是否有滚动条的标志,可以考虑做成单独的xml
		mHasLeftImg = (ImageView) findViewById(R.id.image_to_prompt_has_left);
		mHasLeftImg.setBackgroundResource(R.drawable.image_to_prompt_has_left);
		mHasLeftImg.setVisibility(View.VISIBLE);
		mHasRightImg = (ImageView) findViewById(R.id.image_to_prompt_has_right);
		mHasRightImg.setBackgroundResource(R.drawable.image_to_prompt_has_right);
		mHasRightImg.setVisibility(View.VISIBLE);
		mChannelProgramDateTitleView.setOnMoveScroll(this);//滚动条2的移动事件，实际是调用scroll的arrowScroll方法。

		mChannelProgramDateTitleView.resetOnlineTvTitleTxt(getTitleDayNames());
		int focusIndex = TODAYINDEX;
		mChannelProgramDateTitleView.setFocus(focusIndex);//上面有展示出来的滚动条标题
		// Today's page, index 7, is the starting selection for both the title and the workspace.
		mCurDateFocusIndex = focusIndex;//设置当前滚动到的标题
		//初始化播放器
		mSmartVideo = (ViewSmartVideo) findViewById(R.id.smart_video);
		//设置播放器的类型是直播
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LIVE);
		mSmartVideo.setListener(this);
		// The player must have its type, listener and onCreate call before the first doPlay(0).
		mSmartVideo.onCreate(mApp);
		doPlay(0);
		scrollToEnd();//滚动到最后
		// Runs last; the page workspace itself is created later, inside the pre-draw callback,
		// once the container's position on screen is known.
		MeasureVideoListHeight();
	}

	/**
	 * 取得高度信息
	 */

	private void MeasureVideoListHeight(){
		//取得内部多页面的容器:mWorkSpaceContainer
		mWorkSpaceContainer = (LinearLayout) findViewById(R.id.workspace_container);
		//获取mWorkSpaceContainer的view 是否画过了 ，因为是在 onCreate中，view可好还没画上去，所以需要监听绘制事件
		// 所以获取的是它的树状结构
		ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver();

		// The listener is never removed, so onPreDraw runs before every frame;
		// mContainerMeasureFlag limits the resize and the page creation to the first call.
		// Returning true lets each draw continue.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {

				if (!mContainerMeasureFlag) {
					int[] location = new int[2];
					//获取在当前窗口内的绝对坐标
					mWorkSpaceContainer.getLocationInWindow(location);
					//拿屏幕的高度减去 mWorkSpaceContainer相对屏幕顶端的距离。得到剩余区域大小
					int viewHeight = AndroidTools.getScreenHeight(ActivityLiveTVPlaying2_2.this)
							- location[1];
					Log.i(LOG_TAG, "-------- got workspace height ------------: " + viewHeight);
					ViewGroup.LayoutParams lp = mWorkSpaceContainer.getLayoutParams();
					lp.height = viewHeight;
					mWorkSpaceContainer.setLayoutParams(lp);
					initMutilScreenSpace(viewHeight);
					mContainerMeasureFlag = true;
				}
				return true;
			}
		});

	}

	/**
	 * 初始化多页面空间
	 *
     */
	private void initMutilScreenSpace(int viewHeight) {
		// Called only once, through the measure flag, so the ten adapters are appended to an empty
		// mPageAdapters and page i matches adapter i.
		LayoutInflater inflater = LayoutInflater.from(this);
		mWorkspace = (MultiViewWorkspace) inflater.inflate(R.layout.video_list_page_workspace, null);//初始化节目单列的容器workspace
		//多页面节目单适配器，一共有10项
		//设置适配器
		for (int i = 0; i < 10; i++) {
			LinearLayout page = (LinearLayout) inflater.inflate(R.layout.v2_e_channel_program_page, null);//节目单xml 分页面
			TextView notice = (TextView) page.findViewById(R.id.notice);//暂无节目单
			ListView list = (ListView) page.findViewById(R.id.list);//节目单的list
			//适配器 10个节目单列中，当前节目单的列，无数据时提示，数据
			ChannelProgramPageAdapter adapter = new ChannelProgramPageAdapter(this,
					i,
					notice,
					list);
			// In the loading path from onCreate this can still be null; adapters get their program
			// data later through MyHandler.
			adapter.setChannelInfor(mChannelInfor);
			adapter.setOnGetProgramListListener(mOnGetProgramListListener);
			adapter.setOnClickItemListener(this);
			//标记今天所在的列
			adapter.setIsSingleAndToday(TODAYINDEX, true);
			// 设置频道节目
			adapter.setChannelPrograms(mChannelPrograms);
			mPageAdapters.add(adapter);
			mWorkspace.addSwitchView(page);
		}
		//滚动监听 当手指按住，移动，就要跟着移动。
		mWorkspace.setScrollViewListener(this);
		mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this), viewHeight);
		mWorkspace.setScrollTime(300);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mWorkSpaceContainer.removeAllViews();
		mWorkSpaceContainer.addView(mWorkspace, lp);//添加到容器。
		// The workspace opens on the selected day and doSwitchToPage marks the matching adapter as
		// the one showing; both rely on mCurDateFocusIndex having been set in initViews.
		mWorkspace.defaultSwitchView(mCurDateFocusIndex);
		doSwitchToPage(mCurDateFocusIndex);
	}
	//多页面的下翻页
	@Override
	public void switchView(int newViewIndex) {

	}
	//多页面的 移动
	@Override
	public void startSwitchView(int newViewIndex) {
		Log.i(LOG_TAG, "startSwitchView: " + newViewIndex);
		// A swipe updates the title and the shown adapter only when the page actually changes.
		// This keeps the title and the workspace from re-triggering each other in a loop.
		if (mCurDateFocusIndex != newViewIndex) {
			mCurDateFocusIndex = newViewIndex;
			//告诉多页面标题显示 播放到第几列
			mChannelProgramDateTitleView.setFocus(newViewIndex);
			doSwitchToPage(mCurDateFocusIndex);
		}
	}

	//滚动条1的移动 跟随多页面移动
	private void switchSubColumnFocus(int newFocusIndex) {
		// The reverse direction from startSwitchView: a title tap moves the workspace to the page.
		// The same equality guard skips repeats of the current page.
		if (newFocusIndex != mCurDateFocusIndex) {
			mCurDateFocusIndex = newFocusIndex;
			mWorkspace.switchView(mCurDateFocusIndex);
			doSwitchToPage(mCurDateFocusIndex);
		}
	}

	/**
	 *设置当前显示哪一个节目单
	 * @param index 第几页
	 */
	private void doSwitchToPage(int index) {
		// Exactly one adapter is left flagged as showing; it then focuses its playing or played
		// program, if there is one.
		for (ChannelProgramPageAdapter adapter : mPageAdapters) {
			adapter.setShowing(false);
		}
		mPageAdapters.get(index).setShowing(true);
		mPageAdapters.get(index).setPlayingPlayedProgramFocus();
	}

	@Override
	public void onSwitchFocus(int index) {
		switchSubColumnFocus(index);
	}

	/**
	 * 播放指定来源的直播
	 * @param siteIndex 视频源的位置
     * @return 是否开始播放
     */
	private boolean doPlay(int siteIndex) {
		// Plays only when the sources are known and the index is inside the list. For example, on
		// the loading path mChannelSourceSites is still null, so the call returns false.
		if (mChannelSourceSites != null && siteIndex >= 0 && siteIndex < mChannelSourceSites.size()) {
			final String videoType = "live";// 直播
			//直播名字
			final String name = mChannelInfor.mChannelName;
			//来源名称
			final String siteName = mChannelSourceSites.get(siteIndex).mSiteName;
			//页面地址
			final String pageUrl = mChannelSourceSites.get(siteIndex).mPageURL;
			//媒体类型
			final String mediaType = mChannelSourceSites.get(siteIndex).mMediaType;

			Log.i(LOG_TAG, "------ play -------");
			Log.i(LOG_TAG, "name: " + mChannelInfor.mChannelName + "  siteName: " + siteName + "  type: " + videoType + "  pageUrl: " + pageUrl + "  mediaType: " + mediaType);
			// The whole source list and the channel data go to LiveVideo together with the chosen
			// site, and the channel is recorded in "my channels" on each successful play.
			mSmartVideo.play( new VideoPlayCore.LiveVideo(mApp.getDataCenter().getFrameData(),mLiveChannleData2,sPlayingChannelId.intValue(),mChannelSourceSites, name, videoType, mediaType, siteName, pageUrl));
			//加入我的频道
			mApp.getDataCenter().getLiveChannelData().addMyChannel(mChannelInfor.mSerialId, mChannelInfor.mChannelName);
		} else {
			Log.e(LOG_TAG, "mChannelSourceSites is invalid or siteIndex is invalid");
			return false;
		}
		return true;
	}

	/************************** init data begin **************************/

	/**
	 * 显示前几天的日期和后面几天的名字
	 * @return 标题名称列表
	 */

	private List<String> getTitleDayNames() {


		// Builds five dated labels followed by every entry of week_days_single. The dated labels
		// cover from seven days ago to three days ago, oldest first, because each one is inserted
		// at the front.
		List<String> titledaynames = new ArrayList<>();
		String[] lastfivenames = this.getResources().getStringArray(R.array.week_days_single);

		GregorianCalendar today = new GregorianCalendar();
		//今天是几月

		int currentmouth = today.get(today.MONTH) + 1;
		//今天是几号
		int currentday = today.get(today.DAY_OF_MONTH);
		//先往前退2天（在for循环中再往前取5天）
		today.add(GregorianCalendar.DAY_OF_MONTH, -2);

		for (int i = 2; i <5+2; i++) {
			today.add(GregorianCalendar.DAY_OF_MONTH, -1);
			int day = today.get(today.DAY_OF_MONTH);

			// 往前退了 i+1 天后是否仍在本月
			if (currentday > i + 1) {
				titledaynames.add(0, makeNames(currentmouth, day));
				continue;
			}

			if (currentmouth>1) {
				titledaynames.add(0, makeNames(currentmouth-1, day));
			}else{
				titledaynames.add(0, makeNames(12, day));
			}

		}

		for (String name : lastfivenames) {
			titledaynames.add(name);
		}
		return titledaynames;
	}

	/**
	 * 拼接前几天日期
	 * @param mounth 月
	 * @param day 日
     * @return 日/月
     */
	private String makeNames(int mounth,int day){
		String strmounth;
		String strday;
		// Both parts are padded to two digits and joined day first; for example, month 3 and day 7
		// give "07/03".
		if (mounth<10) {
			 strmounth= "0"+mounth;
		}else{
			strmounth=""+mounth;
		}
		if (day<10) {
			 strday= "0"+day;
		}else{
			strday=""+day;
		}

		return strday+"/"+strmounth;

	}

	/**
	 * 显示本周的周几名
	 * @return 周几名称列表
     */
	private List<String> getWeekDayNames() {
		//今天是周几
		final int todayIndexInWeek = getTodayIndexInWeek();
		//周几的名称
		String[] weekDays = this.getResources().getStringArray(R.array.week_days_single);
		//新集合 大小和总共查出来的长度一样
		ArrayList<String> weekDaysList = new ArrayList<String>(weekDays.length);
		//拼周几
		for (int index = 0; index < weekDays.length; index++) {
			//今天显示为“今天”
			if (todayIndexInWeek == index) {
				weekDaysList.add(this.getResources().getString(R.string.today));
				continue;
			}

			String fullname = weekDays[index];
			weekDaysList.add(fullname);
		}
		return weekDaysList;
	}

	/**
	 * 获取今天是本周的第几天
	 * @return 从0开始的序号
     */
	private int getTodayIndexInWeek() {
		// DAY_OF_WEEK counts from Sunday as 1, so Sunday gives 0 and Saturday gives 6.
		return new GregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 获取标题下标对应的日期
	 * @param index 标题的下标
     * @return 对应的日期
     */
	private GregorianCalendar getTheCalendarByTitleIndex(int index) {
		GregorianCalendar today = new GregorianCalendar();
		//返回点击的日期
		today.add(GregorianCalendar.DAY_OF_YEAR, index - TODAYINDEX);
		return today;
	}

	/**
	 * Checks the ten page dates against year, month and day of month, and returns the first match;
	 * a date outside today-7 to today+2, or null, gives -1.
	 */
	private int getTheTitleIndexByCalendar(GregorianCalendar date) {
		if (date != null) {
			for (int index = 0; index < 10; index++) {
				GregorianCalendar curCalendar = getTheCalendarByTitleIndex(index);
				if (curCalendar != null && curCalendar.get(GregorianCalendar.YEAR) == date.get(GregorianCalendar.YEAR) && curCalendar.get(GregorianCalendar.MONTH) == date.get(GregorianCalendar.MONTH)
						&& curCalendar.get(GregorianCalendar.DATE) == date.get(GregorianCalendar.DATE)) {
					return index;
				}
			}

			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * 获取index对应的日期
	 * @param index 对应标题中第几页。
	 * @return 对应的日期
     */
	private GregorianCalendar getCalendarByTitleIndex(int index) {
		GregorianCalendar today = new GregorianCalendar();
		//今天是周几
		int todayIndexInWeek = getTodayIndexInWeek();
		//点击哪个item
		today.add(GregorianCalendar.DAY_OF_YEAR, index - todayIndexInWeek);
		return today;
	}

	/**
	 * Same search as getTheTitleIndexByCalendar but over the seven week-based indices from
	 * getCalendarByTitleIndex.
	 */
	private int getTitleIndexByCalendar(GregorianCalendar date) {
		if (date != null) {
			for (int index = 0; index < 7; index++) {
				GregorianCalendar curCalendar = getCalendarByTitleIndex(index);
				if (curCalendar != null && curCalendar.get(GregorianCalendar.YEAR) == date.get(GregorianCalendar.YEAR) && curCalendar.get(GregorianCalendar.MONTH) == date.get(GregorianCalendar.MONTH)
						&& curCalendar.get(GregorianCalendar.DATE) == date.get(GregorianCalendar.DATE)) {
					return index;
				}
			}

			return -1;
		} else {
			return -1;
		}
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
		if (!mApp.hasInited()) {
			finish();
		} else {
			MobclickAgent.onResume(this);
			// Registered again on every resume and cleared in onPause, so load callbacks reach
			// this screen only while it is in the foreground.
			this.mLiveChannleData2.setOnChannelChangeistener(this.mOnProgramLoadListener);
		}

	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		super.onPause();
		if (!mApp.hasInited()) {
			// 未初始化时什么都不做
		} else {
			MobclickAgent.onPause(this);
			this.mLiveChannleData2.setOnChannelChangeistener(null);
			// Stops the P2P service and releases the player while the screen is finishing;
			// onDestroy then releases the player again only if it still reports living video.
			if (isFinishing()) {
				Log.i(LOG_TAG, "activity is finishing");
				stopService(new Intent(this, LeService.class));
				if (mSmartVideo != null) {
					mSmartVideo.suspend();
					mSmartVideo.onDestroy();
				}
			}

		}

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

		if (!mApp.hasInited()) {
			return;
		}

		if (mSmartVideo != null && mSmartVideo.isVideoLiving()) {
			mSmartVideo.onDestroy();
		}
	}

	private void toLoadProgram(GregorianCalendar showDate) {
		if (showDate != null) {

			// The formatted date is used only for logging.
			String dateStr = String.format("%04d-%02d-%02d", showDate.get(GregorianCalendar.YEAR), showDate.get(GregorianCalendar.MONTH) + 1, showDate.get(GregorianCalendar.DATE));
			Log.i(LOG_TAG, "toLoadProgram: " + dateStr);
			//判断是否已经有这一天的节目单了
			if (this.mChannelPrograms != null && this.mChannelPrograms.getProgramsByDate(showDate) != null) {
				Log.i(LOG_TAG, "mChannelPrograms is null? " + (mChannelPrograms == null) + " or has loaded.");
			} else {
				Log.i(LOG_TAG, "to load ChannelProgramInfor for " + sPlayingChannelId.toString());
				//加载当前天的节目单
				this.mLiveChannleData2.loadChannelProgram(showDate, sPlayingChannelId.toString());
			}
		}
	}

	/***
	 * 页面需要节目单时，加载该列对应日期的节目单
	 */
	private ChannelProgramPageAdapter.OnGetProgramListListener mOnGetProgramListListener = new ChannelProgramPageAdapter.OnGetProgramListListener() {
		@Override
		public void onGetProgramList(int columnIndex) {
			Log.i(LOG_TAG, "onGetProgramList : " + columnIndex);
			// Adapters identify themselves by column, which is mapped to a date relative to today;
			// for example, column 6 asks for yesterday.
			GregorianCalendar showDate = getTheCalendarByTitleIndex(columnIndex);
			// 加载节目信息

			toLoadProgram(showDate);
		}
	};

	@Override
	public void onClick(View v) {
		final int resId = v.getId();
		switch (resId) {

			default:
				break;
		}
	}

	private boolean isVertical() {
		return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG, "onConfigurationChanged");

		// Landscape goes to real full screen and portrait leaves it; any other orientation value
		// changes nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(LOG_TAG, "landscape");
			mSmartVideo.toLandscape();
			AndroidTools.setRealFullScreen(this);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(LOG_TAG, "portrait");
			mSmartVideo.toPortrait();
			AndroidTools.quitRealFullScreen(this);
		}
	}

	/***
	 * 横屏时按返回键先切回竖屏，竖屏时才交给默认处理
	 */
	@Override
	protected boolean ifProcessBackKeyPress() {
		// In landscape, back locks to portrait and reports the key as handled; after
		// DELAY_VALID_GRAVITY (3000 ms) the lock is lifted. In portrait it returns false so the
		// default back handling runs.
		boolean process = false;
		if (!this.isVertical()) {
			process = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
		}
		return process;
	}

	@Override
	public String GetName() {

		return LOG_TAG;
	}

	/*************************************************************************
	 **************************** for VideoPlayCore **************************
	 ************************************************************************/

	@Override
	public void onForceSwitchScreen(boolean isPortrait) {
		if (isPortrait) {
			Log.i(LOG_TAG, "force to portrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Set the valid gravity handler to valid it after some secends
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
		} else {
			Log.i(LOG_TAG, "force to lanscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Remove messages so that to ignore VALID PORTRAIT
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
		}
	}

	@Override
	public void onVerticalReturnButtonClicked() {
		ActivityLiveTVPlaying2_2.this.finish();
	}



	@Override
	public void onCompletion() {
		Log.i(LOG_TAG, "onCompletion");
		Log.i(LOG_TAG, "do you want to play next program ?");
		// Advances to the next program in the same day column through onClickItem. That call
		// returns when the next index runs past the list or after the live program, and plays live
		// if the next one is the live program.
		if (this.mCurrentReviewColumnIndex != -1 && this.mCurrentReviewProgramIndex != -1) {
			onClickItem(this.mCurrentReviewColumnIndex, this.mCurrentReviewProgramIndex + 1);
		} else {
			Log.i(LOG_TAG, "can not play next review program");
		}
	}

	@Override
	public boolean onError() {
		AndroidTools.ToastShow(ActivityLiveTVPlaying2_2.this, "遗憾.. 播放出错了", false);
		return true;
	}

	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
		if (isAllow) {
			Log.i(LOG_TAG, "allow rotate screen");
			// SENSOR lets the device rotate freely; otherwise the screen is locked to portrait or
			// landscape as requested.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			Log.i(LOG_TAG, "not allow rotate screen");
			if (isRetainPortrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}


	@Override
	public void onGetVideoSource(VideoInfor videoInfor) {

	}

	/****************************************************************************
	 ****************************** 自定义滚动监听 ********************************
	 ****************************************************************************/
	@Override
	public void onMoveScroll(int direction) {
		Log.i(LOG_TAG, "---------------------------------onMoveScroll---------------");
		//移动了。告诉view方面的实现，移动滚动条2上的标题移动。
		mScroll.arrowScroll(direction);
	}

	private void scrollToEnd() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10);
					// Distance needed to show the right end of the title strip; for example,
					// 1200-pixel content in a 720-pixel scroller gives 480, and content narrower
					// than the scroller gives 0. The 150 ms delay and the short sleep leave time
					// for layout to produce the widths.
					int left = mSubScrollLayout.getMeasuredWidth() - mScroll.getWidth();
					if (left < 0) {
						left = 0;
					}
					mScroll.smoothScrollTo(left, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 150);
	}

	@Override
	public void onClickItem(int columnIndex, int positionIndex) {
		Log.i(LOG_TAG, "----------------------- columnIndex: " + columnIndex + "------------positionIndex: " + positionIndex);
		// Only one column keeps a playing/played highlight: moving to another column clears the
		// old one. The column is recorded even when the tap ends up playing nothing.
		if (lastPlayingPlayedColumn != -1 && lastPlayingPlayedColumn != columnIndex) {
			mPageAdapters.get(lastPlayingPlayedColumn).resetPlayingPlayedProgrameIndex();
		}
		lastPlayingPlayedColumn = columnIndex;
		mPageAdapters.get(columnIndex).setCurrentPlayingPlayedProgrameIndex(positionIndex);
		//今天及之前的日期
		if (columnIndex <= TODAYINDEX) {
			//通过适配器的index所在的日期
			GregorianCalendar date = getTheCalendarByTitleIndex(columnIndex);
			//找到这一天的节目单
			List<ChannelProgramInfor> programs = mChannelPrograms.getProgramsByDate(date);
			int livingIndex = -1;
			//在当前节目列表中循环找是否有当前播放的节目
			for (int index = 0; index < programs.size(); index++) {
				ChannelProgramInfor infor = programs.get(index);
				if (infor != null && infor.isPlaying()) {
					livingIndex = index;
					break;
				}
			}
			//找到正在播放的节目并且点击的position就是直播的position,那么就播放直播的源
			if (livingIndex != -1 && positionIndex == livingIndex) {
				Log.i(LOG_TAG, "It is current living program.");
				doPlay(0);
				return;
			}

			if (livingIndex != -1 && positionIndex > livingIndex) {
				Log.i(LOG_TAG, "Has not live preview, It is after current living program.");
				return;
			}

			if (positionIndex >= programs.size()) {
				Log.w(LOG_TAG, "positionIndex is out of bounds of all programs");
				return;
			}

			//到这里了节目单属于回看,旧需要回看类型,日子,时间点播了
			ChannelProgramInfor program = programs.get(positionIndex);
			// The review spans from this program's start time to the start time of the next
			// program.
			String startTime = program.getProgramTimeStr();

			String endTime = null;
			// The last program of a day is given "00:00" as its end time, which LiveReviewVideo
			// dates on the next day.
			if (positionIndex == programs.size() - 1) {
				endTime = "00:00";
			} else {
				ChannelProgramInfor p = programs.get(positionIndex + 1);
				endTime = p.getProgramTimeStr();
			}

			String name = null, reviewType = null, reviewData = null, dateStr = null;
			if (mChannelInfor == null) {
				Log.e(LOG_TAG, "mChannelInfor == null");
				return;
			}

			dateStr = String.format("%04d-%02d-%02d", date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DATE));

			Log.i(LOG_TAG, "channelName: " + mChannelInfor.mChannelName);

			name = program.mProgramName;
			reviewType = mChannelInfor.mReviewType;
			reviewData = mChannelInfor.mReviewData;

			Log.i(LOG_TAG, "name: " + name + "  reviewType: " + reviewType + "  reviewData: " + reviewData + "  date: " + dateStr +"  starTime: " + startTime+ "  endTime: " + endTime);
			// The review position is saved only for channels that support review, so onCompletion
			// can only advance a review that actually started.
			if (mChannelInfor.mIsSupportReview) {//是否支持回看
				this.mCurrentReviewColumnIndex = columnIndex;
				this.mCurrentReviewProgramIndex = positionIndex;
				mSmartVideo.play( new VideoPlayCore.LiveReviewVideo(name, reviewType, reviewData, dateStr, startTime, endTime));

			} else {
				Log.w(LOG_TAG, "This program can not support review !");
			}

		} else {//今天之后的日期
			Log.i(LOG_TAG, "It is live preview on next day !");
		}

	}


	private class MyHandler extends Handler {


		@Override
		public void handleMessage(Message msg) {

			// Only HANDLE_WHAT_ID_GOT_CHANNEL_program is handled. arg2 is a column already checked
			// to be in 0..9 by the listener, so it indexes mPageAdapters directly.
			switch (msg.what) {

				case HANDLE_WHAT_ID_GOT_CHANNEL_program:{
					int index  = msg.arg2;
					GregorianCalendar programDate = (GregorianCalendar) msg.obj;

					Log.i(LOG_TAG, "got program data: " + String.format("%04d-%02d-%02d",
							programDate.get(GregorianCalendar.YEAR),
							programDate.get(GregorianCalendar.MONTH) + 1,
							programDate.get(GregorianCalendar.DATE)));

					if (msg.arg1 == 1) {// 加载成功
						Log.d(LOG_TAG, "got program ok , cur focus index = " + mCurDateFocusIndex + ", req index = " + index);

						// On the loading path, the program container is fetched lazily on the
						// first reply; the same object is then given to the adapter of that
						// column.
						if (mChannelPrograms == null) {
							mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
						}

						mPageAdapters.get(index).setChannelPrograms(mChannelPrograms);
						mPageAdapters.get(index).gotPrograms(programDate);

					} else {
						// 提示暂无节目

						mPageAdapters.get(index).noticeNotHasPrograms();
					}
				}
				break;
			}
		}

	}

	@Override
	public void onRight() {
		Log.i(LOG_TAG, "------------------onRight-----------------------");
		// Reached the right end: the right arrow shows the "no item" image until onScroll restores
		// it.
		mHasRightImg.setBackgroundResource(R.drawable.image_to_prompt_no_item);
	}

	@Override
	public void onLeft() {
		Log.i(LOG_TAG, "------------------onLeft-----------------------");
		mHasLeftImg.setBackgroundResource(R.drawable.image_to_prompt_no_item);
	}

	@Override
	public void onScroll() {
		Log.i(LOG_TAG, "------------------onScroll-----------------------");
		// Any scroll movement restores both arrows; onLeft and onRight then dim the side that has
		// been reached.
		mHasLeftImg.setBackgroundResource(R.drawable.image_to_prompt_has_left);
		mHasRightImg.setBackgroundResource(R.drawable.image_to_prompt_has_right);
	}


	private LiveChannleData2.OnChannelChangeistener mOnProgramLoadListener = new LiveChannleData2.OnChannelChangeistener() {

		@Override
		public void loadedProgram(String reqDate) {
			Log.d(LOG_TAG, "OnLoadingChannelProgramListener loadedNew");
			// Dates that cannot be parsed or that fall outside the ten-page window are dropped.
			// The others are passed to MyHandler so the adapters are updated on the UI thread.
			GregorianCalendar programDate = mLiveChannleData2.parseChannelDate(reqDate);
			if (programDate != null) {
				int reqIndex = getTheTitleIndexByCalendar(programDate);//获取当前日期的标题
				if (reqIndex != -1) {
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_GOT_CHANNEL_program;
					msg.arg1 = 1;
					msg.arg2 = reqIndex;
					msg.obj = programDate;
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void loadedProgramErr(String reqDate, String reason) {
			Log.d(LOG_TAG, "OnLoadingChannelProgramListener err by " + reason);
			GregorianCalendar programDate = mLiveChannleData2.parseChannelDate(reqDate);
			if (programDate != null) {
				int reqIndex = getTheTitleIndexByCalendar(programDate);
				if (reqIndex != -1) {
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_GOT_CHANNEL_program;
					// Failure uses the same message with arg1 0, which makes the column's adapter
					// show its "no programs" notice.
					msg.arg1 = 0;//arg1传入的是0
					msg.arg2 = reqIndex;
					msg.obj = programDate;
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void loadedChannelLogo(Integer channelId, ChannelInfor channelInfor) {
			Log.i(LOG_TAG, "loadedChannelLogo");
		}

		@Override
		public void loadedChannelConfig() {
			Log.i(LOG_TAG, "loadedChannelConfig");
		}

		@Override
		public void loadedAllChannels() {
			Log.i(LOG_TAG, "loadedAllChannels");

			// The fields are set on the thread that calls back, and only doPlay runs on the UI
			// thread. The lookup assumes the id is now present, since mChannelInfor is
			// dereferenced without a check.
			mChannelInfor = mLiveChannleData2.getChannelInfor(sPlayingChannelId);
			mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
			mChannelSourceSites = mChannelInfor.getChannlePlaySourceInfor();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					doPlay(0);

				}
			});

		}
	};

}
