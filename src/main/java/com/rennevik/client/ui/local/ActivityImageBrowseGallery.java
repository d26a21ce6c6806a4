/*
 * Shows a full-screen, swipeable gallery of local images whose paths the application object holds,
 * starting at the index passed in the launch intent. Each selected image is pushed to the chosen
 * renderer through PushLocalContentTask, except when the launch intent names the phone itself. The
 * gallery is built in code and added to a layout container. On a configuration change the same
 * gallery gets a fresh adapter and listener, is added again, and returns to the last selected
 * position. The shared path list is copied once into an array that the adapter and the selection
 * listener index by position.
 */
package com.rennevik.client.ui.local;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.client.app.PushLocalContentTask;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.WindowDMRDeviceList2;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ActivityImageBrowseGallery extends BaseActivity implements GalleryCustom.OnFlingNotify {
	
	private final static String LOG_TAG = "ActivityImageBrowseGallery";

    private GalleryCustom mGalleryCustom = null;
    private LinearLayout mLinearLayout;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private String mCurrentImagePath = null;
    private int mCurrentPosition = 0;
    /**
     * Set when the intent's device matches the phone entry; selections then only update the
     * current position and nothing is pushed.
     */
    private boolean isPhone = false;
    
    private boolean isOrientationScreen = false; //false为竖屏，true为横屏
    
    private String[] mImagePaths = null;
    /**
     * Decodes the bitmaps that the adapter puts into its item views.
     */
    private BitmapCacheAvoidOOM mBitmapCache = new BitmapCacheAvoidOOM();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_local_image_browse_gallery);
		Intent intent = getIntent();
        // The intent must carry a "device" string extra, since equals is called on it directly.
        if (intent.getStringExtra("device").equals(WindowDMRDeviceList2.ITEM_PHONE_UUID)){
        	isPhone = true;
        }
        // Index of the image shown first, passed to setSelection at the end of onCreate; it
        // defaults to 0.
        int firstCount = intent.getIntExtra("count", 0);
        mScreenWidth = AndroidTools.getScreenWidth(this);
    	mScreenHeight = AndroidTools.getScreenHeight(this);
    	
    	List<String> imageList = this.mApp.getLocalImageBrowseDatas();  //获取应用内存数据
    	// A snapshot in list order; the adapter count and every position lookup use this array.
    	mImagePaths = new String[imageList.size()];
    	int i = 0;
    	for (String entry : imageList){
    		mImagePaths[i] = entry;
    		i++;
    	}
    	
    	mLinearLayout = (LinearLayout)findViewById(R.id.gallery_layout_id);
    	mGalleryCustom = new GalleryCustom(this);
    	mGalleryCustom.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	mGalleryCustom.setSpacing(0);
    	mGalleryCustom.setOnFlingNotify(this);
    	ImageAdapter imageAdapter = new ImageAdapter(this);
    	mGalleryCustom.setAdapter(imageAdapter);
    	
    	mGalleryCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Log.i(LOG_TAG, "select picture: " + mImagePaths[position]);
				mCurrentImagePath = mImagePaths[position];
				mCurrentPosition = position;
				// Each selection pushes the image that is now centred.
				PushItemToDMR(mCurrentImagePath);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
    	});
    	
    	mLinearLayout.addView(mGalleryCustom);
    	
    	mGalleryCustom.setSelection(firstCount);
    }

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
        Log.i(LOG_TAG, "onPause");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(LOG_TAG, "onResume");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG, "onConfigurationChanged.");
		
		// Starts as portrait, so the first change marks landscape and the next one returns to
		// portrait; only newly inflated item views read it in getView.
		isOrientationScreen = !isOrientationScreen; 
		mGalleryCustom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mGalleryCustom.setSpacing(0);
    	mGalleryCustom.setOnFlingNotify(this);
    	ImageAdapter imageAdapter = new ImageAdapter(this);
    	// A new adapter makes the gallery request fresh item views, which pick up the flipped
    	// sizes.
    	mGalleryCustom.setAdapter(imageAdapter);
    	
    	mGalleryCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				Log.i(LOG_TAG, "select picture: " + mImagePaths[position]);
				mCurrentImagePath = mImagePaths[position];
				mCurrentPosition = position;
				PushItemToDMR(mCurrentImagePath);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {  
			}
    	});
    	
    	// Removing and re-adding the gallery makes the container lay it out again at the new size.
    	mLinearLayout.removeAllViews();
    	mLinearLayout.addView(mGalleryCustom);
    	// Returns to the image selected before the change instead of the launch index.
    	mGalleryCustom.setSelection(mCurrentPosition);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared list is emptied on leaving, so it must be filled again before the next launch.
		if (isFinishing()) {
			mApp.clearLocalImageBrowseDatas();
		}
	}
    
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            this.mContext = c;
        }

        public int getCount() {
            // Depends on the array filled in onCreate; an empty list gives an empty gallery.
            return mImagePaths.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LinearLayout gallery_view = null;
        	
        	if (convertView == null){
        		LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            gallery_view = (LinearLayout)inflater.inflate(R.layout.e_local_image_browse_gallery_item, null);
	            
	            // Newly inflated views swap the screen width and height read in onCreate when the
	            // flag says landscape.
	            if (isOrientationScreen){
	            	gallery_view.setLayoutParams(new Gallery.LayoutParams(mScreenHeight, mScreenWidth));
	            }else{
	            	gallery_view.setLayoutParams(new Gallery.LayoutParams(mScreenWidth, mScreenHeight));
	            }
        	}else{
        		gallery_view = (LinearLayout)convertView;
        		// Recycled views are resized to the onCreate width and height without the
        		// landscape swap.
        		gallery_view.setLayoutParams(new Gallery.LayoutParams(mScreenWidth, mScreenHeight));
        	}
        	
            ImageView imageView = (ImageView)gallery_view.findViewById(R.id.image_id);
            Bitmap bitmap = mBitmapCache.loadBitmapImage(mImagePaths[position]);
            // If decoding gives null, the image view keeps its previous content.
            if (bitmap != null) {
            	imageView.setImageBitmap(bitmap);
            }
            return gallery_view;
        }
    }
    
    /**
     * Pushes one image to the renderer as a path plus a title. For "/mnt/sdcard/a.jpg" the title
     * is "a.jpg", and since "/mnt" is found at index 0 the path sent is "/sdcard/a.jpg". A path
     * without "/mnt" is sent whole.
     */
    private void PushItemToDMR(String fullPath){
    	if (fullPath != null){
    		String mediaType = "image";
    		PushLocalContentTask pushTask = new PushLocalContentTask(ActivityImageBrowseGallery.this,mediaType);
		  	int idx = fullPath.lastIndexOf("/");
		  	String title = fullPath.substring(idx+1);
		  	int pos = fullPath.indexOf("/mnt");
		  	
		  	// Nothing is pushed when the phone is the target.
		  	if (isPhone == false){
		  		Log.i(LOG_TAG, "push picture: " + title + "  path is: " + fullPath);
		  		// An empty path would give an empty title and nothing to push.
		  		if (fullPath.length() == 0) {
			        Log.w(LOG_TAG, "filePath's length is 0, not push!!!");
			        return;
			    }
			    if (pos != -1) {
			        pushTask.execute(new String[]{fullPath.substring(pos+4), title});
			    } else {
			        pushTask.execute(new String[]{fullPath, title});
			    }
		  	}
    	}
    }

	@Override
	public void notifyFling() {
		
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}
}
