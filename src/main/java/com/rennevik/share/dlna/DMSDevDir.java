/*
 * A directory node in a browsed tree. It holds child directories and media files in lists that
 * callers get and fill directly, and keeps separate counts of audio, video and image files.
 */
package com.rennevik.share.dlna;

import java.util.ArrayList;
import java.util.List;

public class DMSDevDir extends DMSDevItem{
	public static final String ROOT_NAME = "root";
	private List<DMSDevDir> mSubDir = new ArrayList<DMSDevDir>();
	private List<DMSDevMediaFile> mMediaFile = new ArrayList<DMSDevMediaFile>();

	private int mAudioFileNumber = 0;
	private int mVideoFileNumber = 0;
	private int mImageFileNumber = 0;

	
	public DMSDevDir(String uuid, String name) {
		super(uuid, name, ITEM_TYPE_DIR);
	}
	
	public List<DMSDevDir> getSubDirs(){
		return mSubDir;
	}
	
	public List<DMSDevMediaFile> getMyMediaFiles(){
		return mMediaFile;
	}
	
	/**
	 * The counts change only here and are never read from the file list, so each added file needs
	 * one call. A null file or an undefined media type changes nothing.
	 */
	public void increaseMediaFileNumber(DMSDevMediaFile mediaFile) {
		if(mediaFile == null){
			return;
		}
		
		switch (mediaFile.getMediaType()){
		case DMSDevMediaFile.MEDIA_TYPE_IMAGE:
			mImageFileNumber ++;
			break;
		case DMSDevMediaFile.MEDIA_TYPE_AUDIO:
			mAudioFileNumber ++;
			break;
		case DMSDevMediaFile.MEDIA_TYPE_VIDEO:
			mVideoFileNumber ++;
			break;
		default:
			break;
		}
	}
	
	public int getAudioNumber(){
		return mAudioFileNumber;
	}
	
	public int getVideoNumber(){
		return mVideoFileNumber;
	}
	
	public int getImageNumber(){
		return mImageFileNumber;
	}
	/**
	 * Sum of the three counters: for example, 2 images, 1 video and 0 audio give 3. Files of
	 * undefined type are never counted.
	 */
	public int getAllMediaNumber(){
		return mImageFileNumber+mVideoFileNumber+mAudioFileNumber;
	}
}
