/*
 * Pairs a device UUID, fixed at construction, with its browsed root directory, which stays null
 * until setRoot gives one.
 */
package com.rennevik.share.dlna;

public class DMSDevContent {
	private String mUuid = null;
	private DMSDevDir mRootDir = null;

	public DMSDevContent(String uuid){
		mUuid = uuid;		
	}
	public String uuid(){
		return mUuid;
	}	
	public DMSDevDir getRoot() {
		return mRootDir;
	}
	/**
	 * A null root is ignored, so once a root is set it can be replaced but not cleared.
	 */
	public void setRoot(DMSDevDir root){
		if(root != null){
			mRootDir = root;
		}
		return;
	}

}
