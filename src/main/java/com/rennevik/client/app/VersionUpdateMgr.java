package com.rennevik.client.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgCheckVersionReq;
import com.rennevik.client.protocol.MsgCheckVersionResp;
import com.rennevik.client.protocol.MsgDownloadFileReq;
import com.rennevik.client.protocol.MsgDownloadFileResp;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.onlineVersionChecker.VersionCheckerBinder;
import com.rennevik.tools.NetworkStateHelper;
import com.rennevik.tools.StringUtils;

import java.io.File;

public class VersionUpdateMgr implements MsgListener {
	private static final String LOG_TAG = "VersionUpdateMgr";
	private static final String APK_PACK_NAME ="com.rennevik.client";
	private Context mContext;
	private ProtocolMgr mProtocolMgr;
	private String mAppVersion;
	private String mOSVersion;
	private String mSaveInstallPath;
	private int mState;
	private final static int STATE_INITED = 1;
	private final static int STATE_CHECKING = 2;
	private final static int STATE_CHECKED = 3;
	private final static int STATE_DOWNLOADING = 4;
	private final static int STATE_GOT_FILE = 5;
	private final static int STATE_GOT_FILE_FAILED = 6;
	private final static int STATE_CHECK_FAILED = 7;
	
	/**
	 * Result of the last successful check. It is cleared when a new check is sent, and during a
	 * download it also receives the file path and progress lengths.
	 */
	private VersionCheckerBinder.NewVersionInfo mCheckResultInfor;

	public interface VersionCheckResultListener {
		/* errCode: 1:network err;2:cmd err;3: response str err */
		public void onVersionErr(int errCode);
		
		public void onCheckVersionResult(VersionCheckerBinder.NewVersionInfo info);
		
		public void onDownloadFileProgress(int gotLen, int totalLen);
		
		public void onDownloadFinish(boolean success);
	}

	public static final int VersionErrNoNet  = 0x01;
	public static final int VersionErrReqFail = 0x02;
	public static final int VersionErrBadRespStr = 0x03;
	public static final int VersionErrNoVersion = 0x04;
	public static final int VersionErrStorageInvaliable = 0x05;
	

	private VersionCheckResultListener mListener;	
	public void init(Context ctx, ProtocolMgr pm) {
		mContext = ctx;
		mProtocolMgr = pm;
		mState = STATE_INITED;
		mListener = null;
		try {
			PackageInfo pInfor = mContext.getPackageManager().getPackageInfo(APK_PACK_NAME, PackageManager.GET_ACTIVITIES);
			mAppVersion = pInfor.versionName+"." + pInfor.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			mAppVersion = "0.0.0.0";
		}
		mOSVersion = Build.VERSION.RELEASE;
		File sdDir = Environment.getExternalStorageDirectory();
		mSaveInstallPath = sdDir.getPath()+"/targetv";
		File desDir = new File(mSaveInstallPath);
		if(!desDir.isDirectory()){
			if(!desDir.mkdirs()){
				Log.w(LOG_TAG,"Fail to make dir for "+mSaveInstallPath);
			}
		}
	}

	public void uninit() {
		mState = STATE_INITED;
		mListener = null;
		mCheckResultInfor = null;
	}

	public boolean isGotNewVersion(){
		return mState == STATE_GOT_FILE;
	}
	
	/**
	 * True only before any check has been sent since init/uninit; after a failed check the state
	 * is STATE_CHECK_FAILED, so this stays false.
	 */
	public boolean needCheckedNewVersion(){
		return mState == STATE_INITED;
	}
	
	private boolean mNeedNotifyNewVersion;
	private boolean mNeedNotifyDownload;
	
	/**
	 * Returns the pending flag and clears it, so a result that found no listener is reported as
	 * true exactly once.
	 */
	public boolean eatNotifyNewVersioinFlag(){
		boolean need = mNeedNotifyNewVersion;
		mNeedNotifyNewVersion = false;
		return need;
	}
	
	public boolean eatNotifyDownloadVersioinFlag(){
		boolean need = mNeedNotifyDownload;
		mNeedNotifyDownload = false;
		return need;
	}
	
