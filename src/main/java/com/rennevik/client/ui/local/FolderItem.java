/*
 * Holds one media folder's type, file count and absolute path, with a display name taken from the
 * last path segment, and can open the music list for a folder path.
 */
package com.rennevik.client.ui.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class FolderItem {
	public static final int TYPE_MUSIC = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_NONE = -1;
	
	//folder absolute path
	private final String mName;
	private String mFolderName;
	public final int mType;
	public final int mCount;

	public FolderItem(int type, int count, String name) {
		mName = name;
		int lastPos = mName.lastIndexOf("/");
		// For "/sdcard/Music" this gives "Music"; a path with no slash is kept whole, and one
		// ending in "/" gives an empty name.
		mFolderName = mName.substring(lastPos + 1);
		mType = type;
		mCount = count;
	}
	
	public String getFolerName(){
		return mFolderName;
	}

	public int getCount() {
		return mCount;
	}
	
	/**
	 * Opens the music list whatever mType is, passing folderPath under the key "folderPath".
	 */
	public void launch(Activity activity, String folderPath) {
		Bundle bundle = new Bundle();
		bundle.putString("folderPath", folderPath);
		Intent intent = new Intent(activity,ActivityMediaMusicList2.class);  //打开音频列表页面
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
