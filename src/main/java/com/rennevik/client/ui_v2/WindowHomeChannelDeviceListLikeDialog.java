/*
 * Shows a full-screen popup with a translucent dark backdrop that lists devices by display name.
 * Tapping a real row stores its id as the selection, closes the popup and passes the id to the
 * listener. Rows come either from a DeviceInfo list or from an OnGetItemList query. Both paths
 * refill the one list that this class and its adapter share, so the click handler and the rendered
 * rows index the same data. An optional refresh button asks the app's DLNA client to rescan. The
 * button's spinning state is reset by a six-second Handler timeout or when the popup is dismissed.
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
import com.rennevik.client.data.DeviceInfo;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class WindowHomeChannelDeviceListLikeDialog {
	/*-------------------------------UI相关的 变量 -------------------------------------*/
	// 弹出窗口
	private PopupWindow mCategoryWindow = null;
	// 窗口监听
	private WindowDMRListListener mListener = null;
	
	/*-------------------------------业务相关的 参数 ----------------------------------*/
	// 分组 数据
	private String mDefaultDevUUID;
	/**
	 * Set when a row is clicked; the adapter compares each row's id against it to pick the
	 * highlighted style.
	 */
	private String mSelectedDevUuid; // 本次 选择 设备
	/**
	 * The adapter is given this same list object and refills it in place, so click positions here
	 * match the rows the adapter draws.
	 */
	private List<ItemData> mItemsData = new ArrayList<ItemData>();
	
	private static String LOG_TAG = "WindowHomeChannelDeviceListLikeDialog";
	private boolean mShowFreshProgressFlag = true;
	/**
	 * Carries message 0, which resets the refresh button once its delay expires; the refresh
	 * listener restarts that delay.
	 */
	private FreshProgressBarTimeoutHandler mFreshProgressBarTimeoutHandler = new FreshProgressBarTimeoutHandler();
	
	private Context mContext;
	private ClientApp2 mApp;
	private View mParents;
	private int mWidth;
	private int mHeight;
	private int mXPadding;

	/**
	 * The minimum number of rows drawn and the number of rows the list height is sized for.
	 */
	private static final int DEFAULT_DISPLAY_ITEM_NUM = 4;
	
	private ListView mDeviceList;
	private FrameLayout mTitleBarLayout;
	private ViewRefreshBtn mRightBtnView;
	private DMRListDataAdapter mAdapter;
	
	// 供外部查询 显示数据
	public interface OnGetItemList {
		public List<ItemData> onGetItemList();
	}
	
	public interface WindowDMRListListener {
		public void onItemClick(String itemId);
		public void onDismiss();
		public void onRefresh();
	}
	
	public WindowHomeChannelDeviceListLikeDialog(View parents, Context context) {
		mParents = parents;
		mContext = context;
		mApp = (ClientApp2)mContext.getApplicationContext();
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		// The title and the rows take their height from the same drawable, so the title bar is
		// exactly one row tall.
		int titleHeight = AndroidTools.getImgResourceHeight(context,
				R.drawable.v2_dmr_pop_list_item_bg, true);
		
		int itemHeight = AndroidTools.getImgResourceHeight(context,
				R.drawable.v2_dmr_pop_list_item_bg, true);
		
		Log.i(LOG_TAG, "titleHeight: " + titleHeight);
		Log.i(LOG_TAG, "itemHeight: " + itemHeight);
		
		int padding = 30;
		int leftPadding = AndroidTools.dip2px(context, padding);
		
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// Swapping makes width the shorter screen side, so the sizes below use portrait dimensions
		// whatever the orientation.
		if (width > height) {
			int temp = width;
			width = height;
			height = temp;
		}

		// The list is as wide as the short side minus the padding on both sides. For example, a
		// short side of 1080 px and a leftPadding of 90 px give 1080 - 180 = 900.
		mWidth = width - leftPadding * 2;
		// Four rows plus one pixel each, then the title plus one pixel. With rows and title 100 px
		// tall this is 101 * 4 + 100 + 1 = 505.
		mHeight = (itemHeight + 1) * DEFAULT_DISPLAY_ITEM_NUM + titleHeight + 1;
		
		// 计算x偏移坐标
		int[] pLocation = new int[2];
		mParents.getLocationInWindow(pLocation);
		// The offset moves from the parent's x position to leftPadding from the window's left
		// edge. A parent at x = 200 with 90 px padding gives -110.
		mXPadding = -pLocation[0] + leftPadding;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout rootView = (RelativeLayout) inflater.inflate(
				R.layout.d_dmr_devices_display_s_dialog, null);
		// The root covers the whole popup, so a press that no child consumes, such as one on the
		// dim area, closes the window.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean ret = false;
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					mCategoryWindow.dismiss();
					ret = true;
				}
				return ret;
			}

		});
		mDeviceList = (ListView) rootView.findViewById(R.id.dmr_device_list);
		mTitleBarLayout = (FrameLayout) rootView.findViewById(R.id.title_layout_id);
		
		// 计算 设备 列表 尺寸
		ViewGroup.LayoutParams lp = mDeviceList.getLayoutParams();
		// Four rows plus one pixel per row for dividers; 100 px rows give 404.
		lp.height = itemHeight * DEFAULT_DISPLAY_ITEM_NUM + DEFAULT_DISPLAY_ITEM_NUM;
		lp.width = mWidth;
		mDeviceList.setLayoutParams(lp);
		
		// 计算 title 尺寸
		lp = mTitleBarLayout.getLayoutParams();
		lp.height = titleHeight;
		lp.width = mWidth;
		mTitleBarLayout.setLayoutParams(lp);
		
		// 设置标题
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setClickable(true);
		title.setText("分享到设备");
		
		// 刷新按钮
		mRightBtnView = (ViewRefreshBtn) rootView.findViewById(R.id.title_btn_right);
		mRightBtnView.setProgressImage(R.drawable.v2_dmr_pop_list_refresh_btn_content_n);
		mRightBtnView.setOnRefreshListener(new ViewRefreshBtn.RefreshOnListener() {
			
			@Override
			public void refreshStateChange(boolean refreshState) {
				// A rescan starts only when the button switches into the refreshing state.
				// Removing a pending message 0 before posting a new one makes repeated taps
				// restart the six-second timeout rather than queue several.
				if(refreshState){
					Log.i(LOG_TAG, "refresh button clicked.");
					mApp.getDlnaClient().rescanMr();
					mFreshProgressBarTimeoutHandler.removeMessages(0);
					mFreshProgressBarTimeoutHandler.sendEmptyMessageDelayed(0, 6000);
					
					if(mListener != null) {
						mListener.onRefresh();
					}
				}
			}
		});
		
		// The button stays hidden until setIsShowFreshProgressBar(true) is called.
		mRightBtnView.setVisibility(View.GONE);
		mAdapter = new DMRListDataAdapter(context, mItemsData);
		mDeviceList.setAdapter(mAdapter);
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter pads the list to four rows, and the padding rows sit at positions at
				// or past the data size, so clicks on them are ignored.
				if(position<mItemsData.size()) {
					mSelectedDevUuid = mItemsData.get(position).mUuid;
					mCategoryWindow.dismiss();
					if(mListener != null) {
						mListener.onItemClick(mSelectedDevUuid);
					}	
					// Redraws the rows so the highlight moves to the newly selected id.
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// The popup is sized to the full portrait-ordered screen, not to mWidth. Its 0x7D alpha
		// background, about half opacity, dims everything outside the list.
		mCategoryWindow = new PopupWindow(rootView, width, height);
		mCategoryWindow.setFocusable(true);
		// Together with the background drawable set next, this lets PopupWindow close on outside
		// touches and the back key.
		mCategoryWindow.setOutsideTouchable(true);

		ColorDrawable dw = new ColorDrawable(0x7D000000);
		mCategoryWindow.setBackgroundDrawable(dw);
	}

	// 设置是否显示 刷新 按钮
	public void setIsShowFreshProgressBar(boolean isShowFreshProgressBar) {
		mShowFreshProgressFlag = isShowFreshProgressBar;
		
		mRightBtnView.setVisibility(mShowFreshProgressFlag?View.VISIBLE:View.GONE);
	}
	
	/*** 更新显示列表
	 * @param devs
	 */
	public void updateDatas(List<DeviceInfo> devs) {
		// Null or empty input leaves the current rows as they are; it does not clear them.
		if(devs == null || devs.size() == 0) {
			Log.w(LOG_TAG, "check params ");
			return;
		}
		
		List<ItemData> list = new ArrayList<WindowHomeChannelDeviceListLikeDialog.ItemData>();
		for(DeviceInfo dev : devs) {
			ItemData item = new ItemData(dev.m_Name, dev.m_DevId);
			list.add(item);
		}
		
		mAdapter.resetDatas(list);
	}
	
	
	// 采用 查询 接口的方式 获取 数据
	public void updataDatas(OnGetItemList observer) {
		if(observer == null) {
			Log.w(LOG_TAG, "check params");
			return;
		}
		
		// A null result is ignored, while an empty list clears every row.
		List<ItemData> list = observer.onGetItemList();
		if(list != null) {
			mAdapter.resetDatas(list);
		}
	}

	public void show() {
		Log.i(LOG_TAG, "title bar height: " + mTitleBarLayout.getHeight());
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// The popup is centred over the parent's window. The dismiss listener is attached on each
		// show and replaces the one set before.
		mCategoryWindow.showAtLocation(mParents, Gravity.CENTER, 0, 0);
		mCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Log.i(LOG_TAG, "dev pop window dismiss");
				// Resets the refresh button first, so a popup shown again never opens with a
				// spinning button.
				mRightBtnView.switchRefreshState(false);
				
				if(mListener != null) {
					mListener.onDismiss();
				}
			}
		});
	}

	public void toDismiss() {
		mCategoryWindow.dismiss();
	}

	public boolean isShow() {
		return mCategoryWindow.isShowing();
	}

	public void setListener(WindowDMRListListener listener) {
		mListener = listener;
	}

	/**
	 * A non-static inner class, so code outside must create instances through an instance of the
	 * enclosing dialog.
	 */
	public class ItemData {
		public String mDisplayTxt;
		public String mUuid;
		
		public ItemData(String title, String id) {
			
			mDisplayTxt = title;
			mUuid = id;
		}
	}
	
	private class DMRListDataAdapter extends BaseAdapter {
		// 显示 数据 缓存
		private List<ItemData> mItemsData = null;
		
		private Context mContext;
		
		public DMRListDataAdapter(Context context, List<ItemData> itemsData) {
			mItemsData = itemsData;
			mContext = context;
		}
		
		public void resetDatas(List<ItemData> itemDatas) {
			// Refills in place instead of swapping the reference, which keeps the outer class's
			// mItemsData in step with what is drawn.
			mItemsData.clear();
			mItemsData.addAll(itemDatas);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// The count never drops below four. Two devices give 4 rows, two of them blank, and
			// six devices give 6.
			return (mItemsData.size() >= DEFAULT_DISPLAY_ITEM_NUM)? mItemsData.size() : DEFAULT_DISPLAY_ITEM_NUM;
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
			
			RelativeLayout itemView = null;

			// && binds tighter than ||, so only a negative position, or one past both the data
			// size and four, returns no view.
			if(position < 0 || position >= mItemsData.size() && position >= DEFAULT_DISPLAY_ITEM_NUM) {
				return itemView;
			}
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = (RelativeLayout) inflater.inflate(R.layout.e_dmr_device_list_item_s, null);
			} else {
				itemView = (RelativeLayout) convertView;
			}
			
			ImageView img = (ImageView) itemView.findViewById(R.id.content_item_playing_icon);
			TextView txt = (TextView) itemView.findViewById(R.id.local_content_file_name);
			
			// data operate
			if(position >= mItemsData.size()) {
				// Padding rows get empty text and an INVISIBLE dot. INVISIBLE still takes up
				// layout space, so blank rows keep the same height.
				txt.setText("");
				img.setVisibility(View.INVISIBLE);
				return itemView; 
			}
			
			img.setVisibility(View.VISIBLE);
			txt.setText(mItemsData.get(position).mDisplayTxt);
			
			// 如果是选中项
			if(mSelectedDevUuid != null && mSelectedDevUuid.equals(mItemsData.get(position).mUuid)) {
				txt.setTextColor(mContext.getResources().getColor(R.color.v2_dmr_list_item_txt_color_h));
				img.setImageResource(R.drawable.v2_dmr_pop_list_dot_f);
				
			} else {
				txt.setTextColor(mContext.getResources().getColor(R.color.v2_dmr_list_item_txt_color_n));
				img.setImageResource(R.drawable.v2_dmr_pop_list_dot_n);
			}
			
			return itemView;
		}
	}
	
	// 刷新 timeout 处理 
	private class FreshProgressBarTimeoutHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			mRightBtnView.switchRefreshState(false);
		}
		
	}
}
