/*
 * Loads images off the UI thread: each call starts an AsyncTask that gets the file for a URL from
 * TempFileCache, decodes it with AndroidTools.getFileBitmap, and puts the bitmap into
 * ImageBitmapMemCache under that URL. The callback then runs on the UI thread with the bitmap, or
 * null on failure, and the caller's owner object is passed back unchanged so the result can be
 * matched to its requester. asynLoadImage always returns true, whatever the outcome.
 */
package com.rennevik.client.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.rennevik.http.TempFileCache;
import com.rennevik.tools.AndroidTools;

import java.io.File;

public class SimpleAsynImageLoader {
	private TempFileCache mImageFileCache;
	
	
	public SimpleAsynImageLoader(Context context){
		mImageFileCache = TempFileCache.instance(context);
	}
	

	public boolean asynLoadImage(String url, LoadedCallback callback, Object dataOwner) {
		new LoadImageTask(url, callback, dataOwner).execute(url);
		return  true;
	}
	
	 private class LoadImageTask extends AsyncTask<String, Integer, Integer> {
	     	public LoadImageTask(String url, LoadedCallback callback, Object dataOwner) {
	     		mUrl = url;
	     		mCB = callback;
	     		mOwner = dataOwner;
	     	}
	     	@Override
	     	protected Integer doInBackground(String... arg0) {
	     		// A null file or one that is not a regular file leaves mResult null, so the
	     		// callback still runs and receives null.
	     		File file = mImageFileCache.getRemoteFile(mUrl);
	     		if( file != null && file.isFile() ){
	     			mResult = AndroidTools.getFileBitmap(file, 800);
	     			if( mResult != null ){
	     				ImageBitmapMemCache.instance().updateBitmap(mUrl, mResult);
	     			}
	     		}
				// The task's return value is unused; the bitmap reaches onPostExecute through the
				// mResult field.
				return null;
	     	}
	     	
	    	@Override
	     	protected void onPostExecute(Integer result) {
	    		if( mCB != null ){
		     		mCB.loaded(mResult, mOwner);
	    		}
		     }
	     	
			private String mUrl;
			private LoadedCallback mCB;
			private Bitmap mResult;
			private Object mOwner;
	 }

	 public interface LoadedCallback{
		 public  void loaded(Bitmap bmp ,  Object dataOwner);
	 }
	
}
