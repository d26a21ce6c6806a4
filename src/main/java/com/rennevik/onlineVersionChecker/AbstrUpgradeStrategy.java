/*
 * Shared base for upgrade strategies: it sends the version-check request and the package download
 * through one static HttpEngine, and parses the server's JSON reply. A subclass calls initSysInfo
 * to copy product and OS details from the observer, then puts them in a parameter map for
 * checkUpgradeToServ. It feeds the response text to parseCheckResult, then passes a chosen address
 * and the name from getSaveFileName to downloadInstallFile. Results come back later through the
 * HttpReqObserver each subclass supplies.
 */
package com.rennevik.onlineVersionChecker;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.rennevik.http.Constants;
import com.rennevik.http.HttpEngine;
import com.rennevik.http.HttpReqObserver;
import com.rennevik.http.HttpRequest;
import com.rennevik.onlineVersionChecker.VersionCheckerBinder.ICheckerObserver;
import com.rennevik.onlineVersionChecker.VersionCheckerBinder.NewVersionInfo;
import com.rennevik.onlineVersionChecker.VersionCheckerBinder.UPGRADE_SYS_INFO_KEY;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级检查策略抽象类，需要实现IUpgradeStrategy的接口
 */
public abstract class AbstrUpgradeStrategy implements IUpgradeStrategy {
	private static final String LOG_TAG = "AbstrUpgradeStrategy";
	/**
	 * Created on first use with the context of the first request, then reused by every strategy
	 * instance because it is static.
	 */
	private static  HttpEngine sHttpEngine = null;
	protected ICheckerObserver mCheckObserver = null;
	
	protected String mSaveInstallPath; // 文件安装包下载保存路径
	
	// 产品相关的基础信息
	protected String mProductType;
	protected String mProductSN;
	protected String mSuplierID;// 渠道商id
	protected String mOSType; // 目前的os类型, android为自带，linux 也是自带
	protected String mOSVersion; // os的安装包的版本版本
	
	/**
	 * Builds the save folder as targetvver under the external storage root; a failed mkdirs is
	 * only logged, so later downloads still aim at that path.
	 */
	public AbstrUpgradeStrategy(){
		File saveDir=Environment.getExternalStorageDirectory(); //获取SD卡根目录
		mSaveInstallPath=saveDir.getPath()+"/targetvver"; //获取保存路径
		File dir = new File(mSaveInstallPath); 
		if(!dir.isDirectory()){ // 如果目录不存在，则新建目录结构
			if(!dir.mkdirs()){
				Log.w(LOG_TAG, "Fail to make dir for " + mSaveInstallPath);
			}
		} 	
	}
	
	@Override
	public void setObserver(ICheckerObserver observer) {
		mCheckObserver = observer;	
	}
	

	/**
	 * Does nothing without an observer, leaving the product fields as they were (null on a new
	 * instance); encodeParam later turns a null value into an empty string.
	 */
	protected void initSysInfo(){
		if(mCheckObserver != null){
			mProductType = mCheckObserver.getSysInfo(UPGRADE_SYS_INFO_KEY.PRODUCT_TYPE);
			mProductSN = mCheckObserver.getSysInfo(UPGRADE_SYS_INFO_KEY.PRODUCT_SN);
			mSuplierID = mCheckObserver.getSysInfo(UPGRADE_SYS_INFO_KEY.SUPPLIER_ID);
			mOSType = mCheckObserver.getSysInfo(UPGRADE_SYS_INFO_KEY.OS_TYPE);
			mOSVersion = mCheckObserver.getSysInfo(UPGRADE_SYS_INFO_KEY.OS_VER);
		}
	}

	/**
	 * 基础的网络检查是否有升级函数
	 * @param context 
	 * @param :HTTP request 回调函数的参数 reqObserver
	 * @param :HTTP请求的参数 reqParams
	 * @return 返回http请求发送是否成功
	 */
	protected boolean checkUpgradeToServ(Context context,HttpReqObserver reqObserver,Map<String, String> reqParams){
		// Empty or missing input is refused before any engine is built; true only means the engine
		// accepted the request, and the answer arrives later in reqObserver.
		if(reqObserver == null || reqParams == null || reqParams.size() == 0){
			return false;
		} 
		
		if(sHttpEngine == null){
			sHttpEngine = new HttpEngine(context);
		}
		
		String reqUrl = makeCheckVersionUrl(reqParams);
		Log.w(LOG_TAG, "http req url ="+reqUrl);
		HttpRequest httpReq = new HttpRequest(reqUrl, Constants.ERespBodyType.EString, reqObserver );
		if(sHttpEngine.requst(httpReq) == -1){
			Log.w(LOG_TAG, " sHttpEngine.requst Fail !!! by HTTP_REQ_INVALID_ID ");
			return false;
		}	
		return true;
	}
	
