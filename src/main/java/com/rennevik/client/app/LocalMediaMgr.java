/*
 * Keeps per-folder lists of image, audio and video paths found on device storage, and notifies
 * registered listeners when those lists change. A scan runs in two passes. The first covers the
 * path from getExternalStoragePath. The second covers getInternalStoragePath and is started by a
 * delayed handler message. Both passes add into the temp maps, which are copied into the published
 * maps only when the state returns to SCAN_OVER. Mount, unmount and eject broadcasts and changes
 * under the external images URI start rescans once init has registered them, and uninit removes
 * those registrations. init must run before scan, because scan uses the storage manager that init
 * creates.
 */
package com.rennevik.client.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.rennevik.client.app.component.AbsFileScanner;
import com.rennevik.client.app.component.FileTypeFilter;
import com.rennevik.client.app.component.LocalMusicMgrByProvider;
import com.rennevik.client.app.component.MediaScannerFgc;
import com.rennevik.client.app.component.MultiTheadFutureScanner;
import com.rennevik.client.app.component.PhoneConfiguration;
import com.rennevik.client.app.component.StorageManagerFgc;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/*
 * 负责文件扫描等操作
 * */
public class LocalMediaMgr {

	private static final String LOG_TAG = "LocalMediaMgr";
	
	/*扫描状态（先扫描外置存储，再扫描内置存储）*/
	private int mCurScanState = SCAN_OVER; //当前扫描状态
	/**
	 * mCurScanState only ever holds SCAN_OVER, SCANNING_INTERNAL or SCANNING_EXTERNAL.
	 * INIT_MUSIC_BY_PROVIDER is used only as a Message.what, while SCANNING_INTERNAL is both a
	 * state and the message that starts the internal pass.
	 */
	private static final int SCAN_OVER = 0; //扫描结束
	private static final int SCANNING_INTERNAL = 1; //扫描内置存储状态
	private static final int SCANNING_EXTERNAL = 2; //扫描外置存储状态
	private static final int INIT_MUSIC_BY_PROVIDER = 3; //从ContentProvider加载音乐完成
	
	//音乐
	private final LocalMusicMgrByProvider mMusicProvider;
	
	//设备介质管理类
	private StorageManagerFgc mStorageManager;
	
	//媒体文件扫描类
	private MediaScannerFgc mMediaScannerFgc;
	
	/*内置存储和外置存储媒体文件扫描总管理
	 * key： bucketName
	 * value: mediaPath set*/
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerImage  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	/**
	 * Apart from scan results, loadMusicOverByProvider can fill this map from the provider while
	 * no scan has finished. The next completed scan replaces that content through switchData.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerAudio  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerVideo  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();

	//内置存储和外置存储媒体文件扫描临时管理
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerImageTemp  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	/**
	 * Each pass adds its results here with putAll. The keys are full folder paths, so a folder
	 * name on both storages stays two entries: "/ext/DCIM/Camera"→[a] and
	 * "/sdcard/DCIM/Camera"→[b].
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerAudioTemp  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	/**
	 * Like the image and audio temp maps, this one is cleared by scan before each run and filled
	 * by putAll at the end of each pass. The getAll methods never read the temp maps, so callers
	 * see a run only after doOver copies it over.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> mContainerVideoTemp  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	
	//媒体文件变化监听
	private ContentObserver mContentObserver;
	//存储介质变化监听
	private BroadcastReceiver mReceiver;
	
	//扫描结果监听
	public interface OnMediaChangeListener {
		//扫描结束
		public abstract void onScanOver();
		//发现新目录
		public abstract void onFoundNewForder(MediaScannerFgc.MediaType type, String newbucketFolderName);
		//存储介质变化
		public abstract void onStorageMediumChange(boolean isMounted);
	}
	
	//监听列表
	private Set<OnMediaChangeListener> mSetOnMediaChangeListener = new CopyOnWriteArraySet<OnMediaChangeListener>();
	
	private Context mContext = null;
	
	//存储和外置存储是否扫描过
	private boolean mIsHasScaned = false;
	 
	private Looper mLooper;
	private Handler mHandler;
	/**
	 * mainLooper is the thread on which MyHandler runs the internal pass, the provider merge and
	 * every listener notification. The music provider is created here but starts loading only in
	 * init.
	 */
	public LocalMediaMgr(Context ctx, Looper mainLooper){
		mContext = ctx;
		mLooper = mainLooper;
		mHandler = new MyHandler(mainLooper);
		
		mMusicProvider = new LocalMusicMgrByProvider(mContext);
	}
	
