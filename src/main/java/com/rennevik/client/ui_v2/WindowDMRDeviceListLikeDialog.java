/*
 * Shows a full-screen popup that lists the media renderer devices reported by the app's DLNA
 * client, lets the user pick one as the current renderer, and offers a refresh button. The
 * constructor sizes the views from the display in portrait terms and wires the refresh and
 * item-click handlers. show() registers this object with the client, rebuilds the rows, works out
 * which device to highlight from the saved config value, and displays the popup. Dismissal
 * unregisters it again. While registered, device messages passed to Notify rebuild the list, which
 * the adapter shares with the outer class.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.InformationCenter;
import com.rennevik.share.dlna.UpnpDeviceInfo;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class WindowDMRDeviceListLikeDialog implements IDLNADataUser{
	private static String LOG_TAG = "WindowDMRDeviceList2";
	/**
	 * Marker uuid for the local phone row; choosing that row skips setCurMr on the DLNA client.
	 */
	public static String ITEM_PHONE_UUID = "phone";
	private ListView mDeviceList;
	private View mParents;
	private PopupWindow mCategoryWindow = null;
	private int mWidth; 
	private int mHeight;
	/**
	 * The list is sized for four rows, and the adapter pads the list to at least this many rows.
	 */
	private static final int DEFAULT_DISPLAY_ITEM_NUM = 4;
	private int mXPadding;
	private String mDefaultDevUUID;
	/**
	 * An explicit selection takes precedence over mDefaultDevUUID when the adapter decides which
	 * row to highlight.
	 */
	private String mSelectedDevUuid; 
	private DMRListDataAdapter mAdapter;
	private Context mContext;
	private ClientApp2 mApp;
	private FrameLayout mTitleBarLayout;
	private ViewRefreshBtn mRightBtnView;
	private WindowDMRListListener mListener = null;
	/**
	 * The same list instance is handed to the adapter, so clearing and refilling it in place
	 * followed by a notify call is enough to redraw.
	 */
	private List<ItemData> mItemsData = new ArrayList<ItemData>();
	private boolean mAddPhoneDevFlag = false;
	/**
	 * Read on each refresh click to decide whether the spinner waits for the 6-second timeout or
	 * stops at once.
	 */
	private boolean mShowFreshProgressFlag = true;
	private FreshProgressBarTimeoutHandler mFreshProgressBarTimeoutHandler = new FreshProgressBarTimeoutHandler();
	
	public void setIsShowFreshProgressBar(boolean isShowFreshProgressBar){
		mShowFreshProgressFlag = isShowFreshProgressBar;
	}
	
	/**
	 * Takes effect on the next updateDeviceList, which runs from show() or from a device
	 * notification.
	 */
	public void setPhoneDevFlag(boolean flag){
		mAddPhoneDevFlag = flag;
	}
	
	/**
	 * Makes show() keep the phone row selected instead of falling back to the saved default
	 * device.
	 */
	public void setPhoneDevAsSelected(){
		mSelectedDevUuid = ITEM_PHONE_UUID;
	}
	
	public WindowDMRDeviceListLikeDialog(View parents
			, Context context) {
		mParents = parents;
		mContext = context;
		mApp = (ClientApp2)mContext.getApplicationContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int titleHeight = AndroidTools.getImgResourceHeight(context, R.drawable.v2_dmr_pop_list_item_bg, true);
		int itemHeight = AndroidTools.getImgResourceHeight(context, R.drawable.v2_dmr_pop_list_item_bg, true);
		Log.i(LOG_TAG, "titleHeight: " + titleHeight);
		Log.i(LOG_TAG, "itemHeight: " + itemHeight);
		int xPadding = AndroidTools.dip2px(context, 30);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Swaps the values so width is the shorter side; for example 1920x1080 becomes width 1080
		// and height 1920, giving the same sizes in either orientation.
		if(width > height){
			int tempVal;
			tempVal = width;
			width = height; 
			height = tempVal;
		}
		
		// With width 1080 and 30dip equal to 90px, each side loses 90 and mWidth is 900.
		mWidth = width - xPadding *2;
		// With itemHeight and titleHeight both 100, this gives 101 * 4 + 100 + 1 = 505.
		mHeight = (itemHeight + 1) * DEFAULT_DISPLAY_ITEM_NUM + titleHeight + 1;
		
		int pLocationOnWindow[] = new int[2];
		mParents.getLocationInWindow(pLocationOnWindow);
		// For a parent at window x 0 and 90px padding this is 90; a parent further right gives a
		// smaller or negative value.
		mXPadding = -pLocationOnWindow[0] + xPadding;
		
		LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.d_dmr_devices_display_s_dialog,null);
		// The popup fills the whole screen, so a press that reaches the root layout instead of a
		// child view dismisses it, like a tap outside a dialog; returning true consumes the press.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean result = false;  
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mCategoryWindow.dismiss();
					result = true;
				}
				return result;
			}
		});
		mDeviceList = (ListView) layout.findViewById(R.id.dmr_device_list);
		mTitleBarLayout = (FrameLayout)layout.findViewById(R.id.title_layout_id);
		ViewGroup.LayoutParams lp =  mDeviceList.getLayoutParams();
		// Exactly four rows of itemHeight + 1 fit in the list; further rows scroll.
		lp.height = (itemHeight + 1) * DEFAULT_DISPLAY_ITEM_NUM;
		lp.width = mWidth;
		mDeviceList.setLayoutParams(lp);
		lp = mTitleBarLayout.getLayoutParams();
		lp.height = titleHeight;
		lp.width = mWidth;
		mTitleBarLayout.setLayoutParams(lp);
		
		TextView tab =  (TextView)layout.findViewById(R.id.title);
		tab.setClickable(true);
		
		mRightBtnView = (ViewRefreshBtn)layout.findViewById(R.id.title_btn_right);
		mRightBtnView.setProgressImage(R.drawable.v2_dmr_pop_list_refresh_btn_content_n);
		mRightBtnView.setOnRefreshListener(new ViewRefreshBtn.RefreshOnListener() {
			@Override
			public void refreshStateChange(boolean refreshState) {
				// Only the change into the refreshing state triggers a rescan; the change back to
				// idle is ignored here.
				if(refreshState){
					Log.i(LOG_TAG, "refresh button clicked.");
					if(mApp.getDlnaClient() != null){
						mApp.getDlnaClient().rescanMr();
					}
					// Dropping any pending timeout first makes repeated clicks restart the
					// 6-second window instead of stopping the spinner early.
					mFreshProgressBarTimeoutHandler.removeMessages(0);
					if(mShowFreshProgressFlag){
						mFreshProgressBarTimeoutHandler.sendEmptyMessageDelayed(0, 6 * 1000);
					}
					else{
						mRightBtnView.switchRefreshState(false);
					}
					if(mListener != null){
						mListener.onRefresh();
					}
				}
			}
		});
		
		// Initial fill from the client's renderer list; show() rebuilds the rows anyway through
		// updateDeviceList.
		List<UpnpDeviceInfo> deviceList = getDeiveListCopy();
		for(int i = 0; i < deviceList.size(); i++){
			ItemData itemData = new ItemData();
			itemData.mDisplayTxt = deviceList.get(i).name;
			itemData.mUuid = deviceList.get(i).uuid;
			mItemsData.add(itemData); 
		}
		
		mAdapter = new DMRListDataAdapter(context, mItemsData);
		mDeviceList.setAdapter(mAdapter);
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Positions past the real items are blank padding rows, so clicks on them do
				 // nothing.
				 if(position < mItemsData.size()){
					 if(!mItemsData.get(position).mUuid.equals(ITEM_PHONE_UUID)){
						 mApp.getDlnaClient().setCurMr(mItemsData.get(position).mUuid);
					 }
					 mSelectedDevUuid = mItemsData.get(position).mUuid;
					 // PopupWindow.dismiss runs the dismiss listener set in show(), so the client
					 // is unregistered and the listener gets onDismiss before onItemClick.
					 mCategoryWindow.dismiss(); 
					 if(mListener != null){
						 mListener.onItemClick(mSelectedDevUuid);
					 }
					 mAdapter.notifyDataSetChanged();
				 }
		    }
		});
		
		// Uses the full portrait display size, not mWidth; the semi-transparent black background
		// dims whatever sits behind the centered content.
		mCategoryWindow = new PopupWindow(layout, width, height);
		mCategoryWindow.setFocusable(true);
		mCategoryWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x7D000000);
		mCategoryWindow.setBackgroundDrawable(dw);
	}
	
	/**
	 * Created in a field initializer, so it binds to the constructing thread's Looper; any message
	 * it receives turns the refresh spinner off.
	 */
	private class FreshProgressBarTimeoutHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			mRightBtnView.switchRefreshState(false);
		}
	}
	
	private class DMRListDataAdapter extends BaseAdapter {
		private List<ItemData> mItemsData = null;
		private Context mContext;
		public DMRListDataAdapter(Context context, List<ItemData> itemsData) {
			mItemsData = itemsData;
			mContext = context;
		}

		@Override
		public int getCount() {
			// For example 2 devices give 4 rows, the last two blank, while 6 devices give 6 rows.
			return mItemsData.size() >= DEFAULT_DISPLAY_ITEM_NUM ? mItemsData.size()
					: DEFAULT_DISPLAY_ITEM_NUM;
		}

		@Override
		public Object getItem(int position) {
			return mItemsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout fileItem = null;
			if (position >= 0 && (position < mItemsData.size() || position < DEFAULT_DISPLAY_ITEM_NUM)) {
				if (convertView == null) {
					LayoutInflater mInflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					fileItem = (RelativeLayout) mInflater.inflate(
							R.layout.e_dmr_device_list_item_s, null);
				}
				else {
					fileItem = (RelativeLayout) convertView;
				}
				ImageView img = (ImageView) fileItem.findViewById(R.id.content_item_playing_icon);
				TextView txt = (TextView) fileItem.findViewById(R.id.local_content_file_name);
				ImageView imgEntry = (ImageView) fileItem.findViewById(R.id.play_ctrl_entry_img);
				// Hidden first because a recycled row may still show the icon from an earlier
				// device.
				imgEntry.setVisibility(View.GONE);
				
				if(position < mItemsData.size()){	
					img.setVisibility(View.VISIBLE);
					txt.setText(mItemsData.get(position).mDisplayTxt);
					// A row is highlighted when it matches the explicit selection, or, only when
					// there is no selection, the saved default uuid.
					if((mSelectedDevUuid != null && mSelectedDevUuid.equals(mItemsData.get(position).mUuid))
							|| (mSelectedDevUuid == null && mDefaultDevUUID != null &&  mDefaultDevUUID.equals(mItemsData.get(position).mUuid))){
						txt.setTextColor(mContext.getResources().getColor(R.color.v2_dmr_list_item_txt_color_h));
						img.setImageResource(R.drawable.v2_dmr_pop_list_dot_f);
					}
					else{
						txt.setTextColor(mContext.getResources().getColor(R.color.v2_dmr_list_item_txt_color_n));
						img.setImageResource(R.drawable.v2_dmr_pop_list_dot_n);
					}
					// The icon shows only when the client reports this device as playing and the
					// current push is not live.
					if(mApp.getDlnaClient() != null && mApp.getDlnaClient().isMRDevPlaying(mItemsData.get(position).mUuid)
							&& !mApp.getDlnaClient().getPushMediaPlayState().getIsLive())
					  imgEntry.setVisibility(View.VISIBLE);
				}
				else{
					txt.setText("");
					// INVISIBLE rather than GONE keeps padding rows the same height as real ones.
					img.setVisibility(View.INVISIBLE);
				}
			}
			return fileItem;
		}
		
	}
	
	public void setSelectDmr(String uuid){
		mSelectedDevUuid = uuid;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the shared list in place, putting the phone row first when mAddPhoneDevFlag is set,
	 * then one row per device in client order.
	 */
	private void updateDeviceList(){
		List<UpnpDeviceInfo> deviceList = getDeiveListCopy();
		mItemsData.clear();
		if(mAddPhoneDevFlag){
			ItemData phoneItemData = new ItemData();
			phoneItemData.mDisplayTxt = "本机";
			phoneItemData.mUuid = "phone";
			mItemsData.add(phoneItemData);
		}
		for(int i = 0; i < deviceList.size(); i++){
			ItemData itemData = new ItemData();
			itemData.mDisplayTxt = deviceList.get(i).name;
			itemData.mUuid = deviceList.get(i).uuid;
			mItemsData.add(itemData); 
			if((mSelectedDevUuid != null && mSelectedDevUuid.equals(itemData.mUuid))
					|| (mSelectedDevUuid == null && mDefaultDevUUID != null &&  mDefaultDevUUID.equals(itemData.mUuid))){
			}
		}
		// Invalidated rather than changed, so the list view drops its current view state and asks
		// the adapter again.
		mAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Returns the client's getMrDevInfoList result, or a new empty list when the app has no DLNA
	 * client yet.
	 */
	private List<UpnpDeviceInfo> getDeiveListCopy(){
		List<UpnpDeviceInfo> list;
		InformationCenter center = mApp.getDlnaClient();
		if(center != null){
			list = center.getMrDevInfoList();
		}
		else{
			list = new ArrayList<UpnpDeviceInfo>(); 
		}
		return list; 
	}
	
	public void show() {
		Log.i(LOG_TAG, "title bar height: " + mTitleBarLayout.getHeight());
		if(mApp.getDlnaClient() != null){
			// Registering before showing lets Notify deliver device changes while the popup is
			// open.
			mApp.getDlnaClient().RegisterUser(this);
		}
		updateDeviceList();
		// Unless the phone row was chosen, the explicit selection is cleared so the highlight
		// falls back to the renderer uuid saved in Config.
		if(mSelectedDevUuid == null || !mSelectedDevUuid.equals(ITEM_PHONE_UUID)){
			mDefaultDevUUID = Config.getValue(Config.CONFIG_KEY_MR_DEV_UUID, "");
			mSelectedDevUuid = null;
			Log.i(LOG_TAG, "default dev name: " + mDefaultDevUUID + " name is: "
				+ (mApp.getDlnaClient() != null ? mApp.getDlnaClient().getMrNameByUuid(mDefaultDevUUID) : null));
		}
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		mCategoryWindow.showAtLocation(mParents, Gravity.CENTER, 0, 0);
		
		// Set again on every show() call, replacing the previous listener.
		mCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			  
			@Override  
			public void onDismiss() { 
				Log.i(LOG_TAG, "dev pop window dismiss");
				if(mApp.getDlnaClient() != null){
					mApp.getDlnaClient().UnRegisterUser(WindowDMRDeviceListLikeDialog.this);
				}
				// Resets the button so the next show() starts idle even if a rescan was in
				// progress.
				mRightBtnView.switchRefreshState(false);
				if(mListener != null){
					mListener.onDismiss();
				}
			}  
		});
	}
	
	public void toDismiss(){
		mCategoryWindow.dismiss();
	}
	
	public boolean isShow(){
		return mCategoryWindow.isShowing();
	}
	
	public void setListener(WindowDMRListListener listener){
		mListener = listener;
	}
	
	private class ItemData{
		public String mDisplayTxt;
		public String mUuid;
	}

	@Override
	public void Notify(Message message) {
		// Messages arriving after the app has shut down are only logged, not applied.
		if(!mApp.hasInited()){
			Log.w(LOG_TAG, "app has finished ! why ?  don't unregister the listerner ?");
		}
		else{
			// Only device-type messages are handled; every other arg1 value is ignored.
			switch(message.arg1){
			case Constants.DLNA_MSG_TYPE.DEVICE:
				updateDeviceList();
				break;
			}
		}
	}
	
	/**
	 * onItemClick gets the chosen uuid, ITEM_PHONE_UUID for the phone row; onRefresh follows a
	 * refresh click; onDismiss follows every close of the popup.
	 */
	public interface WindowDMRListListener{
		public void onItemClick(String uuid);
		public void onRefresh();
		public void onDismiss();
	}
}
