/*
 * Runs the online video search screen, which shows a pager of hot and history search keys until a
 * search starts and then a list of results filtered by data type. onCreate asks the server for hot
 * keys and loads the saved history, and initView wires up the views. The key pager itself is only
 * built on the first pre-draw, once the space left below the container is known. Protocol replies
 * reach processProtocolMsg, are posted to mBaseHandler, and handleMessage then updates the result
 * list, the data-type bar and the hot-key rows. Video list clicks open detail screens, store a
 * video, or open a device list for sharing through mHomeChannelSharedAndUnsharedProcessor, whose
 * replies come back through the same processProtocolMsg path.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.SearchHistoryMgr;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.HomeChannelMsgItem;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.HomeChannelSharedAndUnsharedProcessor;
import com.rennevik.client.protocol.MsgGetHotKeyReq;
import com.rennevik.client.protocol.MsgGetHotKeyResp;
import com.rennevik.client.protocol.MsgSearchOnlineVideoReq;
import com.rennevik.client.protocol.MsgSearchOnlineVideoResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.NetworkStateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the input box, search button, clear button, every key cell
 * and the adapter's row buttons; also gets workspace swipe callbacks and list scroll-end
 * callbacks.
 */
public class ActivitySearch2 extends BaseActivity implements View.OnClickListener, IScrollViewListener, AsynVideoListView2.ListViewScrollEndObserver{

    private static String LOG_TAG = "ActivitySearch2";
	/**
	 * Size of the window asked for per search request: from mCurSearchResultStartPos, end is start
	 * plus 49 (0 gives 49) unless a known total is smaller.
	 */
	private static final int RESULT_COUNT = 49;
	
	/**
	 * Sentinel data type for "every type"; it is kept as index 0 of mCategorys, so bar index 0
	 * means all types before a search.
	 */
	private static final String Category_All = "all";
    /**
     * Data types shown in the bar when no search result is on screen: "all" followed by the
     * frame's ordered types minus "course".
     */
    private ArrayList<String> mCategorys = new ArrayList<String>();
	
    private AsynVideoListView2 mListImageAsynLoader;
    private VideoListAdapter mListDataAdapter;
    private ListView mContentListView;

	/**
	 * Set after the first pre-draw pass sizes the key container, so later passes skip the
	 * measuring and rebuild.
	 */
	private boolean mContainerMeasureFlag = false;

	
	private EditText mInputKeyView;
	private ViewSearchDataTypeBarView mDataTypeBar;
	/**
	 * Filled from the hot-key reply in handleMessage and rendered two keys per row.
	 */
	private List<String> mSearchHotKeys = new ArrayList<String>();
	/**
	 * Copy of the history manager's list; toSearch refreshes it after each new key is added.
	 */
	private List<String> mHistorySearchKeys = new ArrayList<String>();
	
	
	/**
	 * Key of the last request sent; toSearch compares against it to tell a repeated search from a
	 * new one.
	 */
	private String mCurSearchKey;
	private LinearLayout mSearchResultContainerView = null;
	private LinearLayout mSearchKeyListContainerView = null;
	private LinearLayout mHistorySearchKeysView = null;
	private LinearLayout mHotKeysView = null;
	private MultiViewWorkspace mSearchKeysWorkspace;
	private LinearLayout mSearchKeysContainer;
	private ProgressBar mSearchProgressBar = null;
	private ImageButton mBtnBackInput;
	
	private SearchHistoryMgr mSearchHistoryKey;
	
	/**
	 * Paging window for the current key; every user-started search resets both to 0.
	 */
	private int mCurSearchResultStartPos = 0;
	private int mCurSearchResultTotal = 0;
	private boolean mIsShowSearchResult = false;
	
	private ViewMultiTxtStateTitle mSearchKeyTitleView;
	/**
	 * Position of the first loaded row; scrollTouchEnd adds the adapter's row count to it to get
	 * the next start.
	 */
	private int mListStartPos = 0;
	
    /**
     * arg2 values telling handleMessage whether the request finished with ProcessCode.DONE.
     */
    private final int HANDLE_ARG2_ID_ERR = 0;
    private final int HANDLE_ARG2_ID_OK = 1;
    /**
     * Message ids are offset from BaseActivity.BASE_MSG_WHAT_ID; processProtocolMsg posts them and
     * handleMessage dispatches on them.
     */
    private final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = BaseActivity.BASE_MSG_WHAT_ID + 1;
    private final int HANDLE_WHAT_ID_GOT_HOTKEY_LIST = BaseActivity.BASE_MSG_WHAT_ID + 2;

	/**
	 * Last search reply; the data-type bar listener reads its per-type results when the user picks
	 * another type.
	 */
	private MsgSearchOnlineVideoResp mSearchMsgResp;

	private MsgGetHotKeyResp mGetHotKeyResp;
	
