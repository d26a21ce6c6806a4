/*
 * Keeps up to 50 search keys, newest first, and stores them in Config as one string joined by ";".
 * init loads the stored string into the list. addSearchKey moves or inserts a key at the front,
 * trims the oldest entry, and writes the whole list back at once.
 */
package com.rennevik.client.app;

import com.rennevik.tools.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryMgr {
	private static final String LOG_TAG = "SearchHistoryMgr";
	private static final int MAX_NUM = 50;
	private static final String CONFIG_SEPAR = ";";
	
	public  void init(){
		String keysStr = Config.getValue(Config.CONFIG_KEY_SEARCH_KEY_HISTORY, "");
		// An empty stored value leaves the in-memory list unchanged. Otherwise the list is
		// replaced with the split keys in stored order.
		if (  ! StringUtils.IsEmpty(keysStr) ){
			mSearchHistoryKes.clear();
			String[]keys = keysStr.split(CONFIG_SEPAR);
			for(int i = 0; i< keys.length ;i++ ){
				mSearchHistoryKes.add(keys[i]);
			}
		}
	}	
	
	public void addSearchKey(String key){
		if( ! StringUtils.IsEmpty(key) ){
			// An existing copy is removed first, so each key appears once and a repeated search
			// moves to the front.
			if( mSearchHistoryKes.contains(key) ){
				mSearchHistoryKes.remove(key);
			}
			mSearchHistoryKes.add(0, key);
			// Each add grows the list by at most one, so removing a single last element keeps it
			// at MAX_NUM.
			if( mSearchHistoryKes.size() > MAX_NUM ){
				mSearchHistoryKes.remove( mSearchHistoryKes.size() - 1 );
			}
			updateSearchKeyConfig();
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller alter the history, although
	 * they are not saved until the next addSearchKey.
	 */
	public List<String> getSearchKeyList(){
		return mSearchHistoryKes;
	}
	
	private void updateSearchKeyConfig(){
		StringBuffer keysStr = new StringBuffer();
		if( mSearchHistoryKes.size() > 0 ){
			for(String key :  mSearchHistoryKes ){
				keysStr.append(key).append(CONFIG_SEPAR);
			}
			// Drops the trailing separator: ["b", "a"] is stored as "b;a", and an empty list is
			// stored as "".
			keysStr.setLength(keysStr.length() - 1);
		}
		Config.setValue(Config.CONFIG_KEY_SEARCH_KEY_HISTORY, keysStr.toString());
	}
	
	private List<String> mSearchHistoryKes = new LinkedList<String>();
}
