/*
 * Base for entries in a browsed device tree, holding a UUID, a name and one of the ITEM_TYPE_
 * codes, all set by the constructor. Each subclass passes its own type, as DMSDevDir passes
 * ITEM_TYPE_DIR.
 */
package com.rennevik.share.dlna;

public abstract class DMSDevItem {
	public static final int ITEM_TYPE_UNDEFINED = 0;
	public static final int ITEM_TYPE_FILE = 1;
	public static final int ITEM_TYPE_DIR = 2;
	public static final int ITEM_TYPE_MEDIA_FILE = 3;
	
	protected String mUuid;
	protected String mName;
	protected int mType;
	
	public DMSDevItem(String uuid, String name, int type){
		mUuid = uuid;
		mName = name;
		mType = type;
	}
	
	public String getName(){
		return mName;
	}
	
	public int getType(){
		return mType;
	}
	
	public String getUuid(){
		return mUuid;
	}
}
