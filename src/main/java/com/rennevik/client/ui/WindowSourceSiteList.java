/*
 * Shows a popup list of names below a parent view, highlights the selected row and reports a pick
 * or a dismissal to an optional listener. The constructor copies the names into its own list and
 * builds the popup once, and the adapter holds that same list, so updateData refills it in place.
 * The highlighted index mSelectedPos is shared by the click handler and the adapter's getView,
 * which colours rows from it. setSelectdSite and setSelectdSiteName only change that index, so
 * they affect rows drawn afterwards. onSelectListItem fires only when a different row is clicked,
 * while onSourceSitePopWindowDismiss fires whenever the popup closes.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowSourceSiteList {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = "WindowSourceSiteList";
	
	/**
	 * Built once in initPopWindow; show and toDismiss reuse this one window.
	 */
	private PopupWindow mWindow;
	private View mSourceSiteView;
	
	private Context mContext;
	/**
	 * This list instance is also handed to the adapter, so refilling it changes what the adapter
	 * reads.
	 */
	private List<String> mItemNameList   = new ArrayList<String>();  
	private int mPositionX = 0;
	private int mPositionY = 0;
	private int mWidth  = 0;
	private int mHeight = 0;
	
	/**
	 * Anchor passed to showAtLocation; the popup is placed within the window that holds this view.
	 */
	private View mParents;
	
	private SourceSiteListAdapter myAdapter;
	private SiteListSelectListener mSiteListSelectListener;
	
	/**
	 * Starts at 0, so the first name is highlighted until a setter or a click changes it.
	 */
	private int mSelectedPos = 0;
	/**
	 * Null until the first click in this instance; after that it holds the text view last coloured
	 * as selected, so the next click can reset it.
	 */
	private TextView mSelectedTxtView; 
	
	public interface SiteListSelectListener {
		//点击列表中的条目，被选中事件
		public void onSelectListItem(String siteName);
		
		//列表窗口取消时的事件
		public void onSourceSitePopWindowDismiss();
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param coverParentView  遮罩父窗口
	 * @param itemNameList	下拉选项列表
	 * @param positionX  显示窗口出来的位置的X坐标
	 * @param positionY  显示窗口出来的位置的Y坐标
	 * @param windowWidth 选项列表窗口的宽度
	 * @param windowHeight 选项列表窗口的高度
	 */
	public WindowSourceSiteList(Context context, View coverParentView, List<String> itemNameList, int positionX, int positionY, int windowWidth, int windowHeight)
	{
		mContext    = context;
		mParents    = coverParentView;
		// Copies the elements, so later changes to the caller's list do not reach the popup.
		mItemNameList.addAll(itemNameList);
		mPositionX  = positionX;
		mPositionY  = positionY;
		mWidth      = windowWidth;
		mHeight     = windowHeight;
		
		// Built here so updateData, show and the setters can rely on mWindow and myAdapter being
		// non-null.
		initPopWindow();
	}
	
	//初始一个PopupWindow
	private void initPopWindow()
	{
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = mLayoutInflater.inflate(R.layout.source_site_pop_window, null);
		ListView sourceSiteList = (ListView)view.findViewById(R.id.source_site_list);
		mSourceSiteView = view;
		
		myAdapter = new SourceSiteListAdapter(mContext, mItemNameList);
		sourceSiteList.setAdapter(myAdapter);
		sourceSiteList.setOnItemClickListener(new SourceSiteListItemClickListener());
		
    	mWindow = new PopupWindow(view, mWidth, mHeight);  
    	// Focusable and outside-touchable with a background set, a tap outside or the back key
    	// closes the popup, and that goes through the dismiss listener below.
    	mWindow.setFocusable(true);
    	mWindow.setOutsideTouchable(true);
    	mWindow.setBackgroundDrawable(new BitmapDrawable());  
	 
		//Pop Window 窗口消失时调用
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Log.i(LOG_TAG, "pop window dismiss");
				// The listener is optional; dismissal through toDismiss also ends up here.
				if(mSiteListSelectListener != null)
					mSiteListSelectListener.onSourceSitePopWindowDismiss();
			}
		});
	}
	
	/**
	 * 在WindowSourceSiteList要显示之前，更新显示的数据项
	 * @param newItemNameList
	 */
	public void updateData(List<String> newItemNameList)
	{
		// Clears and refills the same instance instead of replacing it, so the adapter's reference
		// stays valid.
		mItemNameList.clear();
		mItemNameList.addAll(newItemNameList);
		
		// mSelectedPos is left as it was, so the highlight now falls on whatever name sits at that
		// index in the new list.
		myAdapter.resetData(mItemNameList);
	}
	
	public void toDismiss()
	{
		mWindow.dismiss();
	}
	
	public void show()
	{
		// Gravity.TOP makes Y an offset from the top of the window that holds the parent view. With no
		// horizontal gravity the popup is centred, and X is an offset from the centre.
		mWindow.showAtLocation(mParents, Gravity.TOP, mPositionX, mPositionY);
	}
	
	//设置监听器
	public void setSiteListSelectListener(SiteListSelectListener listener)
	{
		mSiteListSelectListener = listener;
	}
	
	/**
	 * 列表选择时重写
	 */
	private class SourceSiteListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// Positions outside the name list are only logged.
			if (arg2 < 0 || arg2 >= mItemNameList.size()) {
				Log.i(LOG_TAG, "onItemClick(): arg2 exceed bounds");
			}
			else {
				// Entered on the first click of this instance, even on the already highlighted
				// row, so its text view is captured; after that, a repeat click on the selected
				// row does nothing.
				if(mSelectedTxtView == null || mSelectedPos != arg2)
				{
					LinearLayout mainView = (LinearLayout)arg1;
					TextView siteTextView = (TextView)mainView.findViewById(R.id.item_txt);
					
					// A text view from an earlier click that is not this row's goes back to the
					// default colour.
					if(mSelectedTxtView != null && mSelectedTxtView != siteTextView)
					{
						//更新前选中的条目颜色
						mSelectedTxtView.setTextColor(mContext.getResources().getColor(R.color.myttv_video_infor_second));
					}
					else if(mSelectedTxtView == null)
					{
						// No click yet, so the highlighted row is the one getView coloured from
						// mSelectedPos; getChildAt counts only visible children. Example:
						// mSelectedPos 5, first visible 3 gives child 2, and a row scrolled off
						// gives null and is skipped.
						View oldRow = arg0.getChildAt(mSelectedPos - arg0.getFirstVisiblePosition());
						if(oldRow != null && oldRow != mainView)
						{
							((TextView)oldRow.findViewById(R.id.item_txt)).setTextColor(mContext.getResources().getColor(R.color.myttv_video_infor_second));
						}
					}
					
					//设置当前选中条目颜色发生变化
					siteTextView.setTextColor(mContext.getResources().getColor(R.color.active_yellow));
					mSelectedTxtView = siteTextView;
					Log.i(LOG_TAG, "select item: "+ mItemNameList.get(arg2));
					
					//发出监听事件
					if(mSelectedPos != arg2 && mSiteListSelectListener != null)
					{
						// Fires only when the row changes. Example: with mSelectedPos 0, clicking
						// row 0 highlights it without an event, while clicking row 2 reports the
						// name at index 2.
						mSiteListSelectListener.onSelectListItem(mItemNameList.get(arg2));
					}
					
					// Updated only after the check above, which must compare against the old
					// index.
					mSelectedPos = arg2;
				}
			}
		}	
	}
	
	/**
	 * BaseAdapter实现列表。
	 *
	 */
	private class SourceSiteListAdapter extends BaseAdapter {
		
		private Context mContext;
		/**
		 * Same instance as mItemNameList in the outer class.
		 */
		private List<String> mListContent;
		
		public SourceSiteListAdapter(Context context, List<String> itemList)
		{
			mContext = context;
			mListContent = itemList;
		}
		
		public void resetData(List<String> itemList)
		{
			mListContent = itemList;
		}
		
		@Override
		public int getCount() {
			
			return mListContent.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mListContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// The id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LinearLayout linearLayout = null;
			
			if(position < 0 || position >= mListContent.size() ) {
				return null;
			}	
			
			// Both branches set text and colour, because a recycled row may still carry the
			// highlight colour of the row it showed before.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				
				linearLayout = (LinearLayout)inflater.inflate(R.layout.e_source_site_list_item, null);
				TextView groupInfor = (TextView) linearLayout.findViewById(R.id.item_txt);
				groupInfor.setText(mListContent.get(position));
				
				// The highlight follows the index, not the name.
				if(mSelectedPos == position)
				{
					//设置当前选中条目颜色发生变化
					groupInfor.setTextColor(mContext.getResources().getColor(R.color.active_yellow));
				}
				else
				{
					//设置当前没有选中条目颜色默认
					groupInfor.setTextColor(mContext.getResources().getColor(R.color.myttv_video_infor_second));
				}
			} else {
				linearLayout = (LinearLayout) convertView;
				
				TextView groupInfor = (TextView) linearLayout.findViewById(R.id.item_txt);
				groupInfor.setText(mListContent.get(position));
				
				if(mSelectedPos == position)
				{
					//设置当前选中条目颜色发生变化
					groupInfor.setTextColor(mContext.getResources().getColor(R.color.active_yellow));
				}
				else
				{
					//设置当前没有选中条目颜色默认
					groupInfor.setTextColor(mContext.getResources().getColor(R.color.myttv_video_infor_second));
				}
			}
			
			return linearLayout;
		}
	}	

	/**
	 * 设置默认选中项目序列号
	 * @param pos
	 */
	public void setSelectdSite(int pos)
	{
		// Only changes the index; rows already on screen keep their colours until getView runs for
		// them again.
		mSelectedPos = pos;
	}
	
	/**
	 * 设置默认选中项目的名字
	 * @param siteName
	 */
	public void setSelectdSiteName(String siteName)
	{
		// An empty name or a name that is not in the list leaves the selection unchanged; with
		// duplicates, the first match wins.
		if(!StringUtils.IsEmpty(siteName))
		{
			for(int i = 0; i < mItemNameList.size(); i++)
			{
				if(mItemNameList.get(i).equals(siteName))
				{
					mSelectedPos = i;
					break;
				}
			}
		}
	}
	
}
