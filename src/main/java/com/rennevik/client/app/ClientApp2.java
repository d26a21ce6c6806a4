/*
 * The Android Application object that owns the app-wide managers. onCreate only registers a
 * connectivity receiver that keeps mNetType current. initApp builds config, the protocol manager,
 * the data centre and the other managers once, guarded by mInitFlag. finishApp finishes tracked
 * activities and tears the managers down. initAppForOutsidePlay starts only the DLNA component.
 * checkStartupImage chains two protocol requests and records the new cover's version and path in
 * Config only after a successful download.
 */
package com.rennevik.client.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.rennevik.client.R;
import com.rennevik.client.app.component.PhoneConfiguration;
import com.rennevik.client.local.IImageList;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgCheckStartupCoverReq;
import com.rennevik.client.protocol.MsgCheckStartupCoverResp;
import com.rennevik.client.protocol.MsgDownloadFileReq;
import com.rennevik.client.protocol.MsgDownloadFileResp;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.DataCenter;
import com.rennevik.client.ui_v2.FrameData2;
import com.rennevik.share.dlna.InformationCenter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 代表客户端直播体验模式下的APP类
 *
 */
public class ClientApp2 extends Application {

	private static final String LOG_TAG = "ClientApp2";
	public static final int NET_STATE_NONETWORK = 0; //无网络连接
	public static final int NET_STATE_WIFI = 1; //WIFI
	public static final int NET_STATE_3G = 2; //3G网络连接
    /**
     * Registered in onCreate and unregistered in onTerminate.
     */
    private BroadcastReceiver networkBroadcast;
    private IntentFilter filter;      
	
	/**
	 * Set at the end of initApp and cleared at the start of finishApp; initAppForOutsidePlay
	 * leaves it false.
	 */
	private boolean mInitFlag = false;

	private boolean mIsFirstRun; //首次运行标志
	
	private DlnaInitManager mDlnaInitManager;
	/**
	 * Activities registered here are finished by finishApp.
	 */
	private List<BaseActivity> mLiveActivitys = new ArrayList<BaseActivity>();

	private AssetsManagerTargetv mAssetsManagerTargetv;
	private ProtocolMgr mProtocolMgr;
	private DataCenter mDataCenter;
	private VideoDefinitionManager mVideoDefinitionManager = new VideoDefinitionManager();
	private List<String> mLocalImagesBrowsePath = new ArrayList<String>();
	private VersionUpdateMgr mVersionUpdateMgr = null;
	private HifiManager mHifiManager = null;
	
	private HomeChannelDevManager mHomeChannelDevManager =null;
	
	private LocalMediaMgr mLocalMediaMgr = null;
	private CustomChannelMgr mCustomChannelMgr = null;
	private ApkDownloadMgr mApkDownloadMgr = null;
	
	private FrameData2 mFrameData;
	private LiveChannleData2 mLiveChannelData;
	
