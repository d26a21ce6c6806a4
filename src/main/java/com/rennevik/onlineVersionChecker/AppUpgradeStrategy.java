/*
 * Single-app upgrade strategy: reSetObserver captures system info and the app version, and
 * checkUpgrade sends them with the software id to the server. processCheckResult reports the
 * parsed result to the observer and keeps it in mVerInfo. downloadNewVersion then fetches the
 * package from the first address in that stored result, reporting progress and completion through
 * gotNewerVersion.
 */
package com.rennevik.onlineVersionChecker;

import android.content.Context;
import android.util.Log;

import com.rennevik.http.Constants;
import com.rennevik.http.HttpReqObserver;
import com.rennevik.http.HttpRequest;
import com.rennevik.http.HttpResponse;
import com.rennevik.onlineVersionChecker.VersionCheckerBinder.NewVersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpgradeStrategy extends AbstrUpgradeStrategy {
	private static final String LOG_TAG = "AppUpgradeStrategy";
	private String mSoftwareId;
	private String mCurVer;
	private boolean mInitialFlag;
	/**
	 * Latest result that had a new version and at least one address; the download reads it and
	 * writes progress and the file path into it.
	 */
	private NewVersionInfo mVerInfo;
	
	public AppUpgradeStrategy(String swId){
		mSoftwareId = swId;
	}

	@Override
	public void checkTask() {
		
	}
	
	@Override
	public void reSetObserver() {
		// Runs only once, on the first call that finds an observer; later observer changes do not
		// reread system info or the version.
		if(mCheckObserver != null && !mInitialFlag){
			initSysInfo();
			mCurVer = mCheckObserver.getAPKVersion(null);
			mInitialFlag = true;
		}
	}
	
	@Override
	public  void checkUpgrade(Context context) {	
		// If reSetObserver has not yet run with an observer, the version and product values are
		// null and go out as empty values. A refused request, a non-OK status and an unusable
		// reply all report foundNewerVersion(null).
		Map<String, String> httpReqValues = new HashMap<String, String>();
		httpReqValues.put(VersionCheckerBinder.UPGRADE_PARAM_SOFTWARE_ID, mSoftwareId);
		httpReqValues.put(VersionCheckerBinder.UPGRADE_PARAM_CUR_VER_NUM, mCurVer);
		httpReqValues.put(VersionCheckerBinder.UPGRADE_PARAM_PRODUCT_TYPE, mProductType);
		httpReqValues.put(VersionCheckerBinder.UPGRADE_PARAM_PRODUCT_SN, mProductSN);
		httpReqValues.put(VersionCheckerBinder.UPGRADE_PARAM_OS_TYPE, mOSType);
		httpReqValues.put(VersionCheckerBinder.UPGRADE_PARAM_OS_VER, mOSVersion);
		HttpReqObserver firstReqOb = new HttpReqObserver() {
			@Override
			public void HttpReqDone(HttpRequest httpReq, HttpResponse httpResp) {
				if(httpReq == null || httpResp == null){
					Log.w(LOG_TAG, "HttpReqDone return null !!");
					return;
				}
				if(httpResp.isRespCodeOK()){
					Log.w(LOG_TAG, "for checkUpgradeToServ,  http resp ="+httpResp.getRespString());
					processCheckResult(httpResp.getRespString());
				}else{
					Log.w(LOG_TAG, "http response code is" + httpResp.getRespCode());
					if(mCheckObserver != null){
						mCheckObserver.foundNewerVersion(null);
					}
				}
			}
		};
		if(!checkUpgradeToServ(context, firstReqOb, httpReqValues)){
			if(mCheckObserver != null){
				mCheckObserver.foundNewerVersion(null);
			}
		}
	}

	@Override
	public boolean needAutoCheck() {
		// Returning false keeps the service from scheduling the timed checkTask message, so checks
		// run only on request.
		return false;
	}
	
	/**
	 * Null reaches the observer for an empty reply, JSON that fails to parse, has_newer false, or
	 * an empty address list; otherwise the observer gets a one-element list.
	 */
	private void processCheckResult(String infoText){
		if(infoText == null || infoText.length() == 0){
			if(mCheckObserver != null){
				mCheckObserver.foundNewerVersion(null);
			}
			return;
		}
		
		NewVersionInfo verInfor = parseCheckResult(infoText);
		if(verInfor != null){
			if(!verInfor.mHasNewVer ||
			(verInfor.mAddrs == null || verInfor.mAddrs.size()<= 0)){
				if(mCheckObserver != null){
					mCheckObserver.foundNewerVersion(null);
				}
				return;
			}
		}else{
			if(mCheckObserver != null){
				mCheckObserver.foundNewerVersion(null);
			}
			return;
		}
		
		mVerInfo = verInfor;
		if(mCheckObserver != null){
			List<NewVersionInfo> NewVersionInfos = new ArrayList<NewVersionInfo>();
			NewVersionInfos.add(verInfor);		
			mCheckObserver.foundNewerVersion(NewVersionInfos);
			mVerInfo = verInfor;
		}
	}
	
	@Override
	public void downloadNewVersion(Context context, NewVersionInfo verInfor){
		// 尚未检查到可用的新版本
		if(mVerInfo == null){
			return;
		}
		// Progress callbacks in the EDownloading state copy total and received lengths into
		// mVerInfo before reporting, and the EOK state records the saved path from the request;
		// other states pass without a report.
		HttpReqObserver secondReqOb = new HttpReqObserver() {
			@Override
			public void HttpReqDone(HttpRequest httpReq, HttpResponse httpResp) {
				if(httpReq == null || httpResp == null){
					Log.w(LOG_TAG, "HttpReqDone return null  for downlaod file!!");
					return;
				}
				if(httpResp.isRespCodeOK()){		
					if(httpResp.getState() == Constants.EHttpResultState.EDownloading){
						if(mCheckObserver != null){
							mVerInfo.mFileTotalLen = httpResp.mContentTotalLen;
							mVerInfo.mFileGotLen = httpResp.mContentGotLen;
							List<NewVersionInfo> NewVersionInfos = new ArrayList<NewVersionInfo>();
							NewVersionInfos.add(mVerInfo);		
							mCheckObserver.gotNewerVersion(NewVersionInfos);
						}
					}else if(httpResp.getState() == Constants.EHttpResultState.EOK){
						Log.w(LOG_TAG, "http resp file path ="+httpResp.getRespFileName());
						mVerInfo.mNewVerFilePath= httpReq.getFullPathFileName();
						if(mCheckObserver != null){
							List<NewVersionInfo> NewVersionInfos = new ArrayList<NewVersionInfo>();
							NewVersionInfos.add(mVerInfo);		
							mCheckObserver.gotNewerVersion(NewVersionInfos);
						}
					}
				}else{
					Log.w(LOG_TAG, "http response code is" + httpResp.getRespCode());
					if(mCheckObserver != null){
						mCheckObserver.gotNewerVersion(null);
					}
				}
			}
		};
		// Only the first download address is tried; a request the engine refuses reports
		// gotNewerVersion(null).
		if(!downloadInstallFile(context, secondReqOb, mVerInfo.mAddrs.get(0),
				getSaveFileName(mVerInfo),true) && mCheckObserver != null){
			mCheckObserver.gotNewerVersion(null);
		}
	}
	
}
