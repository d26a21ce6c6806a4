/*
 * Shows three stacked filter bars below an anchor view: category, region and year, each starting
 * with an "all" entry and built from a MediaDataType. On each bar change after a bar's first, and
 * when the popup closes with a listener set, it reads the bars, stores their positions and reports
 * onDismiss. It also reports onChangeFilter when any position moved. Stored values are bar
 * positions minus one, so -1 means "all", and the getters turn them into a year number or a map
 * key.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rennevik.client.R;
import com.rennevik.client.app.MediaDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowDataTypeFilter implements ViewVideoFilterBar.VideoFilterBarSelectChanged {

	private static String LOG_TAG = "WindowDataTypeFilter";

	private PopupWindow mWindow = null;// 根对象；
	private View mParents = null;// popwindow的parent, 一般传入要加popupwindow的activity view;
	private MediaDataType mDataTypeSource = null;
	private DataTypeFilterWindowListener mListener = null;
	private ViewVideoFilterBar mFilterBarYears, mFilterBarCategorys, mFilterBarRegions;

	public interface DataTypeFilterWindowListener {
		int FILTER_SELECTER_INDEX_ALL = -1;

		void onDismiss(boolean isPopRootBtn);

		void onChangeFilter(int year, int region, int category);
	}

	private Context mContext;
	/**
	 * Starting at -1 matches each bar's initial pick of its first entry, so closing untouched
	 * reports no change.
	 */
	private int mYearSelectedIndex = -1, mRegionSelectedIndex = -1, mCategorySelectedIndex = -1;

	public WindowDataTypeFilter(View parent, Context context, MediaDataType dataType) {
		mContext = context;
		mParents = parent;
		mDataTypeSource = dataType;
		LinearLayout windowView = new LinearLayout(mContext);
		windowView.setOrientation(LinearLayout.VERTICAL);

		String itemAll = mContext.getResources().getString(R.string.all);
		List<Integer> years = mDataTypeSource.getYears();
		List<String> strYears = new ArrayList<String>(years.size());
		strYears.add(itemAll);
		for (Integer year : years) {
			strYears.add(year.toString());
		}
		mFilterBarYears = new ViewVideoFilterBar(mContext, strYears);
		mFilterBarYears.setSelectChangedObserver(this);

		List<String> categoryIndexList = mDataTypeSource.getCategionList();
		List<String> strCategions = new ArrayList<String>(categoryIndexList.size() + 1);
		strCategions.add(itemAll);
		strCategions.addAll(categoryIndexList);
		mFilterBarCategorys = new ViewVideoFilterBar(mContext, strCategions);
		mFilterBarCategorys.setSelectChangedObserver(this);

		List<String> RegionIndexList = mDataTypeSource.getRegionList();
		List<String> strRegions = new ArrayList<String>(RegionIndexList.size() + 1);
		strRegions.add(itemAll);
		strRegions.addAll(RegionIndexList);
		mFilterBarRegions = new ViewVideoFilterBar(mContext, strRegions);
		mFilterBarRegions.setSelectChangedObserver(this);

		// Categories go on top and years at the bottom; getView here also builds each bar's
		// container, which getSelectedIndex needs.
		windowView.addView(mFilterBarCategorys.getView());
		windowView.addView(mFilterBarRegions.getView());
		windowView.addView(mFilterBarYears.getView());

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenW = wm.getDefaultDisplay().getWidth();

		int bgHeight = ViewVideoFilterBar.getHeight(mContext) * 3;
		mWindow = new PopupWindow(windowView, screenW, bgHeight);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new BitmapDrawable());// 总是dismiss;
	}

	public void show() {
		mWindow.showAsDropDown(mParents);
		// Only with a listener set does closing read the bars and report onDismiss(true).
		mWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null){
					dismiss(true);
					Log.i(LOG_TAG, "onDismiss is called.");
				}
			}
		});
	}

	/**
	 * Does not close the popup; it compares the bars' positions with the stored ones, saves the
	 * new values and, with a listener set, reports onDismiss with the given flag.
	 */
	private void dismiss(boolean isPopRootBtn) {
		int curSelectedYear = mFilterBarYears.getSelectedIndex() -1;	//-1 is select all item
		int curSelectedRegion = mFilterBarRegions.getSelectedIndex() -1;
		int curSelectedCategory = mFilterBarCategorys.getSelectedIndex() -1;

		boolean changeFlag = false;
		if (curSelectedYear != mYearSelectedIndex) {
			mYearSelectedIndex = curSelectedYear;
			changeFlag = true;
		}

		if (curSelectedRegion != mRegionSelectedIndex) {
			mRegionSelectedIndex = curSelectedRegion;
			changeFlag = true;
		}

		if (curSelectedCategory != mCategorySelectedIndex) {
			mCategorySelectedIndex = curSelectedCategory;
			changeFlag = true;
		}

		if (mListener != null) {
			if (isPopRootBtn) {
				mListener.onDismiss(true);
			} else {
				mListener.onDismiss(false);
			}

			// Example: years [2012, 2013] make the bar "all", "2012", "2013"; picking "2013" is
			// position 2, stored as 1, and years.get(1) sends 2013, while region and category go
			// out as positions.
			if (changeFlag) {
				List<Integer> years = mDataTypeSource.getYears();
				int yearNum = mYearSelectedIndex;
				if (mYearSelectedIndex != DataTypeFilterWindowListener.FILTER_SELECTER_INDEX_ALL) {
					yearNum = years.get(mYearSelectedIndex);
				}
				mListener.onChangeFilter(yearNum, mRegionSelectedIndex, mCategorySelectedIndex);
			}
		}
	}

	public int getYearNumber() {
		int yearNum = mYearSelectedIndex;
		if (mYearSelectedIndex != DataTypeFilterWindowListener.FILTER_SELECTER_INDEX_ALL) {
			yearNum = mDataTypeSource.getYears().get(mYearSelectedIndex);
		}
		
		return yearNum;
	}

	/**
	 * Maps the region choice to the key in getRegions() whose value equals the shown text, or -1
	 * for "all" or no match; with equal values the first key in iteration order wins.
	 */
	public long getRegionIndex() {
		long selectedIndex = -1L;
		if(mRegionSelectedIndex != -1){
			String showTxt = mFilterBarRegions.getSelectedValueStr();
			Map<Integer, String> regions = mDataTypeSource.getRegions();
			Set<Integer> regionsIndexs = regions.keySet();
			for(Integer indexNum : regionsIndexs){
				String showValue = regions.get(indexNum);
				if(showValue.equals(showTxt)){
					selectedIndex = indexNum;
					break;
				}
			}
		}
		
		return selectedIndex;
	}
	
	/**
	 * Same lookup for the category bar through getCategions().
	 */
	public long getStyleIndex(){
		long selectedIndex = -1L;
		if(mCategorySelectedIndex != -1){
			String showTxt = mFilterBarCategorys.getSelectedValueStr();
			Map<Integer, String> categorys = mDataTypeSource.getCategions();
			Set<Integer> categoryIndexs = categorys.keySet();		
			for(Integer indexNum : categoryIndexs){
				String showValue = categorys.get(indexNum);
				if(showValue.equals(showTxt)){
					selectedIndex = indexNum;
					break;
				}
			}
		}
		
		return selectedIndex;
	}
	
	

	public void setListener(DataTypeFilterWindowListener listener) {
		mListener = listener;
	}

	@Override
	public void selectChanged() {
		// Any bar change after its first lands here, so the listener gets onDismiss(false) and
		// possibly onChangeFilter while the popup stays open.
		dismiss(false);
		Log.i(LOG_TAG, "selectChanged is called.");
	}
}
