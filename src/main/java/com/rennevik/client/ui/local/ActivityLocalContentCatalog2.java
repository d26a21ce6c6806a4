/*
 * Runs in two modes on one screen, chosen by mCurFolderPath: null shows the base class's folder
 * grid, and a path shows that folder's files in mFileGridView. showFiles and showFolders switch
 * mode by swapping the grids, the title and button visibility; FileAdapter, launchFile, the back
 * key and the back button all read the same field. Files come from VideoListFGC for videos or from
 * LocalMediaMgr's image map for pictures. Thumbnails are built on one worker thread, cached by
 * path in an LruCache and posted back through mHandler.
 */
package com.rennevik.client.ui.local;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.component.MediaScannerFgc;
import com.rennevik.client.local.IImage;
import com.rennevik.client.local.LruCache;
import com.rennevik.client.local.VideoListFGC;
import com.rennevik.client.ui_v2.ActivityLocalVideoPlaying;
import com.rennevik.client.ui_v2.WindowDMRDeviceListLikeDialog;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The folder grid of ActivityMediaCatalog2 for the phone's videos or pictures, chosen by the
 * extra "content_type" (content_video | content_image). Tapping a folder shows its files with
 * thumbnails in a second grid of the same screen; back returns to the folders. Tapping a video
 * plays it, tapping a picture opens the picture viewer on the folder's pictures, shown on the phone
 * or pushed to the renderer picked with the push button.
 */
public class ActivityLocalContentCatalog2 extends ActivityMediaCatalog2 {

	private static final String LOG_TAG = "ActivityLocalContentCatalog2";

	// 缩略图长边像素数
	private static final int THUMB_SIDE = 200;
	/**
	 * Up to 64 thumbnails stay in memory; the least recently used is dropped first.
	 */
	private static final int THUMB_CACHE_CAPACITY = 64;

	/**
	 * Fixed for the activity's life; every hook and the adapter branch on it.
	 */
	private boolean mIsVideo;
	// 正在显示其文件的文件夹，null 表示显示文件夹列表
	private String mCurFolderPath = null;

	private TextView mTitle;
	private View mRefreshBtn;
	private ImageButton mBtnPush;
	private GridView mFileGridView;
	private FileAdapter mFileAdapter;

	/**
	 * Only one of these two is filled, depending on the mode: mVideoList for videos, mImagePaths
	 * for pictures.
	 */
	private VideoListFGC mVideoList;
	private List<String> mImagePaths = new ArrayList<String>();

	/**
	 * Target for picture viewing; it starts on the phone and changes through the device list.
	 */
	private String mSelectedUuid = WindowDMRDeviceListLikeDialog.ITEM_PHONE_UUID;
	private WindowDMRDeviceListLikeDialog mDeviceListWindow = null;

	private final LruCache<String, Bitmap> mThumbCache = new LruCache<String, Bitmap>(THUMB_CACHE_CAPACITY);
	/**
	 * A single thread, so thumbnails are made one at a time, in request order.
	 */
	private final ExecutorService mThumbLoader = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate(Bundle icicle) {
		// Read before super.onCreate, which asks the hooks below for the layout and the title.
		mIsVideo = INTENT_PARAM_CONTENT_TYPE_VIDEO.equals(getIntent().getStringExtra(INTENT_PARAM_CONTENT_TYPE));
		super.onCreate(icicle);
		Log.i(LOG_TAG, "onCreate video: " + mIsVideo);

		mTitle = (TextView) findViewById(R.id.title_headline);
		mRefreshBtn = findViewById(R.id.title_btn_right);
		mBtnPush = (ImageButton) findViewById(R.id.btn_push);
		mBtnPush.setOnClickListener(this);

		mFileGridView = (GridView) findViewById(R.id.grid);
		mFileAdapter = new FileAdapter(getLayoutInflater());
		mFileGridView.setAdapter(mFileAdapter);
		mFileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchFile(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker and drops thumbnail jobs that have not started yet.
		mThumbLoader.shutdownNow();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_local_content_catalog;
	}

	@Override
	protected int getTitleId() {
		return mIsVideo ? R.string.myttv_myvideo : R.string.myttv_mypicture;
	}

	@Override
	protected String getEventName() {
		return mIsVideo ? "local_video" : "local_image";
	}

	@Override
	protected MediaScannerFgc.MediaType getMediaType() {
		return mIsVideo ? MediaScannerFgc.MediaType.VIDEO : MediaScannerFgc.MediaType.IMAGE;
	}

	@Override
	protected ConcurrentHashMap<String, CopyOnWriteArrayList<String>> getFoldersMap() {
		return mIsVideo ? mApp.getLocalMediaMgr().getAllVideos() : mApp.getLocalMediaMgr().getAllImages();
	}

	@Override
	protected void launchFolderGallery(int position) {
		// A folder tap stays on this screen and shows that folder's files.
		showFiles(mFolderItems.get(position).getFolderPath());
	}

	private void showFiles(String folderPath) {
		Log.i(LOG_TAG, "showFiles: " + folderPath);
		mCurFolderPath = folderPath;
		if (mIsVideo) {
			// A fresh list is built for each folder; the previous folder's list is no longer used.
			mVideoList = new VideoListFGC(mApp.getLocalMediaMgr(), folderPath);
		} else {
			List<String> paths = mApp.getLocalMediaMgr().getAllImages().get(folderPath);
			// A folder missing from the map gives an empty list, so getCount returns 0.
			mImagePaths = (paths == null) ? new ArrayList<String>() : paths;
		}
		// The title is the last part of the path: "/sdcard/DCIM/Camera" shows "Camera".
		mTitle.setText(folderPath.substring(folderPath.lastIndexOf("/") + 1));
		mGridView.setVisibility(View.GONE);
		mRefreshBtn.setVisibility(View.GONE);
		// 视频由播放页推送，这里只给图片选择设备
		mBtnPush.setVisibility(mIsVideo ? View.GONE : View.VISIBLE);
		mFileGridView.setVisibility(View.VISIBLE);
		// Refills the grid for the new folder, then scrolls back to its first item.
		mFileAdapter.notifyDataSetChanged();
		mFileGridView.setSelection(0);
	}

	private void showFolders() {
		mCurFolderPath = null;
		mTitle.setText(getTitleId());
		mFileGridView.setVisibility(View.GONE);
		mBtnPush.setVisibility(View.GONE);
		mRefreshBtn.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.VISIBLE);
	}

