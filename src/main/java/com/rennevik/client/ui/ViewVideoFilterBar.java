/*
 * Builds a horizontal strip of clickable text items from a string list, inflated once on first
 * request, keeps one item selected with a highlight color and reports selection changes to an
 * observer. The isNoSelect flag swallows the very first selection, which is the automatic one made
 * while building the view. As a result the observer hears only later changes, whether from a tap
 * or from setSelectIndex. Empty strings get no view, so list and child indexes differ after an
 * empty entry.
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

public class ViewVideoFilterBar implements View.OnClickListener {

	private TextView mCurItem = null;
	private List<String> mItems;
	private View mView = null;
	private Context mContext = null;
	private LinearLayout mItemContainer = null;
	/**
	 * True until the first selection is made; that one is not reported.
	 */
	private boolean isNoSelect = true;
	private VideoFilterBarSelectChanged mSelectChangedNotify = null;

	/**
	 * Called once for each selection change after the first, with no details; callers read the new
	 * state through getSelectedIndex or getSelectedValueStr.
	 */
	public interface VideoFilterBarSelectChanged {
		public void selectChanged();
	}

	public ViewVideoFilterBar(Context context, List<String> items) {
		mItems = items;
		mContext = context;
	}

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

				itemView.setOnClickListener(this);

				mItemContainer.addView(itemView);
				// The start selection uses the list index, so if entry 0 is empty nothing is
				// selected at build time and the first tap is the one left unreported.
				if (i == 0) updateSelectedItem(itemView);
			}
			mView = listItemView;
		}
		return mView;
	}

	public void setSelectChangedObserver(VideoFilterBarSelectChanged observer) {
		mSelectChangedNotify = observer;
	}

	@Override
	public void onClick(View v) {
		TextView itemTxt = (TextView) v;
		updateSelectedItem(itemTxt);
	}

	private void updateSelectedItem(TextView newSelectedView) {
		// Tapping the current item again stops here, so it sends no notification.
		if (newSelectedView == null || newSelectedView == mCurItem) return;

		if (mCurItem != null) {
			mCurItem.setSelected(false);
			mCurItem.setTextColor(mContext.getResources().getColor(R.color.video_fillter_txt_n));
		}

		mCurItem = newSelectedView;
		mCurItem.setSelected(true);
		mCurItem.setTextColor(mContext.getResources().getColor(R.color.active_yellow));
		// An observer has to be set by the second selection, because every call after the first
		// invokes it.
		if (isNoSelect) {
			isNoSelect = false;
		} else {
			mSelectChangedNotify.selectChanged();
		}
	}

	public static int getHeight(Context c) {
		return AndroidTools.getImgResourceHeight(c, R.drawable.datatype_filter_list_item_bg, true);
	}

	public void setSelectIndex(int targetIndex) {
		// Bounds are checked against mItems.
		if (targetIndex < 0 || targetIndex >= mItems.size()) return;

		// Empty entries have no child view, so map the item index to the child index.
		if (StringUtils.IsEmpty(mItems.get(targetIndex))) return;
		// Example: with items "All", "", "2013", target 2 skips the empty entry and lands on child
		// 1.
		int childIndex = 0;
		for (int i = 0; i < targetIndex; i++) {
			if (!StringUtils.IsEmpty(mItems.get(i))) childIndex++;
		}
		TextView view = (TextView) mItemContainer.getChildAt(childIndex);
		updateSelectedItem(view);
	}

	/**
	 * Gives the child position, and 0 if mCurItem is not among the children.
	 */
	public int getSelectedIndex() {
		int len = mItemContainer.getChildCount();
		for (int i = 0; i < len; i++) {
			TextView textView = (TextView) mItemContainer.getChildAt(i);
			if (textView == mCurItem) return i;
		}
		return 0;
	}

	public String getSelectedValueStr() {
		return mCurItem.getText().toString();
	}
}