	/*
	 * 下载安装包，将下载后的路径保存在\xxx\targetvver下
	 */
	protected boolean downloadInstallFile(Context context, HttpReqObserver reqObserver,String url,String saveFile, boolean isNotifyProg){
		if (reqObserver == null || url == null || saveFile == null){
			return false;
		}
		
		if(sHttpEngine == null){
			sHttpEngine = new HttpEngine(context);
		}
		
		HttpRequest httpReq = new HttpRequest(url, Constants.ERespBodyType.EFileNormal, reqObserver );		
		
		// The target is mSaveInstallPath plus the name, so abc.apk becomes the storage root, then
		// targetvver, then abc.apk; the response callback can read it back with
		// getFullPathFileName.
		httpReq.setFullPathFileName(mSaveInstallPath+"/"+saveFile);
		httpReq.setNeedNotifyProg(true);
		if(sHttpEngine.requst(httpReq) == -1){
			Log.w(LOG_TAG, " sHttpEngine.requst Fail !!! by HTTP_REQ_INVALID_ID ");
			return false;
		}	
		Log.w(LOG_TAG, "downloadInstallFile url = "+url);
		return true;
	}
	
	protected String getSaveFileName(NewVersionInfo verInfo){
		if(verInfo == null){
			return null;
		}
		// parseCheckResult does not set mIsRom, so its results keep false and get the .apk name;
		// software_id abc gives abc.apk.
		if(verInfo.mIsRom){
			return verInfo.mSoftWareId+".zip";
		}else{
			return verInfo.mSoftWareId+".apk";
		}
	}

	/**
	 * Needs a non-empty map, which checkUpgradeToServ ensures; each key and value is URL-encoded
	 * and followed by &, then the final & is cut off, so {a=1, b=x y} yields the base URL plus
	 * ?a=1&b=x+y, in the map's iteration order.
	 */
	private static String makeCheckVersionUrl(Map<String, String> reqParams){
		StringBuffer url = new StringBuffer("http://upgrade.example/update.php");
		Set<String> keys = reqParams.keySet();
		if(keys.size() >0){
			url.append("?");
		}
		for(String k : keys){
			url.append(encodeParam(k)).append("=").append(encodeParam(reqParams.get(k))).append("&");
		}
		return url.substring(0, url.length()-1);
	}	

	private static String encodeParam(String s){
		if(s == null){
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	
	/**
	 * software_id and has_newer are required; version, ver_info, force_flag and download_addr are
	 * read only when has_newer is true and are then required too, and a missing field or other
	 * JSON error makes the whole result null.
	 */
	public static NewVersionInfo parseCheckResult(String httpResp){
		if(httpResp == null){
			return null;
		}
		
		NewVersionInfo infor = new NewVersionInfo();
		try {
			JSONObject jsonObject = new JSONObject(httpResp);
			infor.mSoftWareId = jsonObject.getString("software_id");
			
			infor.mHasNewVer = jsonObject.getBoolean("has_newer");
			if(infor.mHasNewVer){
				infor.mNewVerNum = jsonObject.getString("version");
				infor.mNewVerDescrip = jsonObject.getString("ver_info");
				infor.mForceInstallFlag = jsonObject.getBoolean("force_flag");			

				JSONArray addrObject = jsonObject.getJSONArray("download_addr");
				int addrLen = addrObject.length();
				List<String> addrs = new ArrayList<String>(addrLen);
				for(int index=0; index<addrLen; index++){
					String addrValue = (String) addrObject.get(index);
					addrs.add(addrValue);
				}
				infor.mAddrs = addrs;
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			infor = null;
		}
		
		return infor;
	
	}

}
