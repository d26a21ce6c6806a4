/*
 * Binder handed to bound clients; it forwards each call to the ICheckerService given at
 * construction and drops the call when that is null. It also holds the shared upgrade types:
 * system info keys, request parameter names, the observer callbacks and the version result record.
 */
package com.rennevik.onlineVersionChecker;

import android.os.Binder;

import java.util.Collection;
import java.util.List;

public class VersionCheckerBinder extends Binder {
	private ICheckerService mService;
	
	public VersionCheckerBinder(ICheckerService service) {
		mService = service;
	}
	
	public void setObserver(ICheckerObserver observer) {
		if(mService != null){
			mService.setObserver(observer);		
		}
	}
	
	public void removeObserver(ICheckerObserver observer) {
		if(mService != null){
			mService.removeObserver(observer);	
		}
	}
	
	public void toCheckUpgrade(){
		if(mService != null){
			mService.toCheckUpgrade();
		}
	}
	
	public void toDownload(){
		if(mService != null){
			mService.toDownload();
		}
	}
	
	// 后端Service需要实现的接口
	public interface ICheckerService{
		void setObserver(ICheckerObserver observer);
		void removeObserver(ICheckerObserver observer);
		void toCheckUpgrade();
		void toDownload();
	}
	
	
	// 更新产品的信息Key枚举
	public static enum UPGRADE_SYS_INFO_KEY{
		CUR_VER_NUM, // 除去OTA升级，目前app的版本版本号
		PRODUCT_TYPE,
		PRODUCT_SN,
		SUPPLIER_ID,
		OS_TYPE, // 目前的os类型, android为自带，linux 也是自带
		OS_VER // os的安装包的版本版本
	}
	
	public static final String UPGRADE_PRODUCT_TYPE_PUBLIC="public_device";
	public static final String UPGRADE_PRODUCT_SN_UNDEFIND="undefind";
	public static final String UPGRADE_SUPPLIER_ID_UNDEFIND="undefind"; 
	public static final String UPGRADE_OS_LINUX="linux";
	public static final String UPGRADE_OS_ANDROID="android";
	public static final String UPGRADE_OS_IOS="apple_ios";
	
	// 实现上述接口的软件升级引导类需要向升级Service传递的参数
	public static final String UPGRADE_PARAM_SOFTWARE_ID = "software_id";
	/**
	 * These names are the query keys of the version check; software_id is also the intent extra
	 * the service reads.
	 */
	public static final String UPGRADE_PARAM_CUR_VER_NUM = "cur_ver";
	public static final String UPGRADE_PARAM_PRODUCT_TYPE = "product_type";
	public static final String UPGRADE_PARAM_PRODUCT_SN = "product_sn";
	public static final String UPGRADE_PARAM_OS_TYPE = "os_type";
	public static final String UPGRADE_PARAM_OS_VER ="os_ver";
	
	// 软件更新提供给升级软件，提供产品的基础信息。
	// 注意该接口方法都运行在后端Service的子线程，与UI无关
	public static interface ICheckerObserver{
		public String getRomVersion(String reserved); // 其实reserved目前没有用到
		public String getAPKVersion(String reserved);
		
		public String getSysInfo(UPGRADE_SYS_INFO_KEY key); //返回对应Key的系统基础信息，string类型
		
		/**
		 * foundNewerVersion gets null when no update is available or the check fails, otherwise a
		 * one-element collection from the app strategy.
		 */
		void foundNewerVersion(Collection<NewVersionInfo> NewVersionInfors);
		/**
		 * gotNewerVersion is called repeatedly with progress during a download, again once the
		 * file is saved, and with null on failure.
		 */
		void gotNewerVersion(Collection<NewVersionInfo> NewVersionInfors);
	}
	
	public static class NewVersionInfo{
		public boolean mIsRom;
		public boolean mHasNewVer ; // 是否有新版本 
		public String mSoftWareId;
		public String mNewVerNum;
		public String mNewVerDescrip;
		public List<String> mAddrs;

		public boolean mForceInstallFlag;
		
		// 运行时参数，不会在Http查询结果返回
		public int mFileTotalLen; // 文件长度
		public int mFileGotLen; // 文件已经获取到的长度
		public boolean mHasNewVerFile; //是否已经下载好升级安装包
		/**
		 * Filled from the download request's full path once the file is complete.
		 */
		public String mNewVerFilePath;
	}
}