	public boolean toInstallNewVersion(){
		boolean ret = false;
		Log.w(LOG_TAG,"in the toInstallNewVersion");
		if(mCheckResultInfor!=null && mCheckResultInfor.mNewVerFilePath!=null){	
            File file = new File(mCheckResultInfor.mNewVerFilePath);  
            if (file.exists()){  
                Intent intent = new Intent(Intent.ACTION_VIEW);  
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                ret = true;
            }else{
            	Log.e(LOG_TAG,"file is not exist : info.mNewVerFilePath");
            }
        }else{
        	Log.w(LOG_TAG,"mCheckResultInfor == null || mCheckResultInfor.mNewVerFilePath==null");
        }
		return ret;
	}

	public VersionCheckerBinder.NewVersionInfo getVerInfor(){
		return mCheckResultInfor;
	}
	
	/**
	 * Only one listener is held; registering replaces any previous one.
	 */
	public void registerListener(VersionCheckResultListener listener) {
		mListener = listener;
	}

	public void unRegisterListener(VersionCheckResultListener listener) {
		if (mListener == listener) {
			
		}
	}
	
	/**
	 * Returns true only when ProtocolMgr accepts the request (it does not return -1). Only then
	 * does the state move to CHECKING and the old result get cleared. With no network, the
	 * listener receives VersionErrNoNet and the state is unchanged.
	 */
	public boolean checkNewVersion() {
		boolean ret = false;
		if (!NetworkStateHelper.isNetworkAvailable(mContext)) {
			if (mListener != null) {
				mListener.onVersionErr(VersionErrNoNet);
			}
		} else {
			MsgCheckVersionReq msg = new MsgCheckVersionReq(mOSVersion, mAppVersion,APK_PACK_NAME);
			if (-1 != mProtocolMgr.sendProtoMsg(msg, this)) {
				mState = STATE_CHECKING;
				mCheckResultInfor = null;
				ret = true;
			}
		}
		return ret;
	}

	public void toDownloadNewVersionFile(){
		Log.w(LOG_TAG,"ready to download new version ");
		// Precondition: a completed check with a result that reports a new version and has at
		// least one download address. Anything else is reported as VersionErrNoVersion.
		if(mState!=STATE_CHECKED || mCheckResultInfor==null || !mCheckResultInfor.mHasNewVer
				|| mCheckResultInfor.mAddrs==null || mCheckResultInfor.mAddrs.size()==0){
			if (mListener != null) {
				mListener.onVersionErr(VersionErrNoVersion);
			}
			return;
		}
		
		//check if this version has downloaded
		String dledFilePath = Config.getValue(Config.CONFIG_KEY_LAST_UPDATE_VER_PATH, "");
		String dledNum = Config.getValue(Config.CONFIG_KEY_LAST_UPDATE_VER_NUM, "");
		Log.w(LOG_TAG,"mCheckResultInfor.mNewVerNum : " + mCheckResultInfor.mNewVerNum);
		// Reuse a previous download when the saved version number matches. Example: Config holds
		// "3.0.12" with a non-empty file at the saved path, and the check reports "3.0.12". The
		// state jumps straight to STATE_GOT_FILE and onDownloadFinish(true) fires without any
		// network request.
		if(dledNum.equals(mCheckResultInfor.mNewVerNum) && !StringUtils.IsEmpty(dledFilePath)){
			File f = new File(dledFilePath);
			if(f.isFile() && f.length()>0){
				mState = STATE_GOT_FILE;
				mCheckResultInfor.mNewVerFilePath = dledFilePath;
				if (mListener != null) {
					mListener.onDownloadFinish(true);
				}
				return;	
			}
		}
		
		
		//file not downloaded or not fit,download again
		if (!NetworkStateHelper.isNetworkAvailable(mContext)) {
			if (mListener != null) {
				mListener.onVersionErr(VersionErrNoNet);
			}
		} else {
			File desDir = new File(mSaveInstallPath);
			if(desDir.isDirectory() && desDir.exists()){
				// Only the first address is used, and the target file is named <new version
				// number>.apk inside the save directory.
				MsgDownloadFileReq req = new MsgDownloadFileReq(mCheckResultInfor.mAddrs.get(0), mSaveInstallPath+"/"+mCheckResultInfor.mNewVerNum+".apk");
				if (-1 == mProtocolMgr.sendProtoMsg(req, this)) {
					if (mListener != null) {
						mListener.onVersionErr(VersionErrReqFail);
					}
				}else{
					mState = STATE_DOWNLOADING;
				}
			}else{
				if (mListener != null) {
					mListener.onVersionErr(VersionErrStorageInvaliable);
				}
			}
		} 
		
	}
	
