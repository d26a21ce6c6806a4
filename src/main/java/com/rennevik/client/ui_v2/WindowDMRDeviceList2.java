/*
 * Shows a popup list of DLNA renderer devices taken from the app's InformationCenter and lets the
 * user pick one, optionally with a local phone row first. The constructor fixes the popup size
 * from the screen and a drawable height, then wires the list, the refresh button and the click
 * handler. show() registers this object as a DLNA data user, rebuilds the items, resolves which
 * uuid to highlight and displays the window; its dismiss listener unregisters again. While
 * registered, Notify rebuilds the list on device messages, and the adapter highlights rows by
 * comparing each uuid with mSelectedDevUuid or, failing that, mDefaultDevUuid.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

/**
 * 弹出窗口：DMR设备（播放设备）列表的窗口
 */
public class WindowDMRDeviceList2 implements IDLNADataUser
{
	private static String LOG_TAG=WindowDMRDeviceList2.class.getSimpleName();
	
	private static final int DEFAULT_DISPLAY_ITEM_NUM = 4; //默认对外显示的菜单项数量(如果一级菜单项目不够，则会用空项进行填充)
	
	/**
	 * Uuid of the local phone row; show() and the click handler compare against it to tell the
	 * phone apart from network renderers.
	 */
	public static String ITEM_PHONE_UUID="phone";
	
	
	private class ItemData {
		public String mDisplayTxt;
		public String mUuid;			
	}
	
	/**
	 * Reads the same list instance as the outer mItemsData, so rebuilding that list in place and
	 * notifying the adapter is enough to refresh the rows.
	 */
	private class DMRListDataAdapter extends BaseAdapter
	{
		private List<ItemData> mItemsData = null;
		private Context mContext;
		
		public DMRListDataAdapter(Context context, List<ItemData> itemsData)
		{
			this.mItemsData = itemsData;
			this.mContext = context;
		}
		

		/**
		 * Pads short lists to a fixed row count: with 2 devices this returns 4, and positions 2
		 * and 3 render as blank rows.
		 */
		@Override
		public int getCount()
		{
			return mItemsData.size() >= DEFAULT_DISPLAY_ITEM_NUM ? 
					mItemsData.size() : DEFAULT_DISPLAY_ITEM_NUM;
		}

		@Override
		public Object getItem(int position)
		{
			return mItemsData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RelativeLayout layout = null;
			// Because && binds tighter than ||, null is returned only for a negative position or
			// one past both the data size and the padding count, so padding rows still get a view.
			if (position < 0 || position >= mItemsData.size() && position >= DEFAULT_DISPLAY_ITEM_NUM)
			{
				return null;
			}
			else if (convertView == null)
			{
				LayoutInflater factory = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
				// A fresh row is inflated only when no recycled view is offered; otherwise the
				// recycled RelativeLayout is reused and every field below is reset, which keeps
				// stale text or icons from leaking between rows.
				layout = (RelativeLayout) factory.inflate(R.layout.e_dmr_device_list_item_s_2, null);				
			}
			else
			{

				layout = (RelativeLayout) convertView;
			}
			
			ImageView img = (ImageView) layout.findViewById(R.id.content_item_playing_icon);
			TextView txt = (TextView) layout.findViewById(R.id.local_content_file_name);
			ImageView imgEntry = (ImageView) layout.findViewById(R.id.play_ctrl_entry_img);
			
			
			// The playing marker is hidden first on every bind so a recycled row never keeps it
			// from an earlier device.
			imgEntry.setVisibility(View.GONE);
			
			if (position < mItemsData.size())
			{
				img.setVisibility(View.VISIBLE);
				txt.setText(mItemsData.get(position).mDisplayTxt);				
				
				// An explicit selection always wins; the saved default uuid is used only while
				// nothing has been selected, so exactly one of the two drives the highlight.
				if( mSelectedDevUuid!=null&&mSelectedDevUuid.equals(mItemsData.get(position).mUuid) ||
						mSelectedDevUuid==null&&mDefaultDevUuid!=null&&mDefaultDevUuid.equals(mItemsData.get(position).mUuid))
				{
					txt.setTextColor(mContext.getResources().getColor(R.color.v2_video_view_landscape_btn_focus));
					img.setImageResource(R.drawable.v2_dmr_pop_list_dot_f);				
				}
				else
				{
					txt.setTextColor(mContext.getResources().getColor(R.color.v2_video_view_landscape_btn_normal));
					img.setImageResource(R.drawable.v2_dmr_pop_list_dot_n);
				}	
				
				//根据正在播放设备列表中是否存在该设备的uuid来标识(并且播放的不是直播)
				if(mApp.getDlnaClient() != null && mApp.getDlnaClient().isMRDevPlaying(mItemsData.get(position).mUuid) &&
						!mApp.getDlnaClient().getPushMediaPlayState().getIsLive())
				{
					// Shown only when the client reports this uuid as a renderer that is playing
					// and the pushed media is not live.
					imgEntry.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Padding rows keep their height but show no text and an invisible dot.
				txt.setText("");
				img.setVisibility(View.INVISIBLE);
			}
			
			return layout;
		}
		
	}
	
	
	
