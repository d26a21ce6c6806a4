/*
 * Keeps the game APK records in memory. init loads them from a JSON string in Config shaped as
 * {"list":[...]}, and save writes the whole list back. addItem and removeItem change only memory,
 * so save must be called to persist them. getApks gives callers a read-only view.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.client.data.GameApk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApkMgr {

	private final String LOG_TAG = GameApkMgr.class.getSimpleName();
	
	private List<GameApk> mApks;
	
	public GameApkMgr() {
		mApks = new ArrayList<GameApk>();
	}
	
	public void GameApkMgr() {
		Log.i(LOG_TAG, "GameApkMgr");
	}
	
	public void init() {
		Log.i(LOG_TAG, "init");
		
		String listStr = Config.getValue(Config.CONFIG_KEY_GAME_DOWNLOAD, null);
		if (listStr == null) {
			Log.i(LOG_TAG, "ever not have used");
			return;
		}
		
		try {
			JSONObject jobj = new JSONObject(listStr);
			// getJSONArray throws if the key is missing; that lands in the catch, and init ends
			// without loading anything.
			JSONArray jarry = jobj.getJSONArray("list");
			if (jarry.length() == 0) {
				Log.i(LOG_TAG, "not have any apk");
				return;
			}
			for (int i = 0; i < jarry.length(); i++) {
				JSONObject jo = (JSONObject)jarry.get(i);
				Log.i(LOG_TAG, "item: " + jo.toString());
				
				// Each element is re-serialised and parsed by GameApk.parseJson; a JSONException
				// part way through keeps the records added before it.
				GameApk record = GameApk.parseJson(jo.toString());
				mApks.add(record);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public List<GameApk> getApks() {
		return Collections.unmodifiableList(mApks);
	}
	
	public void addItem(GameApk record) {
		Log.i(LOG_TAG, "addItem " + record.getId());
		mApks.add(record);
	}
	
	public void removeItem(int id) {
		Log.i(LOG_TAG, "removeItem " + id);
		Iterator<GameApk> it = mApks.iterator();
		while (it.hasNext()) {
			GameApk r = it.next();
			// Every record with this id is removed, not just the first.
			if (r.getId() == id) {
				it.remove();
			}
		}
	}
	
	public void save() {
		JSONObject root = new JSONObject();
		JSONArray list = new JSONArray();
		GameApk apk;
		JSONObject jObj;
		try {
			for (GameApk r : mApks) {
				apk = r;
				// If one record's JSON fails to parse, the catch skips the rest and "list" is
				// never put, so the saved string is {}.
				jObj = new JSONObject(apk.getJsonString());
				list.put(jObj);
			}
			
			root.put("list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i(LOG_TAG, "save: " + root.toString());
		Config.setValue(Config.CONFIG_KEY_GAME_DOWNLOAD, root.toString());
	}
	
	public void uninit() {
		Log.i(LOG_TAG, "uninit");
	}
}
