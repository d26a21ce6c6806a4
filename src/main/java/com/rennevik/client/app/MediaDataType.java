/*
 * Holds one media data type's value and display name, its years, and id-to-name tables for
 * categories and regions that also record the order ids were added in. Setters ignore empty
 * strings, so an earlier value survives. The list getters rebuild names in insertion order.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 媒体类型
 * */
public class MediaDataType {
	
	private static String LOG_TAG = "MediaDataType";

	private String mDataType = null;
	
	private String mDataTypeDisplayName = null;
	
	private List<Integer> mYears = new ArrayList<Integer>();
	
	private  Map<Integer, String> mRegions = new HashMap<Integer, String>();
	
	private  Map<Integer, String> mCategorys = new HashMap<Integer, String>();
	
	/**
	 * Holds ids in the order addCategory was called. A repeated id appears here again, while the
	 * map keeps only its latest name.
	 */
	private List<Integer> mCategoryIndexOrder = new ArrayList<Integer>();
	
	private List<Integer> mRegionIndexOrder = new ArrayList<Integer>();
	
	public void setDataTypeValue(String dataType){
		if(!StringUtils.IsEmpty(dataType)){
			mDataType = dataType;
		}
	}
	
	public String getDataTypeValue(){
		return mDataType;
	}
	
	public void setDataTypeDisplayName(String disPlayName){
		if(!StringUtils.IsEmpty(disPlayName)){
			mDataTypeDisplayName = disPlayName;
		}
	}
	
	public String getDataTypeDisplayName(){
		return mDataTypeDisplayName;
	}
	
	public void addCategory(int intDis, String displayName){
		if(!StringUtils.IsEmpty(displayName)){
			mCategorys.put(intDis, displayName);
			mCategoryIndexOrder.add(intDis);
		}
	}
	
	public String getCategoryDisplayName(int intDis){
		return mCategorys.get(intDis);
	}
	
	public void addRegion(int intDis, String displayName){
		if(!StringUtils.IsEmpty(displayName)){
			mRegions.put(intDis, displayName);
			mRegionIndexOrder.add(intDis);
		}
	}
	
	public String getRegionDisplayName(int intDis){
		return mRegions.get(intDis);
	}
	
	/**
	 * Only a non-empty array replaces the years. The old list is cleared first, and parsing stops
	 * at the first entry that is not an integer, keeping those parsed before it:
	 * {"2010","x","2012"} leaves [2010].
	 */
	public void setYears(String[] years){
		if((null != years) && (years.length > 0)){
			mYears.clear();
			int intYear = -1;
			try {
				for(int i = 0; i < years.length; i++){
					intYear = Integer.parseInt(years[i]);
					mYears.add(intYear);
				}
			} catch (NumberFormatException e) {
				Log.w(LOG_TAG, "fail to setYears by " + e.toString());
			}
		}
	}
	
	/**
	 * This getter and the two map getters return the fields themselves, not copies, so changes
	 * made by callers alter this object.
	 */
	public List<Integer> getYears(){
		return mYears;
	}
	
	public Map<Integer, String> getRegions(){
		return mRegions;
	}
	public Map<Integer, String> getCategions(){
		return mCategorys;
	}
	
	public List<String> getCategionList(){
		List<String> result = new ArrayList<String>();
		// Names are read through the order list, so duplicate ids repeat. Adding 5→"A" and then
		// 5→"B" yields ["B","B"].
		for(int i = 0; i < mCategoryIndexOrder.size(); i++){
			result.add(mCategorys.get(mCategoryIndexOrder.get(i)));
		}
		return result;
	}
	
	public List<String> getRegionList(){
		List<String> result = new ArrayList<String>();
		for(int i = 0; i < mRegionIndexOrder.size(); i++){
			result.add(mRegions.get(mRegionIndexOrder.get(i)));
		}
		return result;
	}
	
	@Override
	public String toString() {
		StringBuffer bf = new StringBuffer();
		bf.append("dataType = ").append(mDataType);
		bf.append(", displayName = ").append(mDataTypeDisplayName);
		bf.append(", years = ").append(mYears.toString());
		bf.append(", mRegions = ").append(mRegions.toString());
		bf.append(", mCategorys = ").append(mCategorys.toString());
		
		return bf.toString();
	}

}