	/*
	 * 初始化
	 * */
	public void init(){
		// Must run before scan, since scan and MyHandler both read the mStorageManager created
		// below.
		Log.i(LOG_TAG, "init");
		
		mStorageManager = new StorageManagerFgc(mContext);
		
		//扫描广播监听
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				Log.i(LOG_TAG, "onReceive");
				 String action = intent.getAction();  
		            // Mount, unmount and eject each request a full rescan, while the scanner start
		            // and finish actions are only logged. A broadcast that arrives during a scan
		            // is dropped by scan's state check, not queued.
		            if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){  
		               //挂载sdcard的action  
		            	Log.i(LOG_TAG, "ACTION_MEDIA_MOUNTED");  
		            	//重新扫描SDcard，并刷新数据
		            	scan();
		            }else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){  
		                //移除sdcard的action  
		            	Log.i(LOG_TAG, "ACTION_MEDIA_UNMOUNTED");  
		            	//重新扫描SDcard，并刷新数据
		            	scan();
		            }else if(action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)){  
		                //扫描开始  
		            	Log.i(LOG_TAG, "ACTION_MEDIA_SCANNER_STARTED");  
		            	
		            }else if(action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){  
		                //扫描结束 
		            	Log.i(LOG_TAG, "ACTION_MEDIA_SCANNER_FINISHED");  
		            }else if(action.equals(Intent.ACTION_MEDIA_EJECT)){  
		                //取走sdcard卡的action
		            	Log.i(LOG_TAG, "ACTION_MEDIA_EJECT");  
		            	//重新扫描
		            	scan();
		            }  
			}
		};
		// Because the observer is built with mHandler, onChange is delivered on the handler's
		// looper. The one-argument form forwards to the two-argument one, so both platform entry
		// points end in scan().
		mContentObserver = new ContentObserver(mHandler) {
			@Override
			@SuppressLint("NewApi")
			public void onChange(boolean selfChange) {
				onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				Log.i(LOG_TAG, "onChange: " + selfChange + " uri: " + uri);
				
				scan();
			}

		};
		
		//注册广播监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);//挂载  
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);//取消挂载  
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);//开始进行系统目录扫描
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);//完成目录扫描
		filter.addAction(Intent.ACTION_MEDIA_EJECT);//取走sdcard卡的action 
		// With the file scheme added, the filter matches only intents whose data is a file: URI,
		// which is how media mount broadcasts carry the volume path. Without it, none of these
		// actions would match.
		filter.addDataScheme("file"); 
		mContext.registerReceiver(mReceiver, filter);
		
		//注册媒体文件变化状态监听
		mContext.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
		
		// The observer covers the external images URI and its descendants only, so changes
		// reported under other media URIs do not start a scan. The provider load finishes
		// asynchronously, and its result is applied later on the handler through
		// INIT_MUSIC_BY_PROVIDER.
		loadMusicByProvider();
	} 

	private void loadMusicByProvider() {
		// The completion callback only posts a message, so the merge in loadMusicOverByProvider
		// runs on the handler's looper rather than on the thread that finished the load.
		mMusicProvider.loadMusicsAsync(new LocalMusicMgrByProvider.OnLoadOverObserver() {
			@Override
			public void onLoadOver() {
				Log.i("LocalMediaMgr", "onLoadOver by provider");
				mHandler.sendEmptyMessage(INIT_MUSIC_BY_PROVIDER);
			}
		});
	}
	
	/**
	 * If this runs while a scan is still in progress, the provider folders are shown until doOver
	 * replaces mContainerAudio with the scan's own results.
	 */
	private void loadMusicOverByProvider(){
		/*手动扫描已完成或容器中已有音频时，不使用contentProvider的结果
		 * */
		if(mIsHasScaned && mCurScanState == SCAN_OVER) {
			Log.i(LOG_TAG, "has scan over.");
			return;
		}
		if(mContainerAudio.size() != 0) {
			Log.i(LOG_TAG, "has audios in container");
			return;
		}
		Map<String, ArrayList<String>> map = mMusicProvider.getAllMusicsByFolder();
		if(map.size() == 0) {
			Log.i(LOG_TAG, "can not found musics from provider.");
		} else {
			mMusicProvider.toString();
			//从content provider 中加载到的音频添加进媒体管理中
			Set<String> keySet = map.keySet();
			CopyOnWriteArrayList<String> value = null;
			for(String key : keySet) {
				// Each list is copied into a CopyOnWriteArrayList. The map then holds the same
				// list type as scan results, and later changes to the provider's lists do not
				// reach it.
				value = new CopyOnWriteArrayList<String>(map.get(key));
				mContainerAudio.put(key, value);
			}
		}
	}
	
	/*
	 * 反初始化
	 * */
	public void uninit(){
		Log.i(LOG_TAG, "uninit");
		
		// Both the temp and the published maps are cleared, so the getAll methods return empty
		// maps from now on.
		mContainerImageTemp.clear();
		mContainerAudioTemp.clear();
		mContainerVideoTemp.clear();
		
		mContainerImage.clear();
		mContainerAudio.clear();
		mContainerVideo.clear();
		
		//卸载广播监听
		mContext.unregisterReceiver(mReceiver);
		
		//卸载媒体文件变化监听
		mContext.getContentResolver().unregisterContentObserver(mContentObserver);
	
		// A scanner whose pass is still running is asked to stop.
		if(mMediaScannerFgc != null && mCurScanState != SCAN_OVER){
			mMediaScannerFgc.stopScan();
		}
		// If the external pass had finished and the internal one was only queued, removing the
		// message leaves nothing to return the state to SCAN_OVER, so the state is reset here.
		if(mHandler.hasMessages(SCANNING_INTERNAL)){
			mHandler.removeMessages(SCANNING_INTERNAL);
			mCurScanState = SCAN_OVER;
		}
	}
	
	/*增加监听*/
	public void registerMediaChangeListener(OnMediaChangeListener listener){
		// This is a set, so registering the same listener twice notifies it only once.
		mSetOnMediaChangeListener.add(listener);
	}
	
	/**
	 * 取消监听
	 * @param listener 
	 */
	public void unregisterMediaChangeListener(OnMediaChangeListener listener){
		mSetOnMediaChangeListener.remove(listener);
	}
	
	/**
	 * 扫描媒体文件
	 */
	public void scan(){
		// A call during either pass, or during the 20 ms gap between them, returns without doing
		// anything. The caller is not told; isScanning reports the same condition.
		if(mCurScanState != SCAN_OVER){
			//当前正在扫描中
			Log.w(LOG_TAG, "is scanning !");
			return;
		}
		
		//清空当前扫描缓冲区
		clearTemp(); 
		
		String externalPath = mStorageManager.getExternalStoragePath(); //外置存储路径
		if(StringUtils.IsEmpty(externalPath)){
			Log.w(LOG_TAG, "invalide extStorage");
			// Without an external path, the internal pass is queued directly. The state is set to
			// SCANNING_INTERNAL so that this pass's onScanOver ends the run.
			mHandler.sendEmptyMessageDelayed(SCANNING_INTERNAL, 20); //延迟扫描内置存储
			mCurScanState = SCANNING_INTERNAL;
		}
		else{
			// SCANNING_EXTERNAL makes onScanOver skip publishing and queue the internal pass
			// instead.
			mCurScanState = SCANNING_EXTERNAL;
			doScan(externalPath); //执行扫描
		}
	}
	
	/**
	 * 停止扫描
	 */
	public void stop(){
		//暂时不需要实现
	}
	 
	/*
	 * 扫描内置或外置存储媒体文件
	 * */
	private void doScan(String storagePath){
		Log.i(LOG_TAG, "doScan: " + storagePath);

		// This flag is set as soon as any pass starts, not when it finishes, which is why
		// loadMusicOverByProvider also checks the state.
		mIsHasScaned = true;

		int useNum = PhoneConfiguration.instance(mContext).getCupCoreCount(); //CPU核心数
		Log.i(LOG_TAG, "core: " + useNum);
		
		AbsFileScanner multiThreadScanner = new MultiTheadFutureScanner();
		// Accepts non-hidden directories whose path does not contain "Tencent", and non-hidden
		// files that FileTypeFilter reports as picture, music or movie. Every hidden entry is
		// rejected.
		multiThreadScanner.setFileFilter(new FileFilter(){
			@Override
			public boolean accept(File pathname) {
				boolean result = false;
				if (!pathname.isHidden()) {
					if (pathname.isDirectory()) {
						String dir = pathname.getPath();
						if (!dir.contains("Tencent")) {
							result = true;
						}
					} else {
						String path = pathname.getPath();
						if (FileTypeFilter.isPictureFile(path)
								|| FileTypeFilter.isMusicFile(path)
								|| FileTypeFilter.isMovieFile(path)) {
							result = true;
						}
					}
				}
				return result;
			}
			
		});
		
		
		final MediaScannerFgc mediaScanner = new MediaScannerFgc(multiThreadScanner); //媒体文件扫描类
		// Kept in a field so uninit can stop the pass that is running. Each pass creates a new
		// scanner, so this always refers to the latest one.
		mMediaScannerFgc = mediaScanner;
		mediaScanner.setCallback(new MediaScannerFgc.Callback() {
			
			@Override
			public void onScanOver() {
				Log.i(LOG_TAG, "onScanOver");
				ConcurrentHashMap<String, CopyOnWriteArrayList<String>> image = mediaScanner.getImageResult();
				ConcurrentHashMap<String, CopyOnWriteArrayList<String>> audio = mediaScanner.getAudioResult();
				ConcurrentHashMap<String, CopyOnWriteArrayList<String>> video = mediaScanner.getVideoResult();
				
				// putAll adds this pass on top of earlier ones. If a key appears in both passes,
				// the internal pass's list replaces the external one.
				mContainerImageTemp.putAll(image);
				mContainerAudioTemp.putAll(audio);
				mContainerVideoTemp.putAll(video);
				
				// The order matters. Only the internal pass moves the state to SCAN_OVER before
				// doOver, so doOver publishes there. On the external pass doOver sees
				// SCANNING_EXTERNAL and does nothing, and only after that is the internal pass
				// queued. For example, with both paths present, pass 1 moves the state from 2 to
				// 1, and pass 2 moves it from 1 to 0 and publishes.
				if(mCurScanState == SCANNING_INTERNAL){
					mCurScanState = SCAN_OVER;
				}
				
				doOver();
				
				if(mCurScanState == SCANNING_EXTERNAL){
					mHandler.sendEmptyMessageDelayed(SCANNING_INTERNAL, 20);
					mCurScanState = SCANNING_INTERNAL;
				}
			}
	
			@Override
			public void onScanningOne(String path) {	
			}
			
			@Override
			public void onGotNewFolder(MediaScannerFgc.MediaType type, final String newbucketFolder) {
				// Each listener gets its own post, so onFoundNewForder runs on the handler's
				// looper once per listener for each new folder.
				for(final OnMediaChangeListener listener: mSetOnMediaChangeListener){
					final MediaScannerFgc.MediaType mediaType = type;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFoundNewForder(mediaType, newbucketFolder);
						}
					});
				}
			}
		});
		// The callback is set first: a root that is not a directory reports onScanOver from
		// inside startScan, and that must end this pass.
		mediaScanner.startScan(storagePath);
	}
	
	/*
	 * 扫描完成处理
	 * */
	private void doOver(){
		// Called at the end of every pass and when the internal path is missing. It publishes only
		// when the state is SCAN_OVER, that is, after the last pass.
		if(mCurScanState == SCAN_OVER){
			Log.i(LOG_TAG, "all storage scan over");
			
			// The temp maps are copied, not moved, so they keep their results until the next scan
			// clears them.
			switchData(mContainerImageTemp, mContainerImage);
			switchData(mContainerAudioTemp, mContainerAudio);
			switchData(mContainerVideoTemp, mContainerVideo);
			
			// Listeners are told only after all three maps are switched. The notifications are
			// posted, so onScanOver runs on the handler's looper.
			for (final OnMediaChangeListener listener : mSetOnMediaChangeListener) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onScanOver();
					}
				});
			}
		}
	}
	
	/*
	 * 切换缓存区数据
	 * */
	private void switchData(ConcurrentHashMap<String, CopyOnWriteArrayList<String>> src, ConcurrentHashMap<String, CopyOnWriteArrayList<String>> dist){
		// dist is emptied first, so folders missing from this run are dropped. Each list is copied
		// into a new CopyOnWriteArrayList, so later changes to src do not reach dist.
		dist.clear();
		
		Set<String> buckets = src.keySet();
		CopyOnWriteArrayList<String> srcPaths = null;
		
		for(String bucket : buckets){
			srcPaths = new CopyOnWriteArrayList<String>(src.get(bucket));
			dist.put(bucket, srcPaths);
		}
	}
	
	/*
	 * 清除缓冲区数据（各媒体文件）
	 * */
	private void clearTemp(){
		mContainerImageTemp.clear(); //图片
		mContainerAudioTemp.clear(); //音频
		mContainerVideoTemp.clear(); //视频
	}
	
	/*
	 * 获取所有图片文件的固有结构 （深拷贝）
	 * */
	public ConcurrentHashMap<String, CopyOnWriteArrayList<String>> getAllImages(){
		// Builds a new map with a copied list for each folder, so callers can modify the result
		// without affecting the manager.
		ConcurrentHashMap<String, CopyOnWriteArrayList<String>> allContainerImage  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
		
		Set<String> buckets = mContainerImage.keySet();
		CopyOnWriteArrayList<String> tempArr = null;
		
		for(String bucket : buckets){
			tempArr = new CopyOnWriteArrayList<String>();
			CopyOnWriteArrayList<String> paths = mContainerImage.get(bucket);
			// A folder removed between reading the key set and this get, for example by
			// switchData's clear, yields null and is skipped.
			if(paths == null){
				continue;
			}
			tempArr.addAll(paths);
			allContainerImage.put(bucket, tempArr);
		}

		return allContainerImage;
	}
	
	/*
	 * 获取所有音频文件的固有结构 （深拷贝）
	 * */
	public ConcurrentHashMap<String, CopyOnWriteArrayList<String>> getAllAudios(){
		// Same per-folder copy as getAllImages. Before any scan finishes, this map may hold
		// provider results.
		ConcurrentHashMap<String, CopyOnWriteArrayList<String>> allContainerAudio  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
		
		Set<String> buckets = mContainerAudio.keySet();
		CopyOnWriteArrayList<String> tempArr = null;
		
		for(String bucket : buckets){
			tempArr = new CopyOnWriteArrayList<String>();
			CopyOnWriteArrayList<String> paths = mContainerAudio.get(bucket);
			if(paths == null){
				continue;
			}
			tempArr.addAll(paths);
			allContainerAudio.put(bucket, tempArr);
		}

		return allContainerAudio;
	}
	
	/*
	 * 获取所有视频文件的固有结构 （深拷贝）
	 * */
	public ConcurrentHashMap<String, CopyOnWriteArrayList<String>> getAllVideos(){
		// Same per-folder copy as getAllImages, applied to the video map.
		ConcurrentHashMap<String, CopyOnWriteArrayList<String>> allContainerVideo  = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
		
		Set<String> buckets = mContainerVideo.keySet();
		CopyOnWriteArrayList<String> tempArr = null;
		
		for(String bucket : buckets){
			tempArr = new CopyOnWriteArrayList<String>();
			CopyOnWriteArrayList<String> paths = mContainerVideo.get(bucket);
			if(paths == null){
				continue;
			}
			tempArr.addAll(paths);
			allContainerVideo.put(bucket, tempArr);
		}

		return allContainerVideo;
	}
	 
	@Override
	public String toString(){
		// Logs per-folder counts and totals for the three published maps, plus the scan state. The
		// returned string is Object's default and contains none of this.
		Log.i(LOG_TAG, "====================== image ============");
		//打印图片
		int countPicture = 0;
		
		CopyOnWriteArrayList<String> paths = null;
		
		Set<String> buckets = mContainerImage.keySet();
		for(String bucket : buckets){
			paths = mContainerImage.get(bucket);
			if(paths == null){
				continue;
			}
			Log.i(LOG_TAG,"bucket name: (" + bucket + ")  count: " + paths.size());
			countPicture += paths.size();
		}
		Log.i(LOG_TAG, "*** folder count: " + mContainerImage.size() + "  image count: " + countPicture);
		
		Log.i(LOG_TAG, "====================== audio ======================");
		//打印音频		
		int countAudio = 0;
		buckets = mContainerAudio.keySet();
		for(String bucket : buckets){
			paths = mContainerAudio.get(bucket);
			if(paths == null){
				continue;
			}
			Log.i(LOG_TAG,"bucket name: (" + bucket + ")  count: " + paths.size());
			countAudio += paths.size();
		}
		Log.i(LOG_TAG, "*** folder count: " + mContainerAudio.size() + "  image count: " + countAudio);
		
		//打印视频
		Log.i(LOG_TAG, "====================== video =================================");

		int countVideo = 0;
		buckets = mContainerVideo.keySet();
		for(String bucket : buckets){
			paths = mContainerVideo.get(bucket);
			if(paths == null){
				continue;
			}
			Log.i(LOG_TAG,"bucket name: (" + bucket + ")  count: " + paths.size());
			countVideo += paths.size();
		}
		Log.i(LOG_TAG, "*** folder count: " + mContainerVideo.size() + "  image count: " + countVideo);
		
		Log.i(LOG_TAG, "~~~~~~~~~~  mCurScanState: " + mCurScanState);
		
		return super.toString();
	}
	
	/**
	 * Becomes true once any pass has started, even if that pass has not finished.
	 */
	public boolean isHasScaned(){
		return mIsHasScaned;
	}
	public boolean isHasImages(){
		return mContainerImage.size() != 0;
	}
	
	public boolean isHasAudios(){
		return mContainerAudio.size() != 0;
	}
	
	public boolean isHasVideos(){
		return mContainerVideo.size() != 0;
	}
	
	/**
	 * Also true during the 20 ms wait between the two passes, because the state is already
	 * SCANNING_INTERNAL then.
	 */
	public boolean isScanning(){
		return mCurScanState != SCAN_OVER;
	}
	
	private class MyHandler extends Handler {
		public MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg){
			// Runs the internal pass on the handler's looper. If there is no internal path, the
			// run ends here and doOver publishes whatever the external pass left in the temp maps,
			// which may be nothing.
			if(msg.what == SCANNING_INTERNAL){
				String internalPath = mStorageManager.getInternalStoragePath(); //内置存储路径
				if(StringUtils.IsEmpty(internalPath)){
					Log.w(LOG_TAG, "invalide interStorage");
					mCurScanState = SCAN_OVER;
					doOver();
				}else{
					// The state is already SCANNING_INTERNAL, so this pass's onScanOver ends the
					// run.
					doScan(internalPath);
				}
			} else if(msg.what == INIT_MUSIC_BY_PROVIDER) {
				loadMusicOverByProvider();
			}
		}
	};
	
}
