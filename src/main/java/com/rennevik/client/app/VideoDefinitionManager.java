/*
 * Holds the video definitions offered for the current item and which one is selected.
 * setDefinitionList splits a flat name/tip list and picks the current definition: it prefers the
 * one saved in Config, otherwise takes the middle entry and saves it. The number-based lookups use
 * 1-based positions in the name list.
 */
package com.rennevik.client.app;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoDefinitionManager {
	private final static String LOG_TAG = "VideoDefinitionManager";
	public VideoDefinitionManager(){
		Log.i(LOG_TAG,"VideoDefinitionManager");
	}
	
	private List<String> mDefinitionList = new ArrayList<String>();
	private List<String> mDefinitionTipsList = new ArrayList<String>();
	private String mCurDefinition = null;

	/**
	 * Example: ["SD","tA","HD","tB","FHD","tC"] yields names SD, HD, FHD and the three tips. With
	 * no saved default, index 3/2=1 selects "HD" and saves it. An empty input leaves both lists
	 * empty and the current definition null.
	 */
	public void setDefinitionList(List<String> definitionList) {	
		mDefinitionList.clear();
		mDefinitionTipsList.clear();
		mCurDefinition = null;
		if (definitionList.size() == 0)
			return;
		// entries alternate: definition name, then its tip
		for (int i = 0; i < definitionList.size(); i++) {
			if (i % 2 == 0)
				mDefinitionList.add(definitionList.get(i));
			if (i % 2 != 0)
				mDefinitionTipsList.add(definitionList.get(i));
		}

		String defaultDefinition = Config.getValue(
				Config.CONFIG_KEY_SET_DEFAULT_DEFINITION, "");

		if (defaultDefinition.length() == 0) { // 无默认值，选择一个默认值
			defaultDefinition = selectDefaultDefinition(mDefinitionList);
			setCurDefaultDefinition(defaultDefinition);
		} else {
			for (String s : mDefinitionList) { // 确认有默认值，看默认值是否在当前列表中
				if (defaultDefinition.equals(s)) {
					mCurDefinition = s; // 如果存在，设为当前清晰度
				}
			}
			if (mCurDefinition == null) { // 如果新列表中没有默认值，就重新选择默认值
				defaultDefinition = selectDefaultDefinition(mDefinitionList);
				setCurDefaultDefinition(defaultDefinition);
			}
		}
	}

	
	/**
	 * Integer division picks the upper middle for even counts: 2 entries give index 1, and 1 entry
	 * gives index 0.
	 */
	private String selectDefaultDefinition(List<String> definiList) {
		//默认值选中间的
		int count = definiList.size();
		int index = count/2;
		return definiList.get(index);
	}
	
	public List<String> getDefinitionList() {
		return mDefinitionList;
	}
	

	public List<String> getDefinitionTipsList() {
		return mDefinitionTipsList;
	}

	public void setCurDefaultDefinition(String definition) {
		Log.i(LOG_TAG, "set cur default definition: " + definition);
		Config.setValue(Config.CONFIG_KEY_SET_DEFAULT_DEFINITION, definition);
		mCurDefinition = definition;
	}
	
	public String getCurDefaultDefinitionString(){
		return mCurDefinition;
	}
	
	/**
	 * Returns the 1-based position of the current definition. If it is null or not in the list,
	 * the result is 1, the same as the first entry.
	 */
	public int getCurDefaultDefinitionNumber(){
		String curDefault = mCurDefinition;
		int number = 0;
		for (int i = 0; i < mDefinitionList.size(); i++) {
			if (mDefinitionList.get(i).equals(curDefault)){
				number = i;
				break;
			}
		}
		return number+1;
	}
	
	/**
	 * Same 1-based lookup for any name; an unknown name also yields 1.
	 */
	public int getDefinitionNumber(String difinition){
		int number = 0;
		for (int i = 0; i < mDefinitionList.size(); i++) {
			if (mDefinitionList.get(i).equals(difinition)){
				number = i;
				break;
			}
		}
		return number+1;
	}
	
	/**
	 * Numbers outside 1..size fall back to the current definition. For example, 0 or size+1
	 * returns getCurDefaultDefinitionString().
	 */
	public String getDefinitionString(int difinitionNumber){
		int difinitionIndex = difinitionNumber - 1;
		String s = null;
		if(-1 < difinitionIndex && difinitionIndex < mDefinitionList.size()){
			for (int i = 0; i < mDefinitionList.size(); i++) {
					if (difinitionIndex == i){
						s = mDefinitionList.get(i);
					}
				}	
		}else{
			s = getCurDefaultDefinitionString();
		}
		return s;
	}
}