	private Context mContext;
	private View mParents;
	private FrameLayout mTitleBarLayout;
	private ListView mDeviceList;
	private PopupWindow mCategoryWindow = null;
	private WindowDMRListListener mListener = null;
	private int mWidth, mHeight;
	private int mXPadding;
	private ViewRefreshBtn mRightBtnView;
	
	private DMRListDataAdapter mAdapter;
	/**
	 * Shared with the adapter and the click handler; positions at or beyond its size are padding
	 * rows.
	 */
	private List<ItemData> mItemsData = new ArrayList<ItemData>();
	
	private ClientApp2 mApp;
	
	//默认选中的dev uuid
	private String mDefaultDevUuid;
	
	//选中的dev uuid
	private String mSelectedDevUuid;
	
	//是否在显示总认为本地播放
	private boolean mAddPhoneDevFlag=false;
	
	//是否显示刷新动画
	private boolean mShowFreshProgressFlag=true;
	
	/**
	 * Posts message 0 to reset the refresh button after a delay; see the refresh listener in the
	 * constructor.
	 */
	private FreshProgressBarTimeoutHandler mFreshProgressBarTimeoutHandler = new FreshProgressBarTimeoutHandler();
	
	
	public void setIsShowFreshProgressBar(boolean isShowFreshProgressBar)
	{
		mShowFreshProgressFlag=isShowFreshProgressBar;
	}
	
	public void setPhoneDevFlag(boolean flag)
	{
		mAddPhoneDevFlag=flag;
	}
	
	public void setPhoneDevAsSelected()
	{
		//选择本地设备
		mSelectedDevUuid = ITEM_PHONE_UUID;
	}
	
