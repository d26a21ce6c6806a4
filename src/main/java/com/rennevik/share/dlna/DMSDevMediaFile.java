/*
 * A media entry in a browsed tree whose media type is worked out from the type string of the
 * UpnpBrowseItemInfo attached to it. The thumbnail path and bitmap are public fields that callers
 * set directly.
 */
package com.rennevik.share.dlna;

import android.graphics.Bitmap;

public class DMSDevMediaFile extends DMSDevItem{
	public static final int MEDIA_TYPE_UNDEFINED = 0;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;
	public static final int MEDIA_TYPE_VIDEO = 3;
	
	public String mThumbFile;
	public Bitmap mThumbBitmap;
	private UpnpBrowseItemInfo mInfor = null;
	private int mMediaType = MEDIA_TYPE_UNDEFINED;
	
	public DMSDevMediaFile(String uuid, String name){
		super(uuid, name, ITEM_TYPE_MEDIA_FILE);
	}
	
	/**
	 * Prefixes are tried in the order audio, video, image, so "video/mp4" gives MEDIA_TYPE_VIDEO.
	 * An unmatched type still stores the info but keeps the earlier media type, and a null info or
	 * null type changes nothing.
	 */
	public void setMdeiaInfor(UpnpBrowseItemInfo infor){
		if(infor == null || infor.mediaType == null){
			return;
		}
		mInfor = infor;
		if(infor.mediaType.startsWith(Constants.MediaType.AUDIO)){
			mMediaType = MEDIA_TYPE_AUDIO;
		}else if(infor.mediaType.startsWith(Constants.MediaType.VEDIO)){
			mMediaType = MEDIA_TYPE_VIDEO;
		}else if(infor.mediaType.startsWith(Constants.MediaType.PICTURE)){
			mMediaType = MEDIA_TYPE_IMAGE;
		}
	}
	
	public int getMediaType(){
		return mMediaType;
	}
	
	public UpnpBrowseItemInfo getFileInfor(){
		return mInfor;
	}
}
