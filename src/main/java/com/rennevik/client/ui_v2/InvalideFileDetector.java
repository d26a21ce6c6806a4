/*
 * Deletes, on a background thread, the .png and .jpg files in one folder whose names are not in a
 * list of names to keep. The constructor copies the name list and stores a retain threshold, and
 * each detect call starts a new thread that repeats the whole scan. Nothing is deleted when the
 * keep list has fewer names than the threshold, or when the folder has no more entries than the
 * threshold.
 */
package com.rennevik.client.ui_v2;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InvalideFileDetector {
	
	private final static String LOG_TAG = "InvalideFileDetector";
	
	/**
	 * Filled by addAll, so later changes to the caller's list do not reach the worker thread.
	 */
	private List<String> mListValidFileNames = new ArrayList<String>();
	private int mRetainCount;
	private String mPath;
	
	
	
	public InvalideFileDetector( String path, List<String> fileNames, int retainCount  ){
		mPath = path;
		if( fileNames != null ){
			mListValidFileNames.addAll( fileNames );
		}else{
			Log.e(LOG_TAG, "valid files is null !");
		}
		
		mRetainCount = retainCount;
		
	}
	
	
	public void detect(){
		new Thread( mWorkRunnalble ).start();
	}
	
	
	private Runnable mWorkRunnalble = new Runnable(){
		@Override
		public void run() {
			Log.i(LOG_TAG, "enter detector thread.");
			// With retainCount 10 and only 3 names to keep, the run stops here and the folder is
			// left untouched.
			if( mListValidFileNames.size() < mRetainCount ){
				Log.e(LOG_TAG, "mListValidFileNames.size() < mRetainCount");
				return;
			}
			
			File folder = new File(mPath);
			if( folder.exists() && folder.isDirectory() ){
				String[] files = folder.list();
				// folder.list() counts every entry, including directories and non-images, so a
				// folder of exactly 10 entries with retainCount 10 stops here.
				if( files == null || files.length <= mRetainCount ){
					Log.w(LOG_TAG, "files == null || files.length <= mRetainCount");
					return;
				}
				
				List<String> filesForDelete = new ArrayList<String>();
				for( String file : files ){
					boolean isFound = false;
					boolean isImage = false;
					
					// Name matching is exact and case-sensitive. So are the suffix checks below,
					// which means files ending in ".PNG" or ".JPG" are never deleted.
					for( String validFile : mListValidFileNames ){
						if( file.equals(validFile) ){
							isFound = true;
							break;
						}
					}
					
					if( file.endsWith(".png") || 
						file.endsWith(".jpg")
							){
						isImage = true;
					}
					
					
					if( isFound == false && isImage ){
						filesForDelete.add(file);
					}
				}
				
				Log.i(LOG_TAG, "to delete count: " + filesForDelete.size() );
				for( String s : filesForDelete ){
					String path;
					// Adds a separator only when mPath lacks a trailing slash, so "/a/" and "/a"
					// both yield "/a/x.png".
					if( mPath.endsWith("/") ){
						path = mPath + s;
					}else{
						path = mPath + "/" + s;
					}
					Log.i(LOG_TAG, "delete: "+path );
					File f = new File(path);
					// A failed delete is only logged, and the loop goes on to the next file.
					if( !f.delete() ){
						Log.w(LOG_TAG, "file delete failed.");
					}
				}
				
			}else{
				Log.e(LOG_TAG, "folder is not exist or is not a directory");
				return;
			}
		}
	};
	
	
	
	

}