	/**
	 * Page of the key workspace in focus: 0 for hot keys, 1 for history, matching the title order
	 * set in initView.
	 */
	private int mSearchKeyFocusIndex;
	/**
	 * Data types the bar currently shows, in bar order, so a selected index can be mapped back to
	 * a type string.
	 */
	private List<String> mBarDataTypes;
	
	
	/**
	 * Handles share requests; it sends through mOnDoListener and receives replies forwarded from
	 * processProtocolMsg.
	 */
	private HomeChannelSharedAndUnsharedProcessor mHomeChannelSharedAndUnsharedProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the app is not initialised nothing is set up and onResume finishes the activity, so
        // the other lifecycle methods return early on the same check.
        if ( mApp.hasInited() ){
            this.setContentView(R.layout.v2_a_search);
            // "all" must be added first so it sits at bar index 0 ahead of the ordered types.
            mCategorys.add(Category_All);
            List<String> categorys = FrameData2.getOrderDataType();
            categorys.remove("course"); // remove course
            
            mCategorys.addAll(categorys);
            
            // 初始化历史搜索引擎
            mSearchHistoryKey = mApp.getDataCenter().getSearchKeyHistoryMgr();
            
            // 获取热点KEY
            doGetHotKey();
            
	        // The history is read before initView so the first pre-draw can render it into the
	        // history page.
	        mHistorySearchKeys.addAll(mSearchHistoryKey.getSearchKeyList());
	        
	        // mOnDoListener is a field initialiser, so it is already set when onCreate passes it
	        // here.
	        mHomeChannelSharedAndUnsharedProcessor = new HomeChannelSharedAndUnsharedProcessor(this);
	        mHomeChannelSharedAndUnsharedProcessor.setOnDoListener(mOnDoListener);
            initView();
            
        }
    }
    
    
    /**
     * Without network only a toast is shown and no hot keys are ever requested, leaving the
     * hot-key page empty; the reply arrives later through processProtocolMsg.
     */
    private void doGetHotKey(){
        if (!NetworkStateHelper.isNetworkAvailable(this)){
            AndroidTools.ToastShow(this, R.string.v2_no_network_note, false);
        }
        else {
        	MsgGetHotKeyReq req = new MsgGetHotKeyReq("10", "0");
        	sendProtocolMsg(req);
        }
        
    }

    @Override
    public String GetName(){
        return LOG_TAG;
    }
    
    /**
     * The key workspace is not built here; MeasureVideoListHeight defers it to the first pre-draw,
     * so mHotKeysView and mHistorySearchKeysView stay null until then.
     */
    private void initView(){
    	// 搜索输入框
    	mInputKeyView = (EditText) findViewById(R.id.video_search_input);
    	mInputKeyView.setOnClickListener(this);
    	Button searchBtn = (Button) findViewById(R.id.video_search_btn);
    	searchBtn.setOnClickListener(this);
    	mBtnBackInput = (ImageButton)findViewById(R.id.btn_del);
    	mBtnBackInput.setOnClickListener(this);
    	
    	intiTitleBar();
    	
    	// 类型视栏
    	mDataTypeBar = (ViewSearchDataTypeBarView)findViewById(R.id.video_search_category_container);
    	// An index from the bar selects the matching entry of the last search reply's per-type
    	// results, which line up with the bar because handleMessage rebuilt the bar from that same
    	// list.
    	mDataTypeBar.setOnClickDataTypeListener(new ViewSearchDataTypeBarView.OnClickDataTypeListener(){
			@Override
			public void onClick(int index) {
				resetResultVideoList(mSearchMsgResp.mResultInfors, index);
			}
    	});
    	
    	// 默认全选
    	mDataTypeBar.setMultiSelectMode(true);
    	// Before any search the bar lists mCategorys with no counts and focus on "all".
    	resetCategoryListView(mCategorys, null);
    	MeasureVideoListHeight();

        mSearchKeyTitleView = (ViewMultiTxtStateTitle)findViewById(R.id.hotkey_title);
        int txtColor = getResources().getColor(R.color.v2_search_txt);
        int focusTxtColor = getResources().getColor(R.color.v2_color_blue_highlight);
        int indicatorBgColor = getResources().getColor(R.color.v2_search_indicator_bg);
        mSearchKeyTitleView.init(16, txtColor, focusTxtColor, indicatorBgColor, focusTxtColor);
        // Tapping a title switches the workspace page; a swipe on the workspace comes back through
        // startSwitchView, which moves only the title focus.
        mSearchKeyTitleView.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener(){
			@Override
			public void onSwitchFocus(int index) {
				if ( index != mSearchKeyFocusIndex ){
					mSearchKeyFocusIndex = index;
					mSearchKeysWorkspace.switchView(mSearchKeyFocusIndex);
				}
			}
        });
        
        // Title order fixes the page indexes: 0 is hot keys and 1 is history, matching the order
        // pages are added in initMutilScreenSpace.
        List<String> titleNames = new ArrayList<String>(2);
        titleNames.add(getResources().getString(R.string.video_search_hot));
        titleNames.add(getResources().getString(R.string.video_search_history));
        mSearchKeyTitleView.resetTitleTxt(titleNames);
        mSearchKeyFocusIndex = 0;
        mSearchKeyTitleView.setFocus(mSearchKeyFocusIndex);
        
        // 搜索结果内容框
    	mSearchResultContainerView = (LinearLayout) findViewById(R.id.search_result_view_container);
    	mSearchKeyListContainerView = (LinearLayout) findViewById(R.id.search_view_container);
    	mSearchProgressBar = (ProgressBar) findViewById(R.id.progerss);
    	
        // 搜索结果列表
    	mContentListView =(ListView) findViewById(R.id.video_search_result_list);    	
    	// The adapter starts with no data; rows are filled by resetResultVideoList via the image
    	// loader.
    	mListDataAdapter = new VideoListAdapter( this, null, mApp.getDataCenter().getFrameData() , false);
    	mListDataAdapter.setIsHideEpisodeBtn(true);
		mListDataAdapter.setOnClickListener(this);
		mListImageAsynLoader = new AsynVideoListView2( );
		// The image loader owns the list's data, so clearing and adding results goes through it
		// rather than through the adapter.
		mListImageAsynLoader.init(this, mContentListView, false, false,  mListDataAdapter );
        mListImageAsynLoader.setScrollTouchEndObserver(this);
    }
    
    private void  intiTitleBar(){    	
    	RelativeLayout title = (RelativeLayout)findViewById(R.id.title_bar);
    	TextView titleText = (TextView)title.findViewById(R.id.title_txt);
    	titleText.setText(R.string.v2_title_search);
    	
        LinearLayout backLayout = (LinearLayout)findViewById(R.id.layout_back);
         backLayout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {		
			finish();
		}
	});
    }
    
    
  /**
   * Rebuilds the data-type bar from nameList, showing "all" as a localised label and other types
   * by their frame display name, with a count in brackets when numbers has an entry at the same
   * index. mBarDataTypes keeps nameList so getCurSelectedDataType can map indexes back. Null or
   * empty nameList returns with the bar unchanged.
   */
  final private void resetCategoryListView(List<String> nameList, List<Integer> numbers ) {
        if ( nameList == null || nameList.size() == 0 ) return;
        mBarDataTypes = nameList;
        
        FrameData2 fd = mApp.getDataCenter().getFrameData();
        List<String> showDataType = new ArrayList<String>(nameList.size());
        for ( int i=0;i<nameList.size(); ++i){
        	String category = nameList.get(i);
        	String showStr;
        	if ( category.equals(Category_All) )
        		showStr = getResources().getString(R.string.all);
        	else
        		showStr = fd.getDataTypeDisplayName(category);
        	
        	// A shorter numbers list only drops the counts for the trailing types; for example
        	// "movie" with 3 shows its display name followed by "(3)".
        	if ( numbers!=null && numbers.size() > i )
        		showStr += "(" + numbers.get(i).toString() + ")";
        	
    		showDataType.add(showStr);
        }

    	mDataTypeBar.resetDataType(showDataType);
    	// Focus always returns to the first entry after a rebuild.
    	mDataTypeBar.setFocus(0);
    }
    
  
    
    /**
     * Sizes the key container to run from its own top down to the bottom of the screen, then
     * builds the key pages at that height.
     */
    private void MeasureVideoListHeight() {
    	mSearchKeysContainer = (LinearLayout) findViewById(R.id.video_search_keys_container);
	    ViewTreeObserver vto = mSearchKeysContainer.getViewTreeObserver();
	    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	    	public boolean onPreDraw() { 
	    		// The listener is never removed, so this flag limits the measuring and rebuild to
	    		// the first pre-draw.
	    		if ( !mContainerMeasureFlag )
	    		{
	    			int[] location = new int[2];
		    		mSearchKeysContainer.getLocationInWindow(location);
		    		int screenH = AndroidTools.getScreenHeight( ActivitySearch2.this );
		    		// The top edge in window coordinates is taken from the screen height; for
		    		// example a 1920 screen with the container at y 600 gives 1320.
		    		int listViewHeight = screenH - location[1];
		    		ViewGroup.LayoutParams lp = mSearchKeysContainer.getLayoutParams();
		    		lp.height = listViewHeight;
		    		mSearchKeysContainer.setLayoutParams(lp);
		    		initMutilScreenSpace(listViewHeight); 
		    		
		    		mContainerMeasureFlag = true;
	    		}
	            // Returning true lets the current draw pass go ahead.
	            return true;
	    	} 
	    });
	}
    
    
    /**
     * Builds one page for hot keys and one for history, keeps their row containers for later
     * refreshes, and puts both into a MultiViewWorkspace that fills the key container.
     */
    private void initMutilScreenSpace(int viewHeight){
    	View hotKeysView = makeSearchKeysView(mSearchHotKeys);
    	
    	View historyKeysView = makeSearchKeysView(mHistorySearchKeys); 
    	mHistorySearchKeysView  =  (LinearLayout)historyKeysView.findViewById(R.id.video_search_list_item_container);
    	mHotKeysView = (LinearLayout)hotKeysView.findViewById(R.id.video_search_list_item_container);
    	// Page order here must match the title order in initView: hot keys first, history second.
    	mSearchKeysWorkspace = (MultiViewWorkspace) LayoutInflater.from(this).inflate(R.layout.multi_view_workspace, null); 
    	mSearchKeysWorkspace.addSwitchView(hotKeysView);
    	mSearchKeysWorkspace.addSwitchView(historyKeysView);      
    	mSearchKeysWorkspace.setScrollTime(500);
    	
     	// -1 by -1 is MATCH_PARENT for both dimensions.
     	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
     	mSearchKeysContainer.removeAllViews( );
     	mSearchKeysContainer.addView(mSearchKeysWorkspace, lp);
     	// The workspace is given the full screen width and the measured height because it pages
     	// its children by these sizes.
     	mSearchKeysWorkspace.setWidthHeight(AndroidTools.getScreenWidth(ActivitySearch2.this), viewHeight);
     	mSearchKeysWorkspace.setScrollViewListener(this); 
     	
    }
    
    /**
     * Inflates a scrolling page and fills it with rows of two key cells, key 2i on the left and
     * key 2i+1 on the right; each cell is half the screen wide and clicks go to onClick, which
     * searches the cell's text.
     */
    private View makeSearchKeysView(List<String> keys) {
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	ScrollView searchKeysView = (ScrollView)layoutInflater.inflate(R.layout.e_search_keys, null); 
    	LinearLayout itemContainer = (LinearLayout)searchKeysView.findViewById(R.id.video_search_list_item_container);
    	
    	// Row count is half the key count rounded up, so 5 keys give 3 rows.
    	int listCount = getListCount(keys);
    	// 取屏幕宽度
		int screenWidth = AndroidTools.getScreenWidth(this);
    	for (int i = 0; i < listCount; i++) {
    		LinearLayout listItem = (LinearLayout)layoutInflater.inflate(R.layout.e_video_search_key_item,  null );
    		int index = i * 2;
    		if ( index < keys.size() ){
        		TextView leftText = (TextView)listItem.findViewById(R.id.video_search_list_txt_left); 
        		leftText.setWidth((screenWidth) / 2);
        		leftText.setText( keys.get(index));
        		leftText.setOnClickListener(this);
    		}
    			
    		++index;
    		// With an odd count the last row has no right key; for 5 keys row 2 holds key 4 on the
    		// left.
    		if ( index < keys.size() ){
	    		TextView rightText = (TextView)listItem.findViewById(R.id.video_search_list_txt_right);
	    		rightText.setWidth((screenWidth) / 2);
	    		rightText.setText(  keys.get(index) );
	    		rightText.setOnClickListener(this);
    		}
    		else{
	    		// The empty right cell keeps its width so the left cell stays in the same column,
	    		// and INVISIBLE keeps its space where GONE would drop it.
	    		TextView rightText = (TextView)listItem.findViewById(R.id.video_search_list_txt_right);
	    		rightText.setWidth((screenWidth) / 2);
	    		rightText.setText(  "" );
	    		rightText.setOnClickListener(this);
	    		rightText.setVisibility(View.INVISIBLE);
    		}
    		itemContainer.addView(listItem);
    	}
    	
    	return searchKeysView;
    	
    }

    /**
     * Returns the key count divided by two rounded up: 4 keys give 2 rows, 5 give 3, and null or
     * empty gives 0.
     */
    private int getListCount(List<String> keyList){
    	int count = 0;
    	if ( keyList != null && keyList.size() > 0){
    		count = (keyList.size() / 2);
    		if ( count * 2 < keyList.size() )
    			++count;
    	} 
    	return count;
    }

    /**
     * Runs on mBaseHandler with messages posted by processProtocolMsg; the two ids are checked
     * separately, and true marks every message as handled.
     */
    @Override
    protected boolean handleMessage(Message msg) {    	
        // Any search reply, success or failure, hides the progress bar and leaves the bar in
        // single-select mode, so only one result type is picked at a time.
        if ( msg.what==HANDLE_WHAT_ID_GOT_VIDEO_LIST ) {
        	mIsShowSearchResult = true;
        	resetSearchProgressView(false);
        	// 搜索结果
        	List<String> resultDataType = new ArrayList<String>();
        	List<Integer> dataTypeNumbers = new ArrayList<Integer>();
            // On success, the bar is rebuilt from the result's data types with their counts, for
            // example "movie(12)", and the first type's videos are shown. A response with no
            // results clears the list and leaves only "all" in the bar.
            if ( msg.arg2 == HANDLE_ARG2_ID_OK ){
                AbstrProtoReqMsg reqMsg = (AbstrProtoReqMsg) msg.obj;
                mSearchMsgResp = (MsgSearchOnlineVideoResp)reqMsg.getResp();
                // The per-type result list feeds both the bar labels and the first page of videos,
                // so bar index 0 shows result type 0.
                if ( mSearchMsgResp != null && mSearchMsgResp.mTotalNum > 0 ){
                	List<MsgSearchOnlineVideoResp.SearchDataTypeInfor> resultInfors = mSearchMsgResp.mResultInfors;
                	for ( MsgSearchOnlineVideoResp.SearchDataTypeInfor resultInfor : resultInfors ){
                		resultDataType.add(resultInfor.mDataType);
                		dataTypeNumbers.add(resultInfor.mTotalNum);
                	}

                    resetResultVideoList(resultInfors, 0);
                }
                else{
                	// With no hits the old rows are removed so a previous search's results do not
                	// remain.
                	mListImageAsynLoader.clearData(false);
                	resultDataType.add(Category_All);
                }
                
                resetCategoryListView(resultDataType, dataTypeNumbers);
            }
            else{
            	AndroidTools.ToastShow(this, "请求失败，请检查网络！", false);
            	// On failure the bar is rebuilt with "all" alone and no counts.
            	resultDataType.add(Category_All);
            	resetCategoryListView(resultDataType, null);
            }
            
            mDataTypeBar.setMultiSelectMode(false);
        }
        // Hot keys are appended to mSearchHotKeys and the page is redrawn from the whole list;
        // when the page is not built yet, the keys are shown once initMutilScreenSpace runs.
        if ( msg.what==HANDLE_WHAT_ID_GOT_HOTKEY_LIST ){
            if ( msg.arg2 == HANDLE_ARG2_ID_OK ){
                AbstrProtoReqMsg reqMsg = (AbstrProtoReqMsg) msg.obj;
                mGetHotKeyResp = (MsgGetHotKeyResp)reqMsg.getResp();
                if ( mGetHotKeyResp != null && mGetHotKeyResp.mTotalNum > 0 ){
                	List<String> hotkeys = mGetHotKeyResp.mHotKeys;
                	for ( String hotkey : hotkeys){
                		mSearchHotKeys.add(hotkey);
                	}
                	Log.i(LOG_TAG, "mSearchHotKey : " + mSearchHotKeys);
                	updateHotKeyView();
                }
            }
            else{
            	AndroidTools.ToastShow(this, "请求失败，请检查网络！", false);
            }
        }
        
        return true;
    }
    
    /**
     * Replaces the list with the videos of result type focusIndex, telling the adapter the type of
     * the first video. A null list, an index past the end, or a type with no videos leaves the
     * current rows as they are.
     */
    private void resetResultVideoList(List<MsgSearchOnlineVideoResp.SearchDataTypeInfor> resultInfor, int focusIndex){
    	if ( resultInfor != null && resultInfor.size() > focusIndex ){
    		List<VideoInfor> videos = resultInfor.get(focusIndex).mVideoInfors;
    		if ( videos != null && videos.size() > 0 ){
    			mListDataAdapter.resetDataType(videos.get(0).getDataType());
    			mListImageAsynLoader.clearData(false);
    			mListImageAsynLoader.addData(videos, false, true);
    		}
    	}
    }
    
    
    @Override
    protected void onResume() {  	
        super.onResume();
        Log.i(LOG_TAG, "onResume");
        // Leaves the screen when the app is not initialised, the case in which onCreate skipped
        // all set-up.
        if ( !mApp.hasInited() ) {
            finish();
            return;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        if ( !mApp.hasInited() ) {
            return;
        }
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        Log.i(LOG_TAG, "onStop");
        if ( !mApp.hasInited() ) {
            return;
        }
        // Image loading is stopped while hidden; onStart turns it back on.
        mListImageAsynLoader.unactiveImageLoader();
    }
    
    @Override
    protected void onDestroy(){
        Log.i(LOG_TAG, "onDestroy");
        super.onDestroy();
        if ( !mApp.hasInited() ) {
            return;
        }
    }
    
    @Override
    protected void onRestart(){
        super.onRestart();
        Log.i(LOG_TAG, "onRestart");
        
        if ( mApp.hasInited() ) {
            // Each return to the foreground re-enables image loading after onStop turned it off.
            mListImageAsynLoader.activeImageLoader();
        }
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        Log.i(LOG_TAG, "onStart");
        
        if ( mApp.hasInited() ) {
            mListImageAsynLoader.activeImageLoader();
        }
    }


    @Override
    public void onClick(View view) {
        // Key cells and the search button start a fresh search from position 0; the clear button
        // returns to the key pages; the other ids come from list row buttons whose tag holds the
        // row's adapter position.
        switch ( view.getId() ) {

        // Both cells of a key row share this path: the cell's text becomes the input and the
        // search key.
        case R.id.video_search_list_txt_left:
        case R.id.video_search_list_txt_right:
        	TextView searchKeyView = (TextView)view;
        	String key = searchKeyView.getText().toString();
        	mInputKeyView.setText(key);
        	mInputKeyView.setCursorVisible(false); 
            mCurSearchResultStartPos = 0;
            mCurSearchResultTotal = 0;
            toSearch(key);
        	break;
        case R.id.video_search_btn:
        	mInputKeyView.setCursorVisible(false);
        	// The soft keyboard is hidden so the results are not covered when the list appears.
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
        	imm.hideSoftInputFromWindow(mInputKeyView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
            mCurSearchResultStartPos = 0;
            mCurSearchResultTotal = 0;
        	toSearch(mInputKeyView.getText().toString());
        	break;
        case R.id.video_search_input:
        	mInputKeyView.setCursorVisible(true);
        	break;
        case R.id.btn_del:
            // Clearing returns the screen to its pre-search state: paging reset, bar in
            // multi-select on mCategorys with "all" focused, input emptied, and the key pages
            // shown in place of the results.
            mCurSearchResultStartPos = 0;
            mCurSearchResultTotal = 0;
            mIsShowSearchResult = false;
            // 默认全选
        	mDataTypeBar.setMultiSelectMode(true);
        	resetCategoryListView(mCategorys, null);
        	mInputKeyView.setText("");
        	mInputKeyView.setCursorVisible(true);
        	showSearchKeyListView();
        	break;
        case R.id.based_infor:
            // Toggles the extended info area of the row at this position.
            Integer index_ = (Integer) view.getTag();
            mListDataAdapter.resetExtendedInfoViewVisible(index_);
            break;
        case R.id.video_cover:
            Integer videoIndex = (Integer) view.getTag();
            VideoInfor videoInfor = (VideoInfor) mListDataAdapter.getItem(videoIndex);
            // The third argument is false here and true for the trailer path of movies and micro
            // movies below.
            ActivityOnlineVideoDetail.enter(this, videoInfor, false);
            break;
        case R.id.btn_more_add:
            Integer videoIndex_ = (Integer) view.getTag();
            mListDataAdapter.resetStoreAndShareExtendedViewVisible(videoIndex_);
            break;
        case R.id.episode:
        	Log.i(LOG_TAG, "R.id.episode");
            Integer index = (Integer) view.getTag();
            VideoInfor clickedVideo = (VideoInfor) mListDataAdapter.getItem(index);
            // A missing item ends handling with nothing opened or stored.
            if ( clickedVideo == null ){
            	break;
            }
            // Movies and micro movies open the detail screen with the trailer flag set.
            if( "micromovie".equals(clickedVideo.getDataType() ) 
            		|| "movie".equals(clickedVideo.getDataType() ) ){
            	Log.i(LOG_TAG, "is movie or micro movie.");
            	Log.i(LOG_TAG, "trailer: " + clickedVideo.getTrailerUrl() );
            	ActivityOnlineVideoDetail.enter(this, clickedVideo, true);
            	break;
            }
            // An mv with at least one actor opens that first actor's mv list; an mv with no actors
            // goes on to storing.
            if( clickedVideo.getDataType().equals("mv") && clickedVideo.getActors().size() > 0 ){
            	ActivityOnlineContentChannel2.enterSingerMvList(this, clickedVideo.getActors().get(0) );
            	break;
            }
            // any other video falls through to the store handling
        case R.id.layout_store:
        	Log.i(LOG_TAG, "layout_store");
        	AndroidTools.ToastShow(this, R.string.v2_add_video_note, false);
        	// The tag gives the row position, and the video's type and id are handed to the
        	// channel video manager to be added asynchronously.
        	Integer videoIndex_1 = (Integer) view.getTag();
            VideoInfor videoInfor_1 = (VideoInfor) mListDataAdapter.getItem(videoIndex_1);
            mApp.getDataCenter().getMyChannelVideoMgr().addNewVideoAsyn(videoInfor_1.getDataType(), videoInfor_1.getVideoId());
            break;
        case R.id.layout_share:
        	// The tag gives the row position of the video to share.
        	Integer position = (Integer) view.getTag(); 
        	Log.i(LOG_TAG, "点击分享按钮 . position : " + position );
        	popShareDevWindow(position);
        	break;
        }
    }
	
	/**
	 * Opens a list of the bound home channel devices; picking one builds a share item from the
	 * video at shareIndex and passes it to the share processor, whose result arrives later in
	 * mOnDoListener.onDoReult.
	 */
	private void popShareDevWindow(final int shareIndex) { 
		// The dialog is tied to the key container view.
		WindowHomeChannelDeviceListLikeDialog shareDialog = new WindowHomeChannelDeviceListLikeDialog(mSearchKeysContainer, this);
		shareDialog.setListener(new WindowHomeChannelDeviceListLikeDialog.WindowDMRListListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onItemClick(String devId) {
				Log.i(LOG_TAG, "click : " + devId);
				// The video is looked up when a device is picked, so it is the row at that
				// position at that moment.
				VideoInfor video = (VideoInfor) mListDataAdapter.getItem(shareIndex);
				if ( video != null ) {
					HomeChannelMsgItem item = new HomeChannelMsgItem(devId, video.getVideoId(), video.getDataType(), video.getVideoName());
					
					mHomeChannelSharedAndUnsharedProcessor.share(item);
				}
				else {
					Log.e(LOG_TAG, "video is null");
				}
			}
			
			@Override
			public void onDismiss() {
				
			}
		});
		
		// Devices are filled in before the dialog is shown.
		shareDialog.updateDatas(mApp.getHomeChannelDevManager().getBoundDevs());
		shareDialog.show();
	}
    
	
	/**
	 * Sends a search for searchKey over the range from mCurSearchResultStartPos, using the data
	 * types selected in the bar.
	 */
	private void toSearch(String searchKey){
 	
        // An empty key sends nothing and changes no state.
        if ( searchKey.length() <= 0) return;
        
        // Without network only a toast is shown, and mCurSearchKey keeps its old value.
        if ( !NetworkStateHelper.isNetworkAvailable(this) ){
        	AndroidTools.ToastShow(this, R.string.v2_no_network_note, false);
        }
        else {
        	// Only a new key is moved to the front of the history, with any earlier copy removed
        	// first so it appears once. It is saved (the shown list follows the kept one, capped at
        	// 50) and restarts paging at 0. Repeating the current key keeps the paging position.
        	if ( mCurSearchKey==null||!mCurSearchKey.equals(searchKey) ){

        		mSearchHistoryKey.addSearchKey(searchKey);
        		mHistorySearchKeys.clear();
        		mHistorySearchKeys.addAll(mSearchHistoryKey.getSearchKeyList());
        		mCurSearchResultStartPos = 0;
        		mCurSearchResultTotal = 0;
    	        updateHistorySearchKeyView();
        	}
        	 
        	// For a start of 0 the end is 49; with a known total of 30 it would be clamped to 30.
        	int end = mCurSearchResultStartPos + RESULT_COUNT;
        	if (mCurSearchResultTotal > 0 && end > mCurSearchResultTotal) {
        		end = mCurSearchResultTotal;
        	}
        	
        	// The key is recorded before sending, so a failed send still counts as the current key
        	// next time.
        	mCurSearchKey = searchKey;
        	
        	// Before any search the selection comes from mCategorys; after a result it comes from
        	// the result types now in the bar.
        	MsgSearchOnlineVideoReq req = new MsgSearchOnlineVideoReq( searchKey, mCurSearchResultStartPos, end, getCurSelectedDataType(), null);
        	// The progress bar and result view are only shown when the send did not return -1, so
        	// a failed send leaves the key pages on screen.
        	if ( -1 != sendProtocolMsg(req) ){
        		resetSearchProgressView(true);
        		showSearchResultView();
        	}
        }
    }
	
	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no space.
	 */
	private void resetSearchProgressView(boolean show){
		if ( show ){
			mSearchProgressBar.setVisibility(View.VISIBLE);
		}
		else{
			mSearchProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Bar indexes are looked up in the data types the bar shows (mCategorys, or the result types).
	 * If "all" is among the selected entries, the full ordered type list is returned and the other
	 * selections are ignored. Null means the bar reported no selection.
	 */
	private List<String> getCurSelectedDataType(){
		
		List<Integer> selectedIndexs = mDataTypeBar.getCurSelectedDataType();
		if ( selectedIndexs != null ){
			List<String> list = new ArrayList<String>(selectedIndexs.size());
			for ( Integer index : selectedIndexs ){
				if ( mBarDataTypes.get(index).equals(Category_All) )
					return FrameData2.getOrderDataType();
				list.add(mBarDataTypes.get(index));
			}
			return list;
		}
		return null;
	}
	
	
	/**
	 * mHotKeysView is only assigned in initMutilScreenSpace, which shows the keys already got. It
	 * rebuilds every row from the full list.
	 */
	private void updateHotKeyView( ){
    	// Called from handleMessage, which may run before the first pre-draw has built the pages.
    	if ( mHotKeysView == null ) return;
    	mHotKeysView.removeAllViews();
    	
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	int listCount = getListCount(mSearchHotKeys);
		int screenWidth = AndroidTools.getScreenWidth(this);
    	for (int i = 0; i < listCount; i++) {
    		LinearLayout listItem = (LinearLayout)layoutInflater.inflate(R.layout.e_video_search_key_item,  null );
    		int index = i * 2;
    		if ( index < mSearchHotKeys.size() ){
        		TextView leftText = (TextView)listItem.findViewById(R.id.video_search_list_txt_left); 
        		leftText.setWidth((screenWidth) / 2);
        		leftText.setText( mSearchHotKeys.get(index));
        		leftText.setOnClickListener(this);
    		}
    			
    		++index;
    		if ( index < mSearchHotKeys.size() ){
	    		TextView rightText = (TextView)listItem.findViewById(R.id.video_search_list_txt_right);
	    		rightText.setWidth((screenWidth) / 2);
	    		rightText.setText(  mSearchHotKeys.get(index) );
	    		rightText.setOnClickListener(this);
    		}
    		else{
	    		TextView rightText = (TextView)listItem.findViewById(R.id.video_search_list_txt_right);
	    		rightText.setWidth((screenWidth) / 2);
	    		rightText.setText(  "" );
	    		rightText.setOnClickListener(this);
	    		rightText.setVisibility(View.INVISIBLE);
    		}
    		mHotKeysView.addView(listItem);
    	}
    	
    	
    	// postInvalidate asks for a redraw after the rows are replaced.
    	mHotKeysView.postInvalidate();
	}
	
	/**
	 * Rebuilds the history page from mHistorySearchKeys, same two-per-row layout as
	 * makeSearchKeysView; toSearch calls it after each new key.
	 */
	private void updateHistorySearchKeyView( ){
        // mHistorySearchKeysView is only assigned by initMutilScreenSpace on the first pre-draw.
        mHistorySearchKeysView.removeAllViews();
        
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	int listCount = getListCount(mHistorySearchKeys);
		int screenWidth = AndroidTools.getScreenWidth(this);
    	for (int i = 0; i < listCount; i++) {
    		LinearLayout listItem = (LinearLayout)layoutInflater.inflate(R.layout.e_video_search_key_item,  null );
    		int index = i * 2;
    		if ( index < mHistorySearchKeys.size() ){
        		TextView leftText = (TextView)listItem.findViewById(R.id.video_search_list_txt_left); 
        		leftText.setWidth((screenWidth) / 2);
        		leftText.setText( mHistorySearchKeys.get(index));
        		leftText.setOnClickListener(this);
    		}
    			
    		++index;
    		if ( index < mHistorySearchKeys.size() ){
	    		TextView rightText = (TextView)listItem.findViewById(R.id.video_search_list_txt_right);
	    		rightText.setWidth((screenWidth) / 2);
	    		rightText.setText(  mHistorySearchKeys.get(index) );
	    		rightText.setOnClickListener(this);
    		}
    		else{
	    		TextView rightText = (TextView)listItem.findViewById(R.id.video_search_list_txt_right);
	    		rightText.setWidth((screenWidth) / 2);
	    		rightText.setText(  "" );
	    		rightText.setOnClickListener(this);
	    		rightText.setVisibility(View.INVISIBLE);
    		}
    		mHistorySearchKeysView.addView(listItem);
    	}
    	
    	mHistorySearchKeysView.postInvalidate();
	}
	
	/**
	 * Hides the key pages, shows the result area and the clear button; the visibility checks only
	 * skip setting a value that is already in place.
	 */
	private void showSearchResultView(){
		
		if (mSearchKeyListContainerView.getVisibility() == View.VISIBLE){
			mSearchKeyListContainerView.setVisibility(View.GONE);
		}
		if (mSearchResultContainerView.getVisibility() == View.GONE){
			mSearchResultContainerView.setVisibility(View.VISIBLE);
		}
		mBtnBackInput.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Returns to the key pages: empties the result rows, hides progress, hides the result area and
	 * the clear button.
	 */
	private void showSearchKeyListView(){
		
		mListImageAsynLoader.clearData(false);
		resetSearchProgressView(false);
		
		if (mSearchKeyListContainerView.getVisibility() == View.GONE){
			mSearchKeyListContainerView.setVisibility(View.VISIBLE);
		}
		if (mSearchResultContainerView.getVisibility() == View.VISIBLE){
			mSearchResultContainerView.setVisibility(View.GONE);
		}
		mBtnBackInput.setVisibility(View.GONE);
	}
	
	@Override
	public void switchView(int newViewIndex) {
		
	}

	/**
	 * A swipe on the workspace moves the title focus only, because the workspace has already
	 * started the switch itself.
	 */
	@Override
	public void startSwitchView(int newViewIndex) {
		switchSearchList(newViewIndex, false);
	}
	
	/**
	 * Keeps mSearchKeyFocusIndex and the title focus in step; updateScrollSpace also switches the
	 * workspace page, and a call with the current index does nothing.
	 */
	private void switchSearchList(int indexNum, boolean updateScrollSpace){
		if ( mSearchKeyFocusIndex != indexNum ){
			mSearchKeyFocusIndex = indexNum;
    		mSearchKeyTitleView.setFocus(mSearchKeyFocusIndex);
			if ( updateScrollSpace )
    			mSearchKeysWorkspace.switchView(indexNum);
		}
	}

	/**
	 * Turns protocol replies into handler messages so the views are only touched in handleMessage;
	 * search and hot-key replies are sorted by request type, and any other reply goes to the share
	 * processor.
	 */
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		if ( reqMsg != null ) {
	    	ProtocolConstant.ReqType reqType = reqMsg.getReqType();
	    	// A search that ended in any process code other than DONE is reported with arg2 ERR.
	    	if ( reqType.equals( ProtocolConstant.ReqType.EReq_SearchVideo) ){
                if ( reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE ) {
                    Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by " + reqMsg.getProcessCode().toString());
                    Message handleMsg = new Message();
                    handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
                    handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
                    // The error branch carries the process code text rather than the request;
                    // handleMessage's error path does not read obj.
                    handleMsg.obj = reqMsg.getProcessCode().toString();
                    mBaseHandler.sendMessage(handleMsg);
                }
                else {
                    Message handleMsg = new Message();
                    handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
                    handleMsg.obj = reqMsg;
                    handleMsg.arg2 = HANDLE_ARG2_ID_OK;
                    mBaseHandler.sendMessage(handleMsg);
                }
	    	}
	    	else if (reqType.equals( ProtocolConstant.ReqType.EReq_GetHotKey) ){
	    		
                // Hot-key failures keep the request in obj, but handleMessage's error path does
                // not read it either.
                if ( reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE ) {
                    Log.w(LOG_TAG, "Failed to EReq_GetHotKey by " + reqMsg.getProcessCode().toString());
                    Message handleMsg = new Message();
                    handleMsg.what = HANDLE_WHAT_ID_GOT_HOTKEY_LIST;
                    handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
                    handleMsg.obj = reqMsg;
                    mBaseHandler.sendMessage(handleMsg);
                }
                else {
                    Message handleMsg = new Message();
                    handleMsg.what = HANDLE_WHAT_ID_GOT_HOTKEY_LIST;
                    handleMsg.obj = reqMsg;
                    handleMsg.arg2 = HANDLE_ARG2_ID_OK;
                    mBaseHandler.sendMessage(handleMsg);
                }
	    	}
	    	else {
	    		// Replies here include the share requests sent by mOnDoListener.onSendMsg, which
	    		// the processor matches and reports through onDoReult.
	    		mHomeChannelSharedAndUnsharedProcessor.gotResp(reqMsg);
	    	}
		}
	}

	/**
	 * Called when the list is scrolled to its end; the next start is the first loaded position
	 * plus the rows loaded, for example 0 plus 20 gives 20.
	 */
	@Override
	public void scrollTouchEnd() {
		loadViewList(mListStartPos + mListDataAdapter.getCount() );
	}
	
	private boolean loadViewList(int start){
		return false;
	}

	private void switchDataTypeResult(int index){
		
        mListImageAsynLoader.clearData(true);
        mListStartPos = 0;
		
		loadViewList(0);
	}
	

    public final  class ViewHolder {
    	public ImageView mItemNewIcon;
    	public TextView mItemName;
    	public TextView mItemConnectedState;
    	public Button mItemConfigBtn;
    }
    
	
	// 处理分享协议
		private HomeChannelSharedAndUnsharedProcessor.OnDoListener mOnDoListener = new HomeChannelSharedAndUnsharedProcessor.OnDoListener(){
		
				
				// Sends the processor's share requests through the activity's protocol channel; a
				// -1 from sendProtocolMsg means the request did not go out and a toast is shown.
				@Override
				public void onSendMsg(AbstrProtoReqMsg reqMsg) {
					if ( -1 == sendProtocolMsg(reqMsg)  ){
						AndroidTools.ToastShow(ActivitySearch2.this, "连接失败", false);
					}
				}
			
				// On success the device manager records the shared video for that device before
				// the toast is shown; on failure only a toast is shown.
				@Override
				public void onDoReult(HomeChannelMsgItem item, boolean isSuccess) {
					
					if ( isSuccess ) {
			            Log.i(LOG_TAG, "share " + item.mVideoName + "  success, on " + item.mDevId);
			            mApp.getHomeChannelDevManager().addSharedVideo(item.mDevId, item.mVideoId, item.mVideoType, item.mVideoName);
			            AndroidTools.ToastShow(ActivitySearch2.this, item.mVideoName + " 分享成功", false);
					}
					else {
			            Log.i(LOG_TAG, "share " + item.mVideoName + "  failed, on " + item.mDevId);
			            AndroidTools.ToastShow(ActivitySearch2.this, item.mVideoName + " 分享失败", false);
					}
					
				}
			};
	
	
}