	/**
	 * Rebuilds the items from the client's current renderer list, putting the phone row first when
	 * mAddPhoneDevFlag is set, then invalidates the adapter so the list redraws.
	 */
	private void updateDeviceList()
	{
		List<UpnpDeviceInfo> deviceList =getDeiveListCopy();
		
		this.mItemsData.clear();
		
		
		if(mAddPhoneDevFlag)
		{
			//本机放到最前
			ItemData d = new ItemData();
			d.mDisplayTxt = "本机";
			// Same value as ITEM_PHONE_UUID, so the selection checks treat this row as the phone.
			d.mUuid = "phone";
			this.mItemsData.add(d);
		}
		
		
		
		for(int index=0;index<deviceList.size();index++)
		{
			ItemData d = new ItemData();
			d.mDisplayTxt =  deviceList.get(index).name;
			d.mUuid = deviceList.get(index).uuid;
			
			this.mItemsData.add(d);
			
			if(mSelectedDevUuid!=null&&mSelectedDevUuid.equals(d.mUuid) ||
					mSelectedDevUuid==null&&mDefaultDevUuid!=null&&mDefaultDevUuid.equals(d.mUuid))
			{
			}
		}
		
		
		this.mAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Falls back to a new empty list when the app has no DLNA client, so callers can loop without
	 * a null check.
	 */
	private List<UpnpDeviceInfo> getDeiveListCopy()
	{
		InformationCenter center = mApp.getDlnaClient();
		List<UpnpDeviceInfo> deviceList;
		
		if(center!=null)
		{
			deviceList =center.getMrDevInfoList();
		}
		else
		{
			deviceList=new ArrayList<UpnpDeviceInfo>();
		}
		
		return deviceList;
	}
	
	
	
	/**
	 * Registers for DLNA updates before rebuilding the items, so device changes from then on reach
	 * Notify and refresh the open list.
	 */
	public void show()
	{
		Log.i(LOG_TAG, "title bar height: "+mTitleBarLayout.getHeight());
		
		if(this.mApp.getDlnaClient() != null)
		{
			this.mApp.getDlnaClient().RegisterUser(this);
		}
		
		this.updateDeviceList();
		
		
		//如果选择的不是本机
		if(mSelectedDevUuid==null||!mSelectedDevUuid.equals(ITEM_PHONE_UUID))
		{
			// A phone selection survives across shows; any other selection is cleared and the
			// saved renderer uuid from Config, or an empty string, becomes the highlight source
			// instead.
			this.mDefaultDevUuid  = Config.getValue(Config.CONFIG_KEY_MR_DEV_UUID, "");
			mSelectedDevUuid =null;
			
			Log.i(LOG_TAG, "default dev uuid: "+mDefaultDevUuid+" name is: "+(mApp.getDlnaClient() != null ? mApp.getDlnaClient().getMrNameByUuid(mDefaultDevUuid) : null));
		}		
		
		WindowManager wm = (WindowManager) mContext.getSystemService(
				Context.WINDOW_SERVICE);		
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		
		// A wider than tall display counts as landscape: the popup is centred and moved up by 14
		// dp; otherwise it is placed relative to the parent view.
		if (w>h){
			//横
			mCategoryWindow.showAtLocation(mParents, Gravity.CENTER, 0, 
					0-AndroidTools.dip2px(mContext, 14));
		}
		else{
			//竖
			mCategoryWindow.showAsDropDown(mParents, mXPadding, 0);
			
			mCategoryWindow.showAtLocation(mParents, Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
		
		// Set on every show, replacing the previous listener; on dismiss it unregisters from the
		// client, stops the refresh animation and forwards onDismiss to the outer listener.
		mCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			
			@Override
			public void onDismiss()
			{
				Log.i(LOG_TAG, "dev pop window dismiss");
				//取消用户
				if(mApp.getDlnaClient() != null)
				{
					mApp.getDlnaClient().UnRegisterUser(WindowDMRDeviceList2.this);
				}
				//恢复刷新界面状态
				mRightBtnView.switchRefreshState(false);
				
				if(WindowDMRDeviceList2.this.mListener!=null){
					WindowDMRDeviceList2.this.mListener.onDismiss();
				}
			}
		});
	}
	
	public void toDismiss()
	{
		this.mCategoryWindow.dismiss();
	}
	
	public boolean isShow()
	{
		return mCategoryWindow.isShowing();
	}
	
	public WindowDMRDeviceList2(View parents, Context context)
	{
		this.mParents = parents;
		
		this.mContext = context;
		mApp=(ClientApp2)mContext.getApplicationContext();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		int topBannerHeight = AndroidTools.getImgResourceHeight(context, R.drawable.v2_dmr_pop_list_item_bg, true);
		int itemHeight = AndroidTools.getImgResourceHeight(context, R.drawable.v2_dmr_pop_list_item_bg, true);
		

		Log.i(LOG_TAG, "titleHeight: "+topBannerHeight);
		Log.i(LOG_TAG, "itemHeight: "+itemHeight);
		
		final int moveLeftPadding = AndroidTools.dip2px(context, 30);
		
		
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		
		// In landscape the shorter side is used as the width base, so the popup stays the same
		// size in either orientation.
		if (w>h){
			//横屏模式
			w = h;			
		}
		else{
			//竖
		}
		
		// Example: a 1080 px wide portrait screen with 30 dp equal to 90 px gives 1080 - 180 = 900
		// px.
		this.mWidth = w-moveLeftPadding*2;
		// Each of the 4 rows gets one extra pixel; with a 60 px drawable this is 61 * 4 + 60 + 1 =
		// 305 px.
		this.mHeight =  (itemHeight+1)*DEFAULT_DISPLAY_ITEM_NUM+topBannerHeight+1;
		
		int[] pLocation = new int[2];
		mParents.getLocationInWindow(pLocation);
		
		// Cancels the parent's x position in its window and adds the 30 dp margin; a parent at x =
		// 0 gives 90 px at the density above.
		this.mXPadding = -pLocation[0]+moveLeftPadding;
		
		LayoutInflater layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.d_dmr_devices_display_s, null);
		
		this.mDeviceList = (ListView) layout.findViewById(R.id.dmr_device_list);
		this.mTitleBarLayout =(FrameLayout) layout.findViewById(R.id.title_layout_id);
		
		
		ViewGroup.LayoutParams lp = mDeviceList.getLayoutParams();
		lp.height = (itemHeight+1)*DEFAULT_DISPLAY_ITEM_NUM;
		lp.width =  mWidth;
		mDeviceList.setLayoutParams(lp); 
		
		lp = mTitleBarLayout.getLayoutParams();
		lp.height = topBannerHeight;
		lp.width =  mWidth;
		mTitleBarLayout.setLayoutParams(lp);
		
		
		this.mRightBtnView = (ViewRefreshBtn)layout.findViewById(R.id.title_btn_right);
		mRightBtnView.setProgressImage(R.drawable.v2_dmr_pop_list_refresh_btn_content_n);
		
		this.mRightBtnView.setOnRefreshListener(new ViewRefreshBtn.RefreshOnListener()
		{
			@Override
			public void refreshStateChange(boolean refreshState)
			{
				if (refreshState)
				{
					Log.i(LOG_TAG, "refresh button clicked.");			
					if (WindowDMRDeviceList2.this.mApp.getDlnaClient() != null)
					{
						WindowDMRDeviceList2.this.mApp.getDlnaClient().rescanMr();
					}
					
					// Any pending timeout is removed first, so repeated taps restart the 6 second
					// countdown instead of stacking resets.
					WindowDMRDeviceList2.this.mFreshProgressBarTimeoutHandler.removeMessages(0);
					if (WindowDMRDeviceList2.this.mShowFreshProgressFlag)
					{
						WindowDMRDeviceList2.this.mFreshProgressBarTimeoutHandler.sendEmptyMessageDelayed(0, 
								6000);
					}
					else
					{
						// With the progress animation turned off, the button is returned to its
						// idle state at once.
						WindowDMRDeviceList2.this.mRightBtnView.switchRefreshState(false);
					}
					
					if(WindowDMRDeviceList2.this.mListener!=null){
						WindowDMRDeviceList2.this.mListener.onRefresh();
					}
				}
			}
		});
		
		
		// Fills the initial items without the phone row; show() rebuilds them later, honouring the
		// phone flag.
		List<UpnpDeviceInfo> deviceList = getDeiveListCopy();	
		
		for (int i=0; i<deviceList.size(); i++)
		{
			ItemData d = new ItemData();
			d.mDisplayTxt =  deviceList.get(i).name;
			d.mUuid = deviceList.get(i).uuid;
			
			this.mItemsData.add(d);
		}
		
		mAdapter = new DMRListDataAdapter(context, this.mItemsData);
		mDeviceList.setAdapter(mAdapter);
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Taps on padding rows fall outside the data and are ignored.
				if (position < mItemsData.size())
				{
					// Only a network renderer is set as the client's current renderer; choosing
					// the phone leaves that setting unchanged.
					if(!mItemsData.get(position).mUuid.equals(ITEM_PHONE_UUID))
					{
						//非本机设备，需要修改默认设备
						mApp.getDlnaClient().setCurMr(mItemsData.get(position).mUuid);
					}
					
					//设置被选择的uuid
					mSelectedDevUuid = mItemsData.get(position).mUuid;
					// The selected uuid is stored before dismissing, so the dismiss handling and
					// the listener both see the new choice.
					mCategoryWindow.dismiss();
					
					if (null != WindowDMRDeviceList2.this.mListener)
					{
						WindowDMRDeviceList2.this.mListener.onItemClick(mSelectedDevUuid);
					}
					
				
					// Redraws the rows so the highlight moves to the newly selected uuid.
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Focusable with outside touches disabled, so the popup takes key input while it is open.
		this.mCategoryWindow = new PopupWindow(layout, this.mWidth, this.mHeight);
		mCategoryWindow.setFocusable(true);
		
		//设置后外面的就点不了了
		mCategoryWindow.setOutsideTouchable(false);
		
		
		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
		mCategoryWindow.setBackgroundDrawable(dw);
		
	}
	
	
	public void setListener(WindowDMRListListener listener)
	{
		this.mListener = listener;
	}
	
	/**
	 * Created on the constructing thread's looper; any message it receives only returns the
	 * refresh button to idle.
	 */
	private class FreshProgressBarTimeoutHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			//恢复刷新按钮
			mRightBtnView.switchRefreshState(false);
		
		}
	}
	
	/**
	 * Callbacks for choosing a device by uuid, for the popup closing and for a refresh tap that
	 * has already asked the client to rescan.
	 */
	public interface WindowDMRListListener
	{
		void onItemClick(String uuid);
		
		void onDismiss();
		
		void onRefresh();
	}
	
	@Override
	public void Notify(Message msg)
	{
		//设备列表变化时刷新
		if(msg.arg1==Constants.DLNA_MSG_TYPE.DEVICE){
			// Only device list messages rebuild the rows; every other message type is ignored.
			this.updateDeviceList();
		}
	}
}