	private String getFilePath(int position) {
		if (mIsVideo) {
			// A position out of range gives null, which launchFile skips.
			IImage video = mVideoList.getImageAt(position);
			return (video == null) ? null : video.getDataPath();
		}
		return mImagePaths.get(position);
	}

	private void launchFile(int position) {
		String path = getFilePath(position);
		Log.i(LOG_TAG, "launchFile: " + path + "  on: " + mSelectedUuid);
		if (path == null) {
			return;
		}
		if (mIsVideo) {
			ActivityLocalVideoPlaying.enter(this, StringUtils.getFileNameFromFilePath(path), path, true, false);
		} else {
			// The viewer gets the whole folder list through the app object, the tapped position
			// under "count" and the target device under "device".
			mApp.setLocalImageBrowseDatas(mImagePaths);
			Intent intent = new Intent(this, ActivityImageBrowseViewPager.class);
			intent.putExtra("device", mSelectedUuid);
			intent.putExtra("count", position);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_push) {
			getDeviceList().show();
		} else if (v.getId() == R.id.layout_back && mCurFolderPath != null) {
			showFolders();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected boolean ifProcessBackKeyPress() {
		// 显示文件时，返回键回到文件夹列表
		if (mCurFolderPath != null) {
			// In files mode this method takes the key and goes back to the folders; returning
			// false leaves the key to ActivityMediaCatalog2.
			showFolders();
			return true;
		}
		return false;
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	private WindowDMRDeviceListLikeDialog getDeviceList() {
		// Built once and anchored to the push button; later taps reuse it, so setSelectDmr runs
		// only with the uuid current at that first build.
		if (mDeviceListWindow == null) {
			mDeviceListWindow = new WindowDMRDeviceListLikeDialog(mBtnPush, this);
			mDeviceListWindow.setPhoneDevFlag(true);
			mDeviceListWindow.setSelectDmr(mSelectedUuid);
			mDeviceListWindow.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener() {

				@Override
				public void onRefresh() {
					Log.i(LOG_TAG, "onRefresh");
				}

				@Override
				public void onItemClick(String uuid) {
					Log.i(LOG_TAG, "onItemClick: " + uuid);
					// Empty uuids are ignored. The phone entry only changes mSelectedUuid; any
					// other uuid also becomes the DLNA client's current renderer and is saved
					// under CONFIG_KEY_MR_DEV_UUID.
					if (!StringUtils.IsEmpty(uuid)) {
						mSelectedUuid = uuid;
						// The picture viewer pushes to the current renderer.
						if (!uuid.equals(WindowDMRDeviceListLikeDialog.ITEM_PHONE_UUID)) {
							mApp.getDlnaClient().setCurMr(uuid);
							Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, uuid);
						}
					}
				}

				@Override
				public void onDismiss() {
					Log.i(LOG_TAG, "onDismiss");
				}
			});
		}
		return mDeviceListWindow;
	}

	/**
	 * Thumbnails are made on one worker thread and cached by path. A recycled view shows a
	 * result only if its tag still holds the path it was asked for.
	 */
	private void loadThumbnail(final ImageView view, final int position, final String path) {
		// The tag is set before anything else, so a result for an earlier path of this recycled
		// view no longer matches.
		view.setTag(path);
		Bitmap cached = mThumbCache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(mIsVideo ? R.drawable.ic_missing_thumbnail_video : R.drawable.ic_missing_thumbnail_picture);
		// The video item is taken now, on the UI thread, so the worker uses the list that was
		// shown when the thumbnail was requested, even if showFiles later replaces mVideoList.
		final IImage video = mIsVideo ? mVideoList.getImageAt(position) : null;
		mThumbLoader.execute(new Runnable() {
			@Override
			public void run() {
				// Videos use the item's mini thumbnail; pictures are decoded from the file with
				// THUMB_SIDE passed as the size.
				final Bitmap bm = (video != null) ? video.miniThumbBitmap()
						: AndroidTools.getFileBitmap(new File(path), THUMB_SIDE);
				if (bm == null) {
					// With no bitmap the placeholder stays and nothing is cached, so the next
					// getView for this path tries again.
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cached on the main thread even when the view has moved on to another
						// path, so scrolling back finds the bitmap.
						mThumbCache.put(path, bm);
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private class FileAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		FileAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			// In folders mode the file grid is hidden and has no items.
			if (mCurFolderPath == null) {
				return 0;
			}
			return mIsVideo ? mVideoList.getCount() : mImagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled item view when one is given; loadThumbnail then sets a cached
			// bitmap or a placeholder at once.
			View v = (convertView != null) ? convertView : mInflater.inflate(R.layout.gallery_picker_item, null);
			String path = getFilePath(position);
			TextView name = (TextView) v.findViewById(R.id.local_content_file_name);
			ImageView thumb = (ImageView) v.findViewById(R.id.thumbnail);
			if (path != null) {
				name.setText(StringUtils.getFileNameFromFilePath(path));
				loadThumbnail(thumb, position, path);
			}
			return v;
		}
	}
}
