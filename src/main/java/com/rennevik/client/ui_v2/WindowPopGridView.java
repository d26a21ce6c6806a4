/*
 * Shows a popup grid with one text button per item name, placed at a given offset with top gravity
 * over a parent view. Tapping an item other than the current one reports its index and closes the
 * popup; any dismissal reports the current index. The click handler, the adapter and setFoucsPos
 * all read and write mCurrentGridItemSelectPosition. The adapter turns a negative value into 0
 * while drawing, so the first item is highlighted when nothing was set. Item names are copied into
 * the popup's own list at construction and by resetDatas.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.rennevik.client.R;

import java.util.ArrayList;
import java.util.List;

public class WindowPopGridView {
	private static final String LOG_TAG = "WindowPopGridView";
	private PopupWindow mWindow;
	private Context mContext;
	// for grid view
	private GridView episodeGridView;
	private EpisodeGridViewAdapter mEpisodeGridViewAdapter;
	private List<String> mItemNameList = new ArrayList<String>();
	private OnGridViewPopWindowListener mEpisodeGridViewListener;
	private View mParents;
	private int mPositionX = 0;
	private int mPositionY = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mColume = 0;
	/**
	 * -1 means nothing is selected yet, but the first getView turns any negative value into 0.
	 */
	private int mCurrentGridItemSelectPosition = -1;

	public WindowPopGridView(Context context, View parent,
			List<String> itemNameList, int posX, int posY, int width,
			int height, int colume) {
		
		mContext = context;
		mParents = parent;
		// Copies the names, so later changes to the caller's list do not affect the grid.
		mItemNameList.addAll(itemNameList);
		mPositionX = posX;
		mPositionY = posY;
		mWidth = width;
		mHeight = height;
		mColume = colume;

		initPopWindow();
	}

	private void initPopWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View episodeView = mLayoutInflater.inflate(
				R.layout.episode_pop_window, null);
		// set up gridView
		episodeGridView = (GridView) episodeView
				.findViewById(R.id.pop_window_episode_gridview);
		episodeGridView.setNumColumns(mColume);
		mEpisodeGridViewAdapter = new EpisodeGridViewAdapter(mContext,
				mItemNameList);
		episodeGridView.setAdapter(mEpisodeGridViewAdapter);

		mWindow = new PopupWindow(episodeView,mWidth, mHeight);
		
		// 设置窗口属性
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// A background drawable is what lets a focusable, outside-touchable PopupWindow close on
		// outside touches and the back key.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Log.i(LOG_TAG, "pop window dismiss");
				if (mEpisodeGridViewListener != null) {
					mEpisodeGridViewListener
							.onGridPopWindowDismiss(mCurrentGridItemSelectPosition);
				}
			}
		});
	}
	
	public void show() {
		// With Gravity.TOP, posX and posY act as offsets from the top of the parent's window.
		mWindow.showAtLocation(mParents, Gravity.TOP, mPositionX, mPositionY);
	}

	public boolean isShow() {
		return mWindow.isShowing();
	}

	public void toDismiss() {
		mWindow.dismiss();
	}
	
	public void resetDatas(List<String> itemNameList) {
		mItemNameList.clear();
		mItemNameList.addAll(itemNameList);
		// The adapter is handed the popup's own list, so later resetDatas calls refill what it
		// draws.
		mEpisodeGridViewAdapter.resetDatas(mItemNameList);
		mEpisodeGridViewAdapter.notifyDataSetChanged();
	}
	
	public void setGridViewSelectListener(OnGridViewPopWindowListener listener) {
		mEpisodeGridViewListener = listener;
	}
	
	public void setFoucsPos(int pos) {
		Log.i(LOG_TAG, "setFocusPos: " + pos);
		// Sets the highlight before the redraw so getView paints it, then scrolls the grid so the
		// position is in view.
		mCurrentGridItemSelectPosition = pos;
		mEpisodeGridViewAdapter.notifyDataSetChanged();
		episodeGridView.setSelection(pos);
	}
	
	/**
	 * 点击Pop窗口中的GridView回调接口
	 */
	public interface OnGridViewPopWindowListener {
		void onSelectedItem(int index);

		void onGridPopWindowDismiss(int currentIndex);
	}

	private class EpisodeGridViewItemClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			Button selectItemButton = (Button) v;
			// The tag is the adapter position stored in getView.
			int newNumber = (Integer) selectItemButton.getTag();

			if (mCurrentGridItemSelectPosition != -1) {
				// Only the buttons currently attached to the grid are reset; recycled views get
				// their style back in getView.
				for (int i = 0; i < episodeGridView.getChildCount(); i++) {
					Button itemButton = (Button) episodeGridView.getChildAt(i);
					itemButton.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.v2_video_view_pop_grid_item_bg));
				}
			}

			selectItemButton
					.setBackgroundColor(mContext.getResources().getColor(R.color.v2_video_view_landscape_btn_focus));
			// Tapping the item that is already selected only re-highlights it and keeps the popup
			// open. With current 2, tapping 2 does nothing more, while tapping 5 reports 5 and
			// closes the popup.
			if (mCurrentGridItemSelectPosition != newNumber) {
				mCurrentGridItemSelectPosition = newNumber;
				if (mEpisodeGridViewListener != null) {
					mEpisodeGridViewListener
							.onSelectedItem(mCurrentGridItemSelectPosition);
				}
				mWindow.dismiss();
			}
			Log.i(LOG_TAG, "episode button on clicked --- index: " + mCurrentGridItemSelectPosition +"   string: " + selectItemButton.getTag().toString());
		}
	}

	private class EpisodeGridViewAdapter extends BaseAdapter {
		private List<String> mGridContent;
		private Context mContext;

		public EpisodeGridViewAdapter(Context context, List<String> itemList) {
			mContext = context;
			mGridContent = itemList;
		}

		@Override
		public int getCount() {
			return mGridContent.size();
		}

		@Override
		public Object getItem(int position) {
			return mGridContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void resetDatas(List<String> girdContent) {
			mGridContent = girdContent;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button itemButton = null;
			
			if(position < 0 || position >= mGridContent.size()){
				return itemButton;
			}

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemButton = (Button) mInflater.inflate(
						R.layout.e_episode_pop_window_item, null);
			} else {
				itemButton = (Button) convertView;
			}

			itemButton.setTag(position);
			itemButton.setText(mGridContent.get(position));
			// The listener reads the tag when clicked, so a recycled button reports its current
			// position.
			itemButton.setOnClickListener(new EpisodeGridViewItemClickListener());
			// The normal colours are set on every bind because a recycled button may still carry a
			// previous highlight.
			itemButton.setTextColor(mContext.getResources().getColor(R.color.v2_video_view_landscape_btn_normal));
			itemButton.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.v2_video_view_pop_grid_item_bg));

			// The adapter changes shared state here, so drawing alone moves the selection from -1
			// to 0.
			if (mCurrentGridItemSelectPosition < 0) {
				mCurrentGridItemSelectPosition = 0;
			}

			if (position == mCurrentGridItemSelectPosition) {
				Log.i(LOG_TAG, "highlight position: "
						+ mCurrentGridItemSelectPosition);
				itemButton.setBackgroundColor(mContext.getResources()
						.getColor(R.color.v2_video_view_landscape_btn_focus));
			}
			return itemButton;
		}
	}
}
