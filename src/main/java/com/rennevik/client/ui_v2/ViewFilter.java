/*
 * Builds a filter panel with three ViewVideoFilterArea rows, for category, region and year, filled
 * from a MediaDataType. Each row starts with the localized "all" item. The constructors only store
 * the context and application; init(MediaDataType) inflates the panel and creates the rows. It
 * must run before the getters, which read those rows. The getters turn each row's selection back
 * into a category or region key, or a year, using -1 for "all". The OK button forwards to
 * IFilterButtonClickListener.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.MediaDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewFilter extends LinearLayout {
	private static final String LOG_TAG = "ViewFilter";
	/**
	 * Marks "no filter". It also equals the first row position minus one, since every row starts
	 * with "all".
	 */
	public static int FILTER_INDEX_ALL = -1;
	private ClientApp2 mApp;
	private ViewVideoFilterArea mVideoAreaType; // 类型区域
	private ViewVideoFilterArea mVideoAreaRegion; // 地区区域
	private ViewVideoFilterArea mVideoAreaYear; // 年代区域
	private Context mContext;
	private IFilterButtonClickListener mListener;
	private MediaDataType mMediaDataType;
	public ViewFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(LOG_TAG, "constructor 2 param");
		this.init(context);
	}

	public ViewFilter(Context context) {
		super(context);
		Log.i(LOG_TAG, "constructor 1 param");
		this.init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(LOG_TAG, "onFinishInflate");
	}

	private void init(Context context) {
		mContext = context;
		// The cast throws ClassCastException unless the application object is a ClientApp2.
		mApp = (ClientApp2) mContext.getApplicationContext();

	}

	/**
	 * Each call inflates and adds another panel to this view.
	 */
	public void init(MediaDataType mediaDataType) {
		Log.i(LOG_TAG, "init");
		mMediaDataType = mediaDataType; 
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout filterView = (LinearLayout) layoutInflater.inflate(
				R.layout.v2_e_filter, null);
		LinearLayout container = (LinearLayout) filterView
				.findViewById(R.id.filter_container);
		Button btnOk = (Button) filterView.findViewById(R.id.ok);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "ok is clicked.");
				if (mListener != null) {
					mListener.onFilterOkClick();
				}
			}
		});
		String itemAll = mContext.getResources().getString(R.string.all);
		List<String> categoryIndexList = this.mMediaDataType.getCategionList();
		// "All" sits at position 0, so each row's selected position is one more than the index in
		// the source list.
		ArrayList<String> strCategions = new ArrayList<String>(categoryIndexList.size()+1);
		strCategions.add(itemAll);
		strCategions.addAll(categoryIndexList);
		mVideoAreaType = new ViewVideoFilterArea(mContext, "类型",strCategions);
		
		List<String> RegionIndexList = this.mMediaDataType.getRegionList();
		ArrayList<String> strRegions = new ArrayList<String>(RegionIndexList.size()+1);
		strRegions.add(itemAll);
		strRegions.addAll(RegionIndexList);
		mVideoAreaRegion = new ViewVideoFilterArea(mContext, "地区",strRegions);
		
		List<Integer> years =  this.mMediaDataType.getYears();
		ArrayList<String> strYears = new ArrayList<String>(years.size());
		strYears.add(itemAll);
		for(Integer year : years){
			strYears.add(year.toString());
		}
		Log.i(LOG_TAG,"year:");
		for (String s:strYears){
			Log.i(LOG_TAG,s);
		}
		// Caps the year row at 15 entries: the "all" item plus the first 14 years.
		if(strYears.size()>15){
			ArrayList<String> temp = new ArrayList<String>(15);
			for (int i=0;i<15;i++){
				temp.add(strYears.get(i));
			}
			strYears = temp;
		}
		mVideoAreaYear = new ViewVideoFilterArea(mContext, "年代",strYears);
		
		container.addView(mVideoAreaType.getView());
		container.addView(mVideoAreaRegion.getView());
		container.addView(mVideoAreaYear.getView());
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The panel was inflated with no parent, so its fill-parent layout is set here.
		this.addView(filterView, lp);
	}

	public void setOnFilterButtonClickListener(IFilterButtonClickListener l) {
		mListener = l;
	}

	public interface IFilterButtonClickListener {
		public void onFilterOkClick();
	}

	public long getStyleIndex() {
		// Position 0 ("all") gives -1. Any other position is resolved by its text, not its index.
		int index = mVideoAreaType.getSelectedIndex() - 1;
		
		if (index == ViewFilter.FILTER_INDEX_ALL)
		{
			return ViewFilter.FILTER_INDEX_ALL;
		}
	
		String showTxt = mVideoAreaType.getSelectedValueStr();
		Log.i(LOG_TAG,"style select : "+showTxt);
		Map<Integer, String>	categorys =  this.mMediaDataType.getCategions();
		Set<Integer> categoryIndexs =categorys.keySet();
		// Returns the first key whose label equals the selected text, and falls back to -1 when no
		// label matches.
		for (Integer categoryIndex: categoryIndexs){
			String showValue =categorys.get(categoryIndex);
			if (showValue.equals(showTxt))
			{
				return categoryIndex.longValue();
			}			
		}
		return ViewFilter.FILTER_INDEX_ALL;
	}

	public long getRegionIndex() {
		// Same scheme as getStyleIndex, using the region map.
		int index = mVideoAreaRegion.getSelectedIndex() - 1;
		
		if (index == ViewFilter.FILTER_INDEX_ALL)
		{   
			return ViewFilter.FILTER_INDEX_ALL;
		}
		String showTxt = mVideoAreaRegion.getSelectedValueStr();
		Log.i(LOG_TAG,"region select : "+showTxt);
		Map<Integer, String>	regions =  this.mMediaDataType.getRegions();
		Set<Integer> regionsIndexs =regions.keySet();
		for (Integer regionindex: regionsIndexs){
			String showValue =regions.get(regionindex);
			if (showValue.equals(showTxt))
			{
				return regionindex.longValue();
			}			
		}
		return ViewFilter.FILTER_INDEX_ALL;
	}
	public int getYearNumber()
	{
		int index = mVideoAreaYear.getSelectedIndex() - 1;
		Log.i(LOG_TAG,"year select : "+index);
		if (index == ViewFilter.FILTER_INDEX_ALL){
			return ViewFilter.FILTER_INDEX_ALL;
		}else
		{
			List<Integer> years =  this.mMediaDataType.getYears();
			// The position maps straight into the year list: position 3 returns years.get(2). The
			// 15-entry cap keeps the position within the first 14 years.
			return years.get(index);
		}		
	}

	public void qiangdiao() {
		// Stays null until init has built the rows.
		if (mVideoAreaType != null) {
			mVideoAreaType.qiangdiao();
		}
	}
}
