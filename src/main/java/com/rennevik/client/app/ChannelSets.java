/*
 * Keeps an ordered list of channel serial ids for one named channel set, with a flag for local
 * sets. Ids can be added at the head or tail, optionally moved instead of duplicated, and removed.
 * The list round-trips through a comma-separated string for saving in config.
 */
package com.rennevik.client.app;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChannelSets {
	private static String LOG_TAG="ChannelSets";
	private static String CONFIG_SEPA = ",";
	private List<Integer> mChannelSerialIds = new ArrayList<Integer>();
	public String mDisplayName;
	public String mKeyName;
	private boolean mLocalFlag;
	
	public ChannelSets(boolean isLocaSetFlag){
		mLocalFlag = isLocaSetFlag;
	}

	public void addChannels(List<Integer> channelIds)
	{
		if(channelIds != null && channelIds.size() != 0){
			mChannelSerialIds.addAll(channelIds);
		}
	}
	
	public void addChannel(Integer channelSerialId){
		
		if(channelSerialId != null)
		{
			// ArrayList.add returns true on success, so this only logs when the add is refused.
			if(!mChannelSerialIds.add(channelSerialId)){
				Log.w(LOG_TAG, "fail to add channel serial_id for "+mDisplayName);
			}
		}
	}
	
	/**
	 * With checkSame, the first existing copy is removed and the id is re-added, so it moves
	 * rather than duplicates. The result is true only if a copy was removed. With onHead alone,
	 * the id is inserted at index 0 and the result is false. With neither flag, the id is appended
	 * and the result is true.
	 */
	public boolean addChannels(Integer channelSerialId,boolean onHead,boolean checkSame){
		boolean result = false;
		if(onHead || checkSame){
			if(checkSame){
				// The Integer argument selects List.remove(Object), removing by value; an int
				// would remove by index.
				result = mChannelSerialIds.remove(channelSerialId);
			}
			
			if(onHead){
				
				mChannelSerialIds.add(0, channelSerialId);
			}else{
				
				mChannelSerialIds.add(channelSerialId);
			}
			Log.d(LOG_TAG,"now, total my channel num is :"+mChannelSerialIds.size());
		}else {
			addChannel(channelSerialId);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this set.
	 */
	public List<Integer> getChannelSerialIdList(){
		
		return mChannelSerialIds;
	}
	
	public boolean isLocal(){
		
		return mLocalFlag;
	}
	
	public boolean removeChannel(Integer channelSerialId){
		
		if(channelSerialId == null){
			return false;
		}
		return mChannelSerialIds.remove(channelSerialId);
	}
	
	public void addFromConfigSaveString(String configStr){
		if(configStr == null || configStr.isEmpty()){
			return;
		}
		
		// split drops trailing empty tokens, but an inner empty token such as the one in "3,,7"
		// fails to decode and is skipped with a warning.
		String[] idStrs = configStr.split(CONFIG_SEPA);
		// A string of only separators, such as ",,,", splits into an empty array.
		if(idStrs.length == 0){
			return;
		}
		
		for(String idStr:idStrs){
			try{
				// Integer.decode also reads hex ("0x1F") and a leading zero as octal ("010" gives
				// 8). The saver writes plain decimal, so saved strings read back unchanged.
				Integer id = Integer.decode(idStr);
				mChannelSerialIds.add(id);
			}catch(NumberFormatException e){
				Log.w(LOG_TAG, e.toString());
			}
		}
		
		Log.d(LOG_TAG, "addFromConfigSaveString number is "+mChannelSerialIds.size());
	}
	
	public String getConfigSaveString(){
		
		if(mChannelSerialIds.size() != 0){
			
			StringBuffer strBuffer = new StringBuffer();
			for(Integer id: mChannelSerialIds){
				
				strBuffer.append(id.toString()).append(CONFIG_SEPA);
			}
			// Removes the trailing separator: ids 3 and 10 give "3,10,", which becomes "3,10".
			strBuffer.setLength(strBuffer.length() - 1);
			return strBuffer.toString();
		}
		
		// An empty set saves as a string that addFromConfigSaveString ignores.
		return "";
	}
}
