/*
 * Shows a list of strings in a popup window at a fixed offset from a parent view and reports which
 * one the user picks. The constructor copies the names into its own list and builds the window
 * once; show, toDismiss and isShow then act on that same window. The click listener, the adapter
 * and setSelectd share mSelectedPos: the adapter paints that row with the focus colour, and a
 * click on another row repaints, calls onSelectedItem and closes the window. Every close calls
 * onPopWindowDismiss with mCurSelectString, which is null until something is selected.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowPopListView { 
	private static final String LOG_TAG = "WindowPopListView";
	
	private Context mContext;
	private List<String> mItemNameList = new ArrayList<String>();
	
	/**
	 * The x and y offsets go to showAtLocation with Gravity.TOP; mWidth and mHeight size the
	 * PopupWindow, while mListHeight sizes only the ListView inside it.
	 */
	private int mPositionX = 0, mPositionY = 0,
            mWidth = 0, mHeight = 0, mListHeight = 0;
	
    private PopListAdapter myAdapter;

    private View mParents; 
    
	private PopupWindow mWindow; 

	private ListView mSourceSiteListView;
	private View mSourceSiteView;
	
	/**
	 * Row text last painted by a click; null until the first click, so the first click repaints
	 * its row even when it equals mSelectedPos, which starts at 0.
	 */
	private TextView mSelectedTxtView;
	private int mSelectedPos = 0;

	private OnItemSelectListener mItemSelectListener;
	private String mCurSelectString;
	
	public interface OnItemSelectListener{
		void onSelectedItem(String siteName);
		void onPopWindowDismiss(String siteName);
	}

	/**
	 * Everything is inflated and wired here, so context must be able to give a LayoutInflater when
	 * the object is built.
	 */
	public WindowPopListView(Context context, View parents, List<String> itemNameList, 
			int x, int y, final int width, final int height, final int lishHeight){
        mContext = context;
        mParents = parents;
        mItemNameList.addAll(itemNameList);
        mPositionX = x;
		mPositionY = y;
		mWidth = width;
		mHeight = height;
		mListHeight = lishHeight;

		initPopWindow();
	}
	
	private void initPopWindow(){

        LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sourceSiteView = inflater.inflate(R.layout.source_site_pop_window, null);
		
		mSourceSiteListView = (ListView)sourceSiteView.findViewById(R.id.source_site_list);

        Log.i(LOG_TAG, "listview height: " + mListHeight);
        // The cast requires the list's parent in source_site_pop_window to be a LinearLayout, or
        // this throws ClassCastException.
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)mSourceSiteListView.getLayoutParams();
        layoutParam.height = mListHeight;
        mSourceSiteListView.setLayoutParams(layoutParam);

		mSourceSiteView = sourceSiteView;
		
		myAdapter = new PopListAdapter(mContext, mItemNameList);
		mSourceSiteListView.setAdapter(myAdapter);
		mSourceSiteListView.setOnItemClickListener(new SourceSiteListItemClickListener());
		
		mWindow = new PopupWindow(sourceSiteView, mWidth, mHeight);

		// 取得焦点
		mWindow.setFocusable(true);
		// Together with the non-null background set next, a touch outside the window or the back
		// key closes it, which runs the dismiss listener below.
		mWindow.setOutsideTouchable(true);
		// 设置背景
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// Runs on every close: a click on a new row, toDismiss, or an outside touch.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			
			public void onDismiss() {
				Log.i(LOG_TAG, "pop window dismiss");
				if(mItemSelectListener != null) {
					mItemSelectListener.onPopWindowDismiss(mCurSelectString);
				}
			}});

	}

    /**
     * update the window datas 
     * @param siteNames
     */
    public void updateData(List<String> siteNames) {
        // Refilling the same list keeps the adapter's reference valid; mSelectedPos and
        // mCurSelectString are not changed by the new data.
        mItemNameList.clear();
        mItemNameList.addAll(siteNames);
        myAdapter.resetData(mItemNameList);
    }
	public void toDismiss(){
		mWindow.dismiss();
	}
	
	public boolean isShow(){
		return mWindow.isShowing();
	}
	
	public void show(){
		// mParents is used for its window token; the offsets are measured from the top edge.
		mWindow.showAtLocation(mParents, Gravity.TOP, mPositionX,mPositionY);
	}
	
	public void setItemSelectListener(OnItemSelectListener listener){
		this.mItemSelectListener = listener;
	}
	
	/**
	 * An out-of-range index is only logged; otherwise notifyDataSetChanged makes getView repaint
	 * so the focus colour moves, and setSelection scrolls the row into view.
	 */
	public void setSelectd(int postion){
		if(postion >= 0 && postion < mItemNameList.size()){
			mSelectedPos = postion;
			mCurSelectString = mItemNameList.get(mSelectedPos);
			myAdapter.notifyDataSetChanged();
			mSourceSiteListView.setSelection(postion);
		}else{
			Log.e(LOG_TAG, "outof bound of array ! index =" + postion);
		}
	}

	public void setSelectdSiteName(String siteName){
		// A null or empty name does nothing, the first equal entry wins among duplicates, and no
		// match leaves the selection as it was; the list is not redrawn here.
		if(StringUtils.IsEmpty(siteName)) return;
		for(int i = 0; i < mItemNameList.size(); i++){
			if(mItemNameList.get(i).equals(siteName)){
				mSelectedPos = i;
				mCurSelectString = mItemNameList.get(mSelectedPos);
				break;
			}
		}
	}
	
	/**
	 * Trace with mSelectedPos 0: a first click on row 0 paints it and stores its name but calls no
	 * listener and keeps the window open; a later click on row 2 repaints row 0 normal and row 2
	 * focused, calls onSelectedItem with row 2's name, dismisses, then sets mSelectedPos to 2.
	 */
	private class SourceSiteListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(android.widget.AdapterView<?> arg0, View view,
				int postion, long arg3) {
			if (postion >= 0 && postion < mItemNameList.size()) {
				if (mSelectedTxtView == null || mSelectedPos != postion) {
					LinearLayout linLayout = (LinearLayout) view;
					TextView txtv = ((TextView) linLayout
							.findViewById(R.id.item_txt));
					// Recycled rows can hand back the same TextView, so it is compared before
					// resetting its colour.
					if (mSelectedTxtView != null && mSelectedTxtView != txtv) {
						mSelectedTxtView.setTextColor(mContext
								.getResources()
								.getColor(
										R.color.v2_video_view_landscape_btn_normal));
					}
					txtv.setTextColor(mContext.getResources()
							.getColor(
									R.color.v2_video_view_landscape_btn_focus));
					mSelectedTxtView = txtv;

					Log.i(LOG_TAG, "select item: " + mItemNameList.get(postion));
					mCurSelectString =  mItemNameList.get(postion);
					if (mSelectedPos != postion) {
						if (mItemSelectListener != null) {
							// notify the newly selected item
							mItemSelectListener.onSelectedItem(mCurSelectString);
						}
						mWindow.dismiss();
					}
					// Updated last, so while onSelectedItem runs mSelectedPos still holds the
					// previous index.
					mSelectedPos = postion;
				}
			}else{
				Log.i(LOG_TAG, "onItemClick(): arg2 exceed bounds");
			}
		}

	}
		
	/**
	 * Reads the outer class's mSelectedPos on every bind to choose each row's colour.
	 */
	private class PopListAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mListContent;

		public PopListAdapter(Context context, List<String> itemList) {
            this.mContext = context;
            this.mListContent = itemList;
        }

        /**
         * From updateData the argument is mItemNameList itself, so only the refresh has an effect.
         */
        public void resetData(List<String> itemList) {
            mListContent = itemList;
            this.notifyDataSetChanged();
        }

        public int getCount() {
			return mListContent.size();
		}
		
		public Object getItem(int position) {
			return mListContent.get(position);
		}
		
		/**
		 * Row ids are the positions, so they change when the data is replaced.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout linLayout = null;
            // For an out-of-range position nothing is inflated and null is returned.
            if (position >= 0 && position < mListContent.size()) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    linLayout = (LinearLayout) inflater.inflate(
                            R.layout.e_source_site_list_item, null);
                } else {
                    linLayout = (LinearLayout) convertView;
                }
                TextView txvName = (TextView) linLayout.findViewById(R.id.item_txt);
                txvName.setText(mListContent.get(position));

                // The colour is set on every bind, so a recycled row never keeps the colour of the
                // item it showed before.
                if (mSelectedPos == position) {
                    txvName.setTextColor(mContext.getResources().getColor(
                            R.color.v2_video_view_landscape_btn_focus));
                } else {
                    txvName.setTextColor(mContext.getResources().getColor(
                            R.color.v2_video_view_landscape_btn_normal));
                }
            }
            return linLayout;
        }
	}
	
}
