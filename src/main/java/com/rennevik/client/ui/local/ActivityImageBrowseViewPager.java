/*
 * Full-screen swipe viewer for the list of local image paths held by the application object,
 * starting at the index given by the intent's "count" extra. Unless the "device" extra equals the
 * phone id, the first image and each newly selected page are sent through PushItemToDMR, which
 * runs a PushLocalContentTask with the path and file name. Pages are PhotoViews whose bitmaps come
 * from a cache, and each has an id equal to its position so the rotate buttons can find the
 * current page. Tapping a photo toggles the menu bar. The app's image list is cleared when the
 * activity finishes.
 */
package com.rennevik.client.ui.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.client.app.PushLocalContentTask;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.WindowDMRDeviceListLikeDialog;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityImageBrowseViewPager extends BaseActivity
		implements View.OnClickListener, ViewPager.OnPageChangeListener, PhotoView.ToBoxActionListener {

	private static final String LOG_TAG = "ActivityImageBrowseViewPager";
	/**
	 * instantiateItem loads each page's bitmap through this cache.
	 */
	private BitmapCacheAvoidOOM mBitmapCache = new BitmapCacheAvoidOOM();

	private String[] mImagePaths;
	private String mCurrentImagePath = null;
	/**
	 * Static, so the value outlives one instance of this activity within the process.
	 */
	private static int mCurrentPos = 0;
	private ViewPager mViewPager;
	private LinearLayout mMenuLayout;
	private LinearLayout mViewPagerLayout; // 带滑动的Layout
	private LinearLayout mMenuLeft;
	private LinearLayout mMenuRight;

	private boolean isMenuVisible;
	private boolean isPhone = false; // 是否是仅仅手机播放//

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private SamplePagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_local_image_browse_view_pager);

		Intent intent = getIntent();
		String wantplay = intent.getStringExtra("device");
		// The "device" extra must be present, since equals is called on it directly.
		if (wantplay.equals(WindowDMRDeviceListLikeDialog.ITEM_PHONE_UUID)) {
			isPhone = true;
		}

		Log.i(LOG_TAG, "in only play in phone : " + isPhone);

		int firstCount = intent.getIntExtra("count", 0);

		mScreenWidth = AndroidTools.getScreenWidth(this);
		mScreenHeight = AndroidTools.getScreenHeight(this);

		// 获得需要查看高清的集合
		List<String> imageList = mApp.getLocalImageBrowseDatas();

		Log.i(LOG_TAG, "imageList.size: " + imageList.size());

		// Copied into an array so the adapter and page callbacks can index it by position.
		mImagePaths = new String[imageList.size()];
		int i = 0;
		for (String path : imageList) {
			mImagePaths[i++] = path;
		}

		mViewPager = new HackyViewPager(this);

		mViewPagerLayout = (LinearLayout) findViewById(R.id.view_pager_layout);
		mViewPagerLayout.addView(mViewPager);

		mMenuLayout = (LinearLayout) findViewById(R.id.menu_tools_layout);
		mMenuLeft = (LinearLayout) findViewById(R.id.menu_tool_left);
		mMenuRight = (LinearLayout) findViewById(R.id.menu_tool_right);

		mMenuLeft.setOnClickListener(this);
		mMenuRight.setOnClickListener(this);
		mViewPagerLayout.setOnClickListener(this);
		mViewPager.setOnClickListener(this);

		mAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mAdapter);
		// Set before the page-change listener is attached, so this jump does not call
		// onPageSelected; the first push is done explicitly below.
		mViewPager.setCurrentItem(firstCount);
		mCurrentPos = firstCount;
		// firstCount must be a valid index into mImagePaths.
		mCurrentImagePath = mImagePaths[mCurrentPos];
		if (!isPhone) {
			PushItemToDMR(mCurrentImagePath);
		}
		mViewPager.setOnPageChangeListener(this);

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
	protected void onDestroy() {
		super.onDestroy();
		// 每次退出清除需要查看的集合; a recreated viewer reads it again
		if (isFinishing()) {
			mApp.clearLocalImageBrowseDatas();
		}
	}

	private void PushItemToDMR(String fullPath) {
		if (fullPath != null) {
			String mediaType = "image";

			PushLocalContentTask pushTask = new PushLocalContentTask(this,
					mediaType);

			// Title is the text after the last slash, or the whole path if there is none. Example:
			// "/sdcard/DCIM/a.jpg" gives "a.jpg".
			int idx = fullPath.lastIndexOf("/");
			String title = fullPath.substring(idx + 1);
			Log.i(LOG_TAG, "push picture: " + title + "  path is: " + fullPath);

			// An empty path is logged and no task runs.
			if (fullPath.length() == 0) {
				Log.w(LOG_TAG, "filePath's length is 0, not push!!!");
			} else {
				pushTask.execute(fullPath, title);
			}
		}
	}

	/**
	 * Scratch fields reused by onClick for the current page's drawable, view and bitmap.
	 */
	BitmapDrawable drawable;
	PhotoView mImg;
	Bitmap bit;

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_tool_left:
			Log.i(LOG_TAG,
					"-------------------  menu_tool_left  --------------- isMenuVisible:"
							+ isMenuVisible);
			// Works because instantiateItem sets each PhotoView's id to its position. Example: on
			// page 3, findViewById(3) returns that page.
			mImg = (PhotoView) mViewPager.findViewById(mCurrentPos);
			drawable = (BitmapDrawable) mImg.getDrawable();
			bit = drawable.getBitmap();
			// The angle passed on is the view's rotation property minus 90 degrees, and the bitmap
			// returned by ScaleTools.reTate replaces the page's image.
			float rotation = mImg.getRotation() - 90;
			bit = ScaleTools.reTate(bit, rotation);
			mImg.setImageBitmap(bit);
			mAdapter.notifyDataSetChanged();

			// toBoxRotate only logs the step.
			toBoxRotate(-90);
			// 左转
			break;
		case R.id.menu_tool_right:
			Log.i(LOG_TAG,
					"-------------------  menu_tool_right  --------------- isMenuVisible:"
							+ isMenuVisible);
			mImg = (PhotoView) mViewPager.findViewById(mCurrentPos);
			drawable = (BitmapDrawable) mImg.getDrawable();
			bit = drawable.getBitmap();
			// Same as the left button, with plus 90 degrees.
			float rotat = mImg.getRotation() + 90;
			bit = ScaleTools.reTate(bit, rotat);
			mImg.setImageBitmap(bit);
			mAdapter.notifyDataSetChanged();

			toBoxRotate(90);
			// 右转
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// 需要改变position
		mCurrentPos = position;
		// Each newly selected page is pushed again unless viewing is phone-only.
		mCurrentImagePath = mImagePaths[mCurrentPos];
		if (!isPhone) {
			PushItemToDMR(mCurrentImagePath);
		}
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImagePaths.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());

			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					// 单击事件
					Log.i(LOG_TAG,
							"----------------------instantiateItem--------------------------");

					// Each tap on the photo flips the menu between shown and gone.
					if (isMenuVisible == false) {
						isMenuVisible = true;
						mMenuLayout.setVisibility(View.VISIBLE);
					} else {
						isMenuVisible = false;
						mMenuLayout.setVisibility(View.GONE);
					}
				}
			});

			// 利用自定义图片缓存类
			photoView.setImageBitmap(mBitmapCache
					.loadBitmapImage(mImagePaths[position]));
			photoView.setToBoxActionListener(ActivityImageBrowseViewPager.this);
			// The id equals the position, which onClick uses to find the current page.
			photoView.setId(position);
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the ViewPager drops are removed, and instantiateItem rebuilds them, loading
			// again through the cache.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself.
			return view == object;
		}

	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	/**
	 * These PhotoView callbacks only log their arguments.
	 */
	@Override
	public void toBoxFling(float velocityX, float velocityY) {
		Log.i(LOG_TAG, "toBoxFling----------velocityX: " + velocityX
				+ "   velocityY: " + velocityY);
	}

	@Override
	public void toBoxScale(float scaleFactor, float focusX, float focusY) {
		Log.i(LOG_TAG, "toBoxScale----------scaleFactor: " + scaleFactor
				+ "   focusX: " + focusX + "   focusY: " + focusY);
	}

	@Override
	public void toBoxDoubleTap(float scale, float x, float y) {
		Log.i(LOG_TAG, "toBoxDoubleTap----------scale: " + scale + "   x: " + x
				+ "   y: " + y);
	}

	@Override
	public void toBoxTotalScale(float scaleFactor, float focusX, float focusY) {
		Log.i(LOG_TAG, "toBoxTotalScale----------scaleFactor: " + scaleFactor
				+ "   focusX: " + focusX + "   focusY: " + focusY);
	}

	private void toBoxRotate(float ratate) {
		Log.i(LOG_TAG, "toBoxRatate--------------rotate: " + ratate);
	}

}
