/*
 * Runs a JavaScript parsing library inside a WebView and passes its results to an observer. init
 * must run first: it turns off cookies and caching, installs a client that marks the page as
 * loaded, exposes this object to the page's script and loads the bundled HTML asset. The parse
 * methods then hand a JSON request to the page through javascript: URLs. The script answers by
 * calling parse_resp, parse_live_resp, get_definition_resp, log and http_request on this object.
 * http_request blocks while the URL goes through the app's protocol layer, then waits on a latch
 * that the reply listener releases.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennevik.client.app.JSParsedData;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgJSParseHTTPReq;
import com.rennevik.client.protocol.MsgJSParseHttpResp;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsVideoPlayParser {
	private final static String LOG_TAG = "JsVideoPlayParser";
	private final static String JSInterfaceName = "TargetvClient";
	
	/**
	 * Static, so every parser instance shares it, and only one http_request runs at a time across
	 * all instances.
	 */
	private final static Object HttpReqLock = new Object();
	
	private Context mContext;
	private WebView mWebView;
	private IParsObserver mObserver;
	
	/**
	 * Set by onPageFinished and never cleared here; parseVideo and parseLiveReview do nothing
	 * until it is true.
	 */
	private boolean mFinishLoadWebView;
	/**
	 * Set only through setResumeState; while false, http_request answers the script with an empty
	 * string.
	 */
	private boolean mIsResume;
	/**
	 * Non-null only while a request is waiting for its reply; requestHttp refuses a new request
	 * while one is set.
	 */
	private CountDownLatch mHttpReqDoneSignal = null;
	/**
	 * Written by proceRespHttp before the latch is counted down, and read by requestHttp after
	 * await returns.
	 */
	private String mJSHttpRespContent = null;
	
	public JsVideoPlayParser(Context context,WebView webview, IParsObserver observer){
		mContext = context;
		mWebView = webview;
		mObserver = observer;
		assert(webview != null);
	}
	
	public void init(){
		// Cookies are refused and the stored ones wiped, so pages fetched by the script start
		// without saved session state.
		CookieSyncManager.createInstance(mContext);
		  CookieManager cookieManager = CookieManager.getInstance();  
	      cookieManager.setAcceptCookie(false);  
	      cookieManager.removeAllCookie();  
	      CookieSyncManager.getInstance().sync();
		  mWebView.getSettings().setJavaScriptEnabled(true);
		  mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		  mWebView.getSettings().setAppCacheEnabled(false);
		  mWebView.getSettings().setAppCacheMaxSize(1);
		  mWebView.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
					Log.i(LOG_TAG, "webview has loaded for " + url);
					// Runs for every finished page load, so any later navigation of this WebView
					// also reports to the observer.
					mFinishLoadWebView = true;
					
					if ( mObserver != null ){
						mObserver.onPageLoadFinished();
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					AndroidTools.ToastShow(mContext, "webview has onReceivedError for " + failingUrl, true);
				}
		  });
		  // The page's script reaches the public methods of this object under the name
		  // TargetvClient.
		  mWebView.addJavascriptInterface( this, JSInterfaceName);
		  Map<String, String> headers = new HashMap<String, String>(2);
		  headers.put("Pragma", "no-cache");
		  headers.put("Cache-Control", "no-cache");
		  mWebView.loadUrl("file:///android_asset/videoplayparser.html");
	}
	public void setResumeState(boolean isResume){
		mIsResume = isResume;
	}
	/**
	 * Returns true only when the request was handed to the page; the parsed result arrives later
	 * through a callback. An empty parseInfo starts a new object, and malformed parseInfo throws
	 * JSONException, which yields false. episodeId is stored as text, so 42 becomes "42", while
	 * version stays a number.
	 */
	public boolean parseVideo( String siteName , int episodeId,String pageUrl,int version,String parseInfo, String videoUrl ){
		boolean success = false;
		if( !mFinishLoadWebView ){
			Log.w(LOG_TAG, "web view not loaded.");
		}else{
			try {
				JSONObject jsonObject;
				if ( StringUtils.IsEmpty(parseInfo) ){
					jsonObject = new JSONObject();
				}else{
					jsonObject = new JSONObject(parseInfo);
				}
				jsonObject.put("siteName", siteName);
				jsonObject.put("episodeId", Integer.valueOf(episodeId).toString() );
				jsonObject.put("pageUrl", pageUrl);
				jsonObject.put("version", version);
				
			    jsonObject.put("videoUrl", videoUrl == null ? "" : videoUrl );
			    
			    String str_json = jsonObject.toString();
				Log.i(LOG_TAG, "to parse(json): " + str_json);
				// The JSON sits inside single quotes in a javascript: URL, so it must be escaped
				// to survive as one string literal.
				mWebView.loadUrl("javascript:android_parse('" + escapeForJsLiteral(str_json) + "')");
				success = true;
			} catch (JSONException e) {
				Log.w(LOG_TAG, "fail to jsParseVideo by " + e.toString());
			}
		}
		return success;
	}
	
	/**
	 * siteName and parseType are fixed here; only the four arguments vary between calls.
	 */
	public boolean parseLiveReview( String type , String channle, String startTime, String endTime ){
		boolean success = false;
		Log.i(LOG_TAG, "parseLiveReview");
		if( !mFinishLoadWebView ){
			Log.w(LOG_TAG, "web view not loaded.");
		}else{
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("siteName", "cntv");
				jsonObject.put("parseType", "live");
				jsonObject.put("type", type );
				jsonObject.put("channel", channle );
				jsonObject.put("starttime", startTime );
				jsonObject.put("endtime", endTime );

				String str_json = jsonObject.toString();
				Log.i(LOG_TAG, "to parse(json): " + str_json);
				mWebView.loadUrl("javascript:android_parse('" + escapeForJsLiteral(str_json) + "')");
				success = true;
			} catch (JSONException e) {
				Log.w(LOG_TAG, "fail to jsParseVideo by " + e.toString());
			}
		}
		return success;
	}
	
	/**
	 * Does not check mFinishLoadWebView, so it returns true even when the page has not loaded yet.
	 */
	public boolean parseLiveStreamUrl(String site, String pageUrl, String videoType,String mediaType){
		
		boolean success = true;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("siteName", site );
			jsonObject.put("pageUrl", pageUrl );
			jsonObject.put("videoType", videoType );
			jsonObject.put("mediaType", mediaType );
			String str_json = jsonObject.toString();
			Log.i(LOG_TAG, "parse parameter: " + str_json);
			mWebView.loadUrl("javascript:android_parse('" + escapeForJsLiteral(str_json) + "')");
		}  catch (JSONException e) {
			Log.w(LOG_TAG, "fail to jsParseVideo by " + e.toString());
			success = false;
		}
        return success ;
	} 
	
	/**
	 * Keeps the JSON intact inside a single-quoted JS literal. Backslash and quote are escaped, so
	 * {"a":"it's"} becomes {"a":"it\'s"}. A percent sign becomes \x25, which the script still
	 * reads as a literal percent sign. U+2028 and U+2029 end lines in older JavaScript, so they
	 * are written as escapes.
	 */
	private static String escapeForJsLiteral(String json) {
		StringBuilder out = new StringBuilder(json.length() + 16);
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '%':
				out.append("\\x25");
				break;
			case '\u2028':
				out.append("\\u2028");
				break;
			case '\u2029':
				out.append("\\u2029");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * No loaded check; the answer comes back through get_definition_resp.
	 */
	public boolean parseDefinitionList(){
		Log.i(LOG_TAG, "parseDefinitionList");
		mWebView.loadUrl("javascript:android_get_definition()");
		return true;
	}
	
	public String showToast() {  
		String toastStr = "Toast by js lib"; 
		Log.i(LOG_TAG, toastStr + " ");  
		return toastStr;  
	}  
	
	public void checkReturnParamToJs(String str) {  
		AndroidTools.ToastShow(mContext, str, false); 
	}  
	
	public void log(String logTxt) {  
		if ( !StringUtils.IsEmpty( logTxt )){
			Log.i(LOG_TAG, "Log infor from js : " + logTxt );  
		}
	}  
	
	/**
	 * isOK arrives as text. A null or "false" flag or an empty payload means failure, and so does
	 * any flag other than "true". "true" counts as success only if JSParsedData.parse returns
	 * non-null.
	 */
	public void parse_resp(String isOK, String str_json_resp) {
		Log.i(LOG_TAG, "parse_resp is called. result: \n" + str_json_resp);
		if ( isOK == null || "false".equals(isOK)
				|| StringUtils.IsEmpty(str_json_resp) ){
			Log.w(LOG_TAG, "parse_resp parameter isOK is null or str_json_resp is empty.");
			if ( mObserver != null ){
				mObserver.onParseFinished(false,null);
			}
			return;
		}
		if ( isOK.equals("true") ){
			JSParsedData resultData = JSParsedData.parse(str_json_resp);
			if ( resultData != null ){
				Log.i(LOG_TAG, "JS parse_resp OK for this video... " );
				if ( mObserver != null ){
					mObserver.onParseFinished(true,resultData);
				}
			}else{
				Log.e(LOG_TAG, "resultData is null." );
				if ( mObserver != null ){
					mObserver.onParseFinished(false,null);
				}
			}
		}else{
			Log.e(LOG_TAG, "JS parse_resp ERROR !!!");
			if ( mObserver != null ){
				mObserver.onParseFinished(false,null);
			}
		}
	}  
	
	/**
	 * Called by the page's script. Returns an empty string when the type or URL is empty or the
	 * state is not resumed. The lock is held for the whole request, so concurrent script calls
	 * queue behind it.
	 */
	public String http_request(String str_type,String str_url) {
		String result = "";
		String resultUtf = "";
		if( StringUtils.IsEmpty(str_url)
		        || StringUtils.IsEmpty(str_type)
		        || !mIsResume){
			Log.e(LOG_TAG, "http_request parameters is empty! or mIsResume == false.");
			return result;
		}
		Log.i(LOG_TAG, "JS parse http_request url = " + str_url);
		synchronized ( HttpReqLock ){
			result = requestHttp(str_url);
			Log.i(LOG_TAG, "requestHttp return =" + result);
			// re-decode the response when it declares an encoding other than utf-8
			if(!((result.indexOf("encoding=\"")==-1)||(result.indexOf("\"",result.indexOf("encoding=\"")+10) == -1))) {
			String encode = result.substring(result.indexOf("encoding=\"")+10, result.indexOf("\"", (result.indexOf("encoding=\"")+10)));
			if (!StringUtils.IsEmpty(encode) && !encode.equalsIgnoreCase("utf-8")) {
					try {
						resultUtf = new String(result.getBytes(),encode);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Log.i(LOG_TAG, "http_request " + " UnsupportedEncodingException");
						// This literal text, not an empty string, is what the script receives when
						// the declared encoding is not supported.
						return "UnsupportedEncodingException";
					}
					Log.i(LOG_TAG, "http_request resultUtf: " + resultUtf );
					return resultUtf;
				}
			}
			Log.i(LOG_TAG, "http_request result: " + result );
		}	
		return result;
	}  
	
	/**
	 * Unlike parse_resp, a null isOK is not a failure here: any flag other than "false" with a
	 * non-empty payload goes on to parsing.
	 */
	public void parse_live_resp(String isOK, String str_json_resp) {
		Log.i(LOG_TAG, "parse live result: " + str_json_resp);
		if ( "false".equals(isOK)
				|| StringUtils.IsEmpty(str_json_resp) ){
			if ( mObserver != null ){
				mObserver.onParseFinished(false,null);
			}
		}else{
			JSParsedData resultData = JSParsedData.parse(str_json_resp);
			if ( resultData != null ){
				Log.i(LOG_TAG, "JS parse_resp OK for this live tv... " );
				resultData.toString();
				if ( mObserver != null ){
					mObserver.onParseFinished(true,resultData);
				}
			}else{
				Log.e(LOG_TAG, "resultData is null." );
				if ( mObserver != null ){
					mObserver.onParseFinished(false,null);
				}
			}
		}
	}  
	
	/**
	 * With no observer registered, the definition payload is never parsed.
	 */
	public void get_definition_resp(String isOK, String str_json_resp) {
		Log.i(LOG_TAG, "get_definition_resp : " + str_json_resp);
		if ( isOK == null 
				|| StringUtils.IsEmpty(str_json_resp) ){
			Log.i(LOG_TAG, "parse_resp parameter isOK is null or str_json_resp is empty.");
			if ( mObserver != null ){
				mObserver.onGetDefinitionListFinished(false,null);
			}
		}else{
			
			if( isOK.equals("true") ){
				if ( mObserver != null ){
					List<String> definitions = parseDefinitionJsonResp(str_json_resp);
					if ( definitions != null ){
						mObserver.onGetDefinitionListFinished(true,definitions);
					}else{
						mObserver.onParseFinished(false,null);
					}
				}
			}else{
				Log.e(LOG_TAG, "JS get_definition_resp ERROR !!!");
				if ( mObserver != null ){
					mObserver.onParseFinished(false,null);
				}
			}
			
		}
	}  
	
	/**
	 * Returns an empty string when another request is still pending, when the context is not a
	 * BaseActivity, when sending fails or when the wait is interrupted. The finally block clears
	 * the latch, so a later call is not refused.
	 */
	private String requestHttp(String url){
		if ( mHttpReqDoneSignal != null ){
			return "";
		}
		if ( !(mContext instanceof BaseActivity)){
			Log.e(LOG_TAG, "mContext isn't BaseActivity !!");
			return "";
		}
		BaseActivity activity = (BaseActivity)mContext;
		MsgJSParseHTTPReq httpReq = new MsgJSParseHTTPReq( url );
		// the latch is set before sending, so a reply that comes at once still counts it down
		mHttpReqDoneSignal = new CountDownLatch(1);
		// A return of -1 is treated as a failed send: the latch is cleared and the method returns
		// without waiting.
		if ( -1 == activity.getApp().sendProtocolMsg(httpReq, new MsgListener(){

			@Override
			public void done(AbstrProtoReqMsg reqMsg) {
				// Null or mismatched replies still go through proceRespHttp, so the waiting thread
				// wakes with an empty string.
				if ( reqMsg == null
						|| !ProtocolConstant.ReqType.EReq_JSHttpReq.equals( reqMsg.getReqType())){
					proceRespHttp( "" );
					return;
				}
				MsgJSParseHttpResp msgResp = (MsgJSParseHttpResp)(reqMsg.getResp());
				if ( msgResp != null ){
					proceRespHttp( msgResp.getHttpResp() );
				}else{
					proceRespHttp( null );
				}
			}
			
		}) ){
			mHttpReqDoneSignal = null;
			return "";
		}	
		
		// block until the listener delivers the response
		try {
			mHttpReqDoneSignal.await();
		} catch (InterruptedException e) {
			Log.e(LOG_TAG,"http_request InterruptedException !!");
			return "";
		} finally {
			mHttpReqDoneSignal = null;
		}
		return mJSHttpRespContent;
	}
	
	/**
	 * Null and empty content are both stored as an empty string before the waiter is released.
	 * With no latch set, the value is stored but nobody reads it.
	 */
	private void proceRespHttp(String content){
		if ( StringUtils.IsEmpty( content )){
			mJSHttpRespContent = "";
		}else{
			mJSHttpRespContent = content;
		}
		if ( mHttpReqDoneSignal != null ){
			mHttpReqDoneSignal.countDown();
		}
	}
	/**
	 * Produces a flat list that alternates name and tip. Payloads without "{" use the old format,
	 * a quoted list: ["hd","sd"] splits into ["hd" and "sd"]. The leading [ is cut, leaving "hd",
	 * and the last two characters are cut, leaving "sd. The text between the first quotes then
	 * gives hd and sd.
	 */
	private List<String> parseDefinitionJsonResp(String resp) {
		
		List<String> list = new ArrayList<String>();
		if (!resp.contains("{"))
		{
			Log.i(LOG_TAG,"old parse lib.");
			String temp[] = resp.split(",");
			int count = temp.length;
			temp[0] = temp[0].substring(1);
			int tempEndItemLength = temp[count-1].length();
			temp[count-1] = temp[count-1].substring(0,tempEndItemLength-2);
			// Even i takes name i/2; odd i adds a fixed tip chosen by position, and the fifth and
			// later names all get the last tip.
			for(int i=0;i<temp.length*2;i++)
			{
				if(i%2==0)
				{
					temp[i/2] = temp[i/2].split("\"")[1];
					list.add(temp[i/2]);
				}
				else
				{
					String tip = null;
					switch (i) {
					case 1:
						tip = "1M带宽以下推荐";
						break;
					case 3:
						tip = "1M带宽以上推荐";
						break;
					case 5:
						tip = "2M带宽以上推荐";
						break;
					case 7:
						tip = "4M带宽以上推荐";
						break;
					case 9:
						tip = "6M带宽以上推荐";
						break;
					default:
						tip = "6M带宽以上推荐";
					    break;
					}
					list.add(tip);
				}
			}
			return list;
		}
		// New format: a JSON array of objects with name and tip, flattened in the same order. A
		// JSON error returns null.
		Log.i(LOG_TAG,"new parse lib.");
		try {
			JSONArray definitionArray = new JSONArray(resp);
			for(int i=0;i<definitionArray.length();i++)
			{
				JSONObject jsonItem = definitionArray.getJSONObject(i);
				list.add(jsonItem.getString("name"));
				list.add(jsonItem.getString("tip"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**
	 * When isOK is false, the data passed to onParseFinished and onGetDefinitionListFinished is
	 * always null.
	 */
	public interface IParsObserver {
		void onPageLoadFinished();
		void onParseFinished(boolean isOK,JSParsedData data);
		void onGetDefinitionListFinished(boolean isOK,List<String> definition);
	}
}
