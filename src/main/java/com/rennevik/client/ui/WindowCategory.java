/*
 * Shows a full-width popup below the parent view holding a grid of five fixed categories, each
 * with an icon, a caption from a string array and a data-type key. Everything is built once in the
 * constructor, and show() only anchors the popup. A tap on a cell closes the popup and passes that
 * cell's key to the listener. The popup's height is computed from the item background image rather
 * than measured.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

public class WindowCategory {

	private static String LOG_TAG = "WindowCategory";
	private View mParents = null;// popwindow的parent, 一般传入要加popupwindow的activity
									// view;

	private PopupWindow mCategoryWindow = null;
	private CategoryWindowItemData[] mItemsData;
	private Context mContext;
	private CategeryWindowListener mListener = null;

	public interface CategeryWindowListener {
		void onItemClick(String dataType);

		public void onDismiss();
	}

	public WindowCategory(View parents, Context context) {
		mParents = parents;
		mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int screenW = wm.getDefaultDisplay().getWidth();

		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout categoryView = (LinearLayout) factory.inflate(R.layout.menu_category, null);

		GridView gridView = (GridView) categoryView.findViewById(R.id.olvideo_category_gridview);

		// The three arrays are matched by position, so category_items needs at least five entries,
		// in the same order as the icons and keys.
		Integer[] imgSourceIds = new Integer[] { R.drawable.category_item_movie, R.drawable.category_item_tv,
				R.drawable.category_item_cartoon, R.drawable.category_item_class, R.drawable.category_item_variety };
		String[] itemTxts = context.getResources().getStringArray(R.array.category_items);
		String[] dataTypes = new String[] { "movie", "tv", "comic", "course", "variety" };

		imgSourceIds[0] = R.drawable.category_item_movie;

		// The length comes from the icon array, so the icons decide how many cells appear.
		mItemsData = new CategoryWindowItemData[imgSourceIds.length];
		for (int i = 0; i < mItemsData.length; i++) {
			mItemsData[i] = new CategoryWindowItemData();
			mItemsData[i].mDisplayTxt = itemTxts[i];
			mItemsData[i].mItemImgId = imgSourceIds[i];
			mItemsData[i].mDataType = dataTypes[i];
		}

		CategoryDataAdapter adapter = new CategoryDataAdapter(context, mItemsData);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				// Closing first also fires the dismiss listener set in show(), so a listener gets
				// onDismiss as well as onItemClick.
				mCategoryWindow.dismiss();
				if (mListener != null) mListener.onItemClick(mItemsData[postion].mDataType);
			}
		});

		int gridViewVSpace = AndroidTools.dip2px(mContext, 16);
		gridView.setVerticalSpacing(gridViewVSpace);

		int gridViewItemH = AndroidTools.getImgResourceHeight(context, R.drawable.category_item_bg, false);
		int VPaddingH = AndroidTools.dip2px(mContext, 16);
		// Two grid rows, one row gap, 16dp padding above and below, plus 12dp; e.g. with a 120px
		// item image and 16dp, 16dp and 12dp coming to 32, 32 and 24px, it is 32+32+120+120+32+24
		// = 360px.
		int windowHeight = VPaddingH + VPaddingH + gridViewItemH + gridViewItemH + gridViewVSpace + AndroidTools.dip2px(mContext, 12);

		float density = context.getResources().getDisplayMetrics().density;
		// Screens with a density above 1.6 get another 30dp.
		if (density > 1.6) {
			windowHeight += AndroidTools.dip2px(mContext, 30);
		}

		// This padding matches the two VPaddingH terms already counted into windowHeight.
		categoryView.setPadding(0, VPaddingH, 0, VPaddingH);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windowHeight);
		categoryView.setLayoutParams(lp);

		mCategoryWindow = new PopupWindow(categoryView, screenW, windowHeight);
		mCategoryWindow.setFocusable(true);
		mCategoryWindow.setOutsideTouchable(true);
		// With focus and outside touch on, a background drawable is what lets the popup close on
		// outside taps and the back key.
		mCategoryWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	public void show() {
		mCategoryWindow.showAsDropDown(mParents);
		// Set on every show, replacing the previous one; it fires for every way of closing,
		// including dismiss().
		mCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (mListener != null) mListener.onDismiss();
			}
		});
	}

	public void dismiss() {
		mCategoryWindow.dismiss();
	}

	public void setListener(CategeryWindowListener listener) {
		mListener = listener;
	}

	private class CategoryDataAdapter extends BaseAdapter {
		private CategoryWindowItemData[] mItemsData = null;
		private Context mContext = null;

		public CategoryDataAdapter(Context context, CategoryWindowItemData[] itemsData) {
			mItemsData = itemsData;
			mContext = context;
		}

		public int getCount() {
			return mItemsData.length;
		}

		public Object getItem(int position) {
			return mItemsData[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a cell only when none is recycled, then rebinds caption, color and icon every
		 * time, since a reused view still shows another position's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0 || position >= mItemsData.length) return null;

			LinearLayout itemView;
			boolean isFocuse = false;// 当前行是否为焦点行；

			if (convertView == null) {
				LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = (LinearLayout) factory.inflate(R.layout.e_category_item, null);
				itemView.getHeight();

			} else {
				itemView = (LinearLayout) convertView;
			}

			TextView txt = (TextView) itemView.findViewById(R.id.category_item_txt);
			txt.setText(mItemsData[position].mDisplayTxt);
			if (!isFocuse) {
				txt.setTextColor(mContext.getResources().getColor(R.color.myttv_video_infor_second));
			} else {
				txt.setTextColor(mContext.getResources().getColor(R.color.menu_more_item_txt_h));
			}

			ImageView img = (ImageView) itemView.findViewById(R.id.category_item_img);
			img.setImageResource(mItemsData[position].mItemImgId);

			return itemView;
		}
	}

	private class CategoryWindowItemData {
		public Integer mItemImgId;
		public String mDisplayTxt;
		public String mDataType;
	}

}