	/**
	 * Assumed to be wifi until the first connectivity broadcast says otherwise.
	 */
	private int mNetType = NET_STATE_WIFI;//当前网络

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LOG_TAG, "onCreate");
		if(mInitFlag){
			
			Log.i(LOG_TAG, "onCreate() and mInitFlag == true");
		}else{
			
			//添加网络状态监听广播
			networkBroadcast = new NetStateBroadcastReceiver();          
            filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkBroadcast, filter);
		}
	}
	
	public LiveChannleData2 getLiveChannelData(){
		
		return mLiveChannelData;
	}
	
	public FrameData2 getFrameData(){
		
		return mFrameData;
	}


	@Override
	public void onTerminate() {
		finishApp();
		Log.i(LOG_TAG, "onTerminate() is called.");
		this.unregisterReceiver(networkBroadcast);
		super.onTerminate();
	}

	/**
	 * The contains check keeps each activity listed once.
	 */
	public void addActivity(BaseActivity activity) {
		if (!mLiveActivitys.contains(activity)) {
			mLiveActivitys.add(activity);
		}
	}

	public void removeActivity(BaseActivity activity) {
		if (mLiveActivitys.contains(activity)) {
			mLiveActivitys.remove(activity);
		}
	}

	/**
	 * Order matters. Config comes first because the first-run check reads it. ProtocolMgr is built
	 * before DataCenter and VersionUpdateMgr, which receive it. DataCenter comes before
	 * HomeChannelDevManager, which takes its DB helper. stopDLNA shuts down any DLNA manager left
	 * by initAppForOutsidePlay. DLNA is created here but not started; startDLNA must be called
	 * separately.
	 */
	public void initApp() {
		if (!mInitFlag) {
			Log.i(LOG_TAG, "initApp ...");

			Config.initConfig(this);
			
			//1.FirstRunFlag == false
			if (Config.getValue(Config.CONFIG_KEY_RUNFLAG, "false").equals("false")) {
				// A missing key reads as "false", so it counts as a first run. mIsFirstRun is
				// fixed here, so setFirstRunFlag does not change isFirstRun until the next
				// initApp.
				mIsFirstRun  = true;
			} else {
				mIsFirstRun = false;
			}
			
			
			PhoneConfiguration.instance(this).init();
			Log.i(LOG_TAG,"begin new protocolMgr ...");
			mProtocolMgr =new ProtocolMgr(this);
			mProtocolMgr.init();
			
			//初始化所有的DataCenter数据。
			mDataCenter = new DataCenter(this);
			mDataCenter.setProtocolMgr(mProtocolMgr);
			
			//资产更新初始化
			mAssetsManagerTargetv = new AssetsManagerTargetv(this);
			mAssetsManagerTargetv.init();
			
			mVersionUpdateMgr = new VersionUpdateMgr();
			mVersionUpdateMgr.init(this,mProtocolMgr);
			
			stopDLNA();
			mDlnaInitManager = new DlnaInitManager();

			mHifiManager = new HifiManager(this, Looper.getMainLooper());
			mHifiManager.init();
			
			mHomeChannelDevManager = new HomeChannelDevManager(this,mDataCenter.getDBHelper());
			mHomeChannelDevManager.init();
		
			mLocalMediaMgr = new LocalMediaMgr(this,Looper.getMainLooper());
			mLocalMediaMgr.init();
			
			mCustomChannelMgr = new CustomChannelMgr();
			mCustomChannelMgr.init();

			// Only created here; there is no init call for it.
			mApkDownloadMgr = new ApkDownloadMgr();
			
			mInitFlag = true;
		}
	}

	/**
	 * The flag is cleared first so that protocol callbacks that check it ignore late responses.
	 * Afterwards, the DataCenter, assets manager and DLNA manager references are null, while the
	 * other getters still return their uninitialised managers.
	 */
	public void finishApp() {
		if (mInitFlag) {
			mInitFlag = false;
			
			
			for (BaseActivity activity : mLiveActivitys) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			mLiveActivitys.clear();
			if(mVersionUpdateMgr!=null){
				mVersionUpdateMgr.uninit();
			}
			
			if (mHifiManager != null) {
				mHifiManager.uninit();
			}
			if(mHomeChannelDevManager != null){
				mHomeChannelDevManager.uninit();
			}
			
			if(mLocalMediaMgr != null){
				mLocalMediaMgr.uninit();
			}
			
			if(mCustomChannelMgr != null){
				mCustomChannelMgr.uninit();
			}
			
			if(mApkDownloadMgr != null){
				mApkDownloadMgr.uninit();
			}
			
			if(mDataCenter!=null){
				mDataCenter.clearData();
			}
			mDataCenter = null;
			
			if(mProtocolMgr != null){
				mProtocolMgr.unInit();
			}
			
			// No null check is needed: mInitFlag being true means initApp created this manager.
			mAssetsManagerTargetv.uninit();
			mAssetsManagerTargetv = null;
			AppConstants.cleanTempDir();
			stopDLNA();
			mDlnaInitManager = null;
			Log.i(LOG_TAG, "finishApp ...");
		} else {
			Log.w(LOG_TAG, "has uninited !");
		}
	}

	public boolean hasInited() {
		return mInitFlag;
	}

	public int curActivityStackCount() {
		return mLiveActivitys.size();
	}

	/**
	 * mDlnaInitManager is null until initApp or initAppForOutsidePlay makes it, and after finishApp.
	 */
	public InformationCenter getDlnaClient() {
		return mDlnaInitManager == null ? null : mDlnaInitManager.getDlnaClient();
	}

	public VersionUpdateMgr getVersionUpdateMgr(){
		return mVersionUpdateMgr;
	}
	public AssetsManagerTargetv getAssetsManagerTargetv(){
		return mAssetsManagerTargetv;
	}
	
	public HifiManager getHifiManager() {
		return mHifiManager;
	}
	
	public HomeChannelDevManager getHomeChannelDevManager() {
		
		return mHomeChannelDevManager;
	}
	
	public LocalMediaMgr getLocalMediaMgr(){
		return mLocalMediaMgr;
	}
	
	public CustomChannelMgr getCustomChannelMgr(){
		return mCustomChannelMgr;
	}
	
	public ApkDownloadMgr getApkDownloadMgr(){
		return mApkDownloadMgr;
	}
	
	/**
	 * mDlnaInitManager must already exist. It loads the native library from a raw resource into
	 * the app's private "lib" directory, which getDir creates if needed, and initialises on the
	 * main looper.
	 */
	public void startDLNA() {
		Log.i(LOG_TAG, "startDLNA");
		InputStream in = this.getResources().openRawResource(R.raw.libupnp_jni);
		mDlnaInitManager.unsyncInit(Looper.getMainLooper(), in, this.getDir("lib",
				0).getPath());
	}

	/**
	 * Null-tolerant. It aborts an unfinished init before uninitialising.
	 */
	private void stopDLNA() {
		Log.i(LOG_TAG, "stopDLNA");
		if (mDlnaInitManager == null) {
			return;
		}

		if (mDlnaInitManager.isIniting()) {
			mDlnaInitManager.abortInit();
		}
		mDlnaInitManager.uninit();
	}
	
	/**
	 * Does not set mInitFlag, so a later initApp still runs and its stopDLNA call shuts this DLNA
	 * instance down before replacing it.
	 */
	public void initAppForOutsidePlay() {

		Log.i(LOG_TAG, "initAppForOutsidePlay");
		if (mInitFlag) {
			Log.w(LOG_TAG, "app has inited !");
		} else {
			Config.initConfig(this);
			mDlnaInitManager = new DlnaInitManager();
			startDLNA();
		}
	}

	/**
	 * Ignored after a full init. mDlnaInitManager is not set to null here, so getDlnaClient still
	 * delegates to the stopped manager.
	 */
	public void uninitAppForOutsidePlay() {

		Log.i(LOG_TAG, "uninitAppForOutsidePlay");
		if (mInitFlag) {
			Log.w(LOG_TAG, "app has inited");
		} else {
			stopDLNA();
		}
	}

	public VideoDefinitionManager getVideoDefinitionManager() {
		return mVideoDefinitionManager;
	}

	/**
	 * Replaces the stored list with each image's data path, in list order.
	 */
	public void setLocalImageBrowseDatas(IImageList imageList) {
		mLocalImagesBrowsePath.clear();
		for (int i = 0; i < imageList.getCount(); i++) {
			mLocalImagesBrowsePath.add(imageList.getImageAt(i).getDataPath());
		}
	}

	public void setLocalImageBrowseDatas(List<String> imageList) {
		mLocalImagesBrowsePath.clear();
		for (int i = 0; i < imageList.size(); i++) {
			mLocalImagesBrowsePath.add(imageList.get(i));
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getLocalImageBrowseDatas() {
		return mLocalImagesBrowsePath;
	}

	public void clearLocalImageBrowseDatas() {
		mLocalImagesBrowsePath.clear();
	}
	
	//外部调用启动参数接口
	public boolean isFirstRun(){
		
		return mIsFirstRun;
	}
	//设置第一次运行的标示
	public void setFirstRunFlag(){
		Config.setValue(Config.CONFIG_KEY_RUNFLAG, "true");
	}
	
	public DataCenter getDataCenter(){
		return mDataCenter;
	}
	
	
	public int sendProtocolMsg(AbstrProtoReqMsg protoMsg,MsgListener listener){
		
		// Requires initApp first, because mProtocolMgr is only set there.
		return mProtocolMgr.sendProtoMsg(protoMsg, listener);
	}
	
	public void invalidMsgListener(int msgId,MsgListener listener){
		mProtocolMgr.invalidMsgListener(msgId, listener);
	}
	
	public void checkStartupImage(){
		if(mProtocolMgr != null){
			MsgCheckStartupCoverReq msg = new MsgCheckStartupCoverReq();
			mProtocolMgr.sendProtoMsg(msg,new MsgListener(){

				@Override
				public void done(AbstrProtoReqMsg reqMsg) {
					// Responses that arrive after finishApp are ignored.
					if(mInitFlag && reqMsg!=null){
						
						if(reqMsg.getResp()!=null&&reqMsg.getResp().isParseOK()){
							
							MsgCheckStartupCoverResp respBody = (MsgCheckStartupCoverResp)reqMsg.getResp();
							
							processCheckStartupCoverResp(respBody);
						}else{
							Log.e(LOG_TAG, "Fail to MsgCheckStartupCoverReq !");
						}
					}
				}
			});
		}
	}
	
	
	private void processCheckStartupCoverResp(MsgCheckStartupCoverResp resp){
		if(resp!=null){
			
			File path = getFilesDir();
			String coverImageVerStr = Config.getValue(Config.CONFIG_KEY_STARTUP_COVER_VER, "");
			// Downloads only when the stored version differs from the server's and the server sent
			// an image URL.
			if(!coverImageVerStr.equals(resp.mVersionStr) && resp.mImageUrl != null){
				
				//From Server里面获取的图片版本和客户端版本不一致，去重新下载new image
				MsgDownloadFileReq downloadFileMsg = new MsgDownloadFileReq(resp.mImageUrl,path.getPath()+"/startup_cover");
				// Carries the version into the callback so it is saved only after the download
				// succeeds; a failed download leaves the old version, and the next check tries
				// again.
				downloadFileMsg.mUserDataStr = resp.mVersionStr;
				mProtocolMgr.sendProtoMsg(downloadFileMsg, new MsgListener(){

					@Override
					public void done(AbstrProtoReqMsg reqMsg) {
						if(reqMsg!=null){
							
							if(reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE){
								Log.e(LOG_TAG, "Fail to MsgDownloadFileReq by getProcessCode is ="+reqMsg.getProcessCode().toString());
							}else if(reqMsg.getResp()!= null){
								
								MsgDownloadFileReq downloadFileMsg = (MsgDownloadFileReq)reqMsg;
								MsgDownloadFileResp respBody = (MsgDownloadFileResp)downloadFileMsg.getResp();
								// 1: download succeeded, 3: download failed
								if(respBody.mState == MsgDownloadFileResp.STATE_OK){
									
									String verStr = downloadFileMsg.mUserDataStr;
									String imageFilePath = downloadFileMsg.getFilePath();
									Config.setValue(Config.CONFIG_KEY_STARTUP_COVER_VER, verStr);
									// The saved path is read back from the request, so it matches
									// where the file was written.
									Config.setValue(Config.CONFIG_KEY_STARTUP_COVER_PATH, imageFilePath);
									Log.i(LOG_TAG, "update startup cover image version!");
								}else if(respBody.mState == MsgDownloadFileResp.STATE_FAIL){
									
									Log.e(LOG_TAG, "Fail to downoad startup cover image !");
								}
							}
						}
					}
				});
			}else {
				
				Log.i(LOG_TAG, "NOT new version of startup cover image version!");
			}
		}
	}


	public int getNetType() {
		return mNetType;
	}
	
	public boolean isWifiNetwork(){
		
		return mNetType == NET_STATE_WIFI;
	}
	
	//接收网络状态改变广播
	private class NetStateBroadcastReceiver extends BroadcastReceiver {    
    	
	     @Override    
	     public void onReceive(Context context, Intent intent) {    
	         Log.i(LOG_TAG, "net state changed.");
	         
	         if(context!=null){
	        	 ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	 if(cm == null){
	        		 Log.e(LOG_TAG, "NetStateBroadcastReceiver onReceive Cann't got ConnectivityManager by NULL !!");
	        	 }else{
	        		 NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        		 NetworkInfo infoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
	        		 if(infoWifi == null || infoMobile == null){
	        			 Log.e(LOG_TAG, "infoWifi is null or info mobile is null !");
	        		 }else{
	        			 NetworkInfo.State wifiState = infoWifi.getState(); 
                         NetworkInfo.State mobileState = infoMobile.getState(); 
                         
                         if(wifiState != null && mobileState != null  
                                 && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {  
                             //手机网络连接成功  
                        	 Log.i(LOG_TAG, "3G is connected.");
                        	 mNetType = NET_STATE_3G;
                        	 
                         } else if(wifiState != null && mobileState != null  
                                 && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState){
                        	 //无网络连接
                        	 mNetType = NET_STATE_NONETWORK;
                        	 Log.i(LOG_TAG, "no netword connected.");
                         }  
                         else {
                        	 if(wifiState != null && NetworkInfo.State.CONNECTED == wifiState){
                        		 //wifi 连接成功
                        		 Log.i(LOG_TAG, "wifi is connected.");
                        		 mNetType = NET_STATE_WIFI;
                        		 if(mDlnaInitManager!=null){
                        			 // Each time wifi connects, DLNA devices are rescanned once a
                        			 // DLNA manager exists.
                        			 mDlnaInitManager.getDlnaClient().rescanDev();
                        		 }
                        		 
                        	 }
                         }
                         
	        		 }
	        	 }
	         }
	     }      
	} 
}