	@Override
	public void done(AbstrProtoReqMsg reqMsg) {
		// Responses are dispatched by request type. Both request kinds are sent with this object
		// as their listener.
		if (reqMsg.getReqType() == ProtocolConstant.ReqType.EReq_CheckNewVersion) {
			MsgCheckVersionResp resp = (MsgCheckVersionResp) reqMsg.getResp();
			if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
				// The state becomes CHECKED even when parsing fails. mCheckResultInfor then stays
				// null because it was cleared when the check was sent, so a later download call
				// reports VersionErrNoVersion.
				mState = STATE_CHECKED;
				if (resp != null && resp.isParseOK()) {
					mCheckResultInfor = resp.mCheckResultInfor;
					if (mListener != null) {
						mListener.onCheckVersionResult(mCheckResultInfor);
					}else{
						mNeedNotifyNewVersion = true;
					}
				} else {
					if (mListener != null) {
						mListener.onVersionErr(VersionErrBadRespStr);
					}
				}
			} else {
				mState = STATE_CHECK_FAILED;
				if (mListener != null) {
					mListener.onVersionErr(VersionErrReqFail);
				}
			}
		}else if(reqMsg.getReqType() == ProtocolConstant.ReqType.EReq_DownloadFile){
			// Download callbacks arriving in any other state, for example after uninit, are
			// ignored.
			if(mState == STATE_DOWNLOADING){
				MsgDownloadFileResp resp = (MsgDownloadFileResp) reqMsg.getResp();
				MsgDownloadFileReq dlReq = (MsgDownloadFileReq) reqMsg;
				if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE && resp!=null) {
					// 1: finished ok, 2: progress, 3: finished with error
					if(resp.mState == MsgDownloadFileResp.STATE_OK){
						mState = STATE_GOT_FILE;
						mCheckResultInfor.mNewVerFilePath = dlReq.getFilePath();						
						Config.setValue(Config.CONFIG_KEY_LAST_UPDATE_VER_PATH, mCheckResultInfor.mNewVerFilePath);
						Config.setValue(Config.CONFIG_KEY_LAST_UPDATE_VER_NUM, mCheckResultInfor.mNewVerNum);
						if (mListener != null) {
							mListener.onDownloadFinish(true);
						}else{
							mNeedNotifyDownload = true;
						}
					}else if(resp.mState == MsgDownloadFileResp.STATE_PROGRESS){
						Log.i(LOG_TAG,"MsgDownloadFileResp STATE_PROGRESS got len ="+resp.mGotFileLen);
						mCheckResultInfor.mFileTotalLen = resp.mTotalFileLen;
						mCheckResultInfor.mFileGotLen = resp.mGotFileLen;
						if (mListener != null) {
							mListener.onDownloadFileProgress(resp.mGotFileLen, resp.mTotalFileLen);
						}
					}else if(resp.mState == MsgDownloadFileResp.STATE_FAIL){
						mState = STATE_GOT_FILE_FAILED;
						if (mListener != null) {
							mListener.onDownloadFinish(false);
						}
					}
				} else {
					// A transport failure or a missing response is handled the same way as
					// STATE_FAIL.
					mState = STATE_GOT_FILE_FAILED;
					if (mListener != null) {
						mListener.onDownloadFinish(false);
					}
				}
			}
		}
	}
}
