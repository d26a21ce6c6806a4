/*
 * Builds a horizontal strip of text items from a string list, inflated once on first request, and
 * tracks one selected item, marked by selected state and a highlight color. Empty strings get no
 * view, so list indexes and child indexes differ once an earlier entry is empty. The first entry
 * is an unclickable label, and selection starts on the second.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.util.List;

public class ViewLocalContentFilterBar implements View.OnClickListener {

	private TextView mCurItem = null;
	private List<String> mItems;
	private View mView = null;
	private Context mContext = null;
	private LinearLayout mItemContainer = null;
	

	public ViewLocalContentFilterBar(Context context, List<String> items) {
		mItems = items;
		mContext = context;
	}

	/**
	 * Built once and cached in mView, and the other methods need it to have run, since
	 * mItemContainer is created here.
	 */
	public View getView() {
		if (mView == null) {
			LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			HorizontalScrollView listItemView = (HorizontalScrollView) factory.inflate(R.layout.menu_datatype_filter, null);
			
			mItemContainer = (LinearLayout) listItemView.findViewById(R.id.video_filter_bar_container);
			for (int i = 0; i < mItems.size(); i++) {
				String itemTxt = mItems.get(i);
				if (StringUtils.IsEmpty(itemTxt)) continue;

				TextView itemView = (TextView) factory.inflate(R.layout.e_video_filter_bar_item, null);
				itemView.setText(itemTxt);
				// Item 0 gets no click listener and loses its left padding so it sits flush as a
				// label, while every later item is selectable.
				if (i != 0) {
					itemView.setOnClickListener(this);
				} else {
					itemView.setPadding(0, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
				}
				mItemContainer.addView(itemView);
				// The start selection uses the list index, so if entry 1 is empty nothing starts
				// selected.
				if (i == 1) updateSelectedItem(itemView);
			}
			mView = listItemView;
		}
		return mView;
	}

	@Override
	public void onClick(View v) {
		TextView itemTxt = (TextView) v;
		updateSelectedItem(itemTxt);
	}

	private void updateSelectedItem(TextView newSelectedView) {
		// Null and a repeat pick are ignored; otherwise the old item goes back to the normal color
		// before the new one is highlighted.
		if (newSelectedView == null || newSelectedView == mCurItem) return;

		if (mCurItem != null) {
			mCurItem.setSelected(false);
			mCurItem.setTextColor(mContext.getResources().getColor(R.color.video_fillter_txt_n));
		}

		mCurItem = newSelectedView;
		mCurItem.setSelected(true);
		mCurItem.setTextColor(mContext.getResources().getColor(R.color.active_yellow));
	}

	public static int getHeight(Context c) {
		return AndroidTools.getImgResourceHeight(c, R.drawable.datatype_filter_list_item_bg, true);
	}

	public void setSelectIndex(int targetIndex) {
		if (targetIndex < 0 || targetIndex >= mItems.size()) return;

		// Empty entries have no child view, so map the item index to the child index.
		if (StringUtils.IsEmpty(mItems.get(targetIndex))) return;
		// Example: items "A", "", "B" with target 2 count one non-empty entry before it, so
		// childIndex is 1.
		int childIndex = 0;
		for (int i = 0; i < targetIndex; i++) {
			if (!StringUtils.IsEmpty(mItems.get(i))) childIndex++;
		}
		TextView view = (TextView) mItemContainer.getChildAt(childIndex);
		updateSelectedItem(view);
	}
	
	/**
	 * Returns the child position, not the list index, and 0 when nothing matches, the same as when
	 * the first child is selected.
	 */
	public int getSelectedIndex(){
		int len = mItemContainer.getChildCount();
		for(int i = 0; i < len; i++){
			TextView textView = (TextView) mItemContainer.getChildAt(i);
			if(textView == mCurItem) return i;
		}
		return 0;
	}
	
	public String getSelectedValueStr(){
		return mCurItem.getText().toString();
	}
}
