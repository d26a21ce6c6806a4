/*
 * Queues protocol request messages, sends them one at a time from a background thread through an
 * HttpEngine, and reports each outcome to the listener registered for that message. sendProtoMsg
 * stores the listener by message id and enqueues the message. processLoop takes the head of the
 * queue, builds either a file-download request or a string request, and records the engine's
 * request id against the message in mHttpReqMsgMap. HttpReqDone is the engine's callback: it maps
 * the request id back to the message, sets its process code and response, and calls the listener.
 * init must run before any other method because it creates the queue, maps, engine and thread, and
 * unInit tears them down.
 */
package com.rennevik.client.app;

import android.content.Context;
import android.util.Log;

import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.AbstrProtoReqMsg.ProcessCode;
import com.rennevik.client.protocol.MsgDownloadFileReq;
import com.rennevik.client.protocol.MsgDownloadFileResp;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.client.protocol.ProtocolConstant.ReqType;
import com.rennevik.client.protocol.Utils;
import com.rennevik.http.Constants.EHttpResultState;
import com.rennevik.http.Constants.ERespBodyType;
import com.rennevik.http.HttpEngine;
import com.rennevik.http.HttpReqObserver;
import com.rennevik.http.HttpRequest;
import com.rennevik.http.HttpResponse;
import com.rennevik.tools.NetworkStateHelper;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProtocolMgr implements HttpReqObserver {
	private static final String LOG_TAG = "ProtocolMgr";
	
	public ProtocolMgr(Context context){
		mContext = context;
	}
	
	public void init(){
		Log.i(LOG_TAG, "init ...");
		mReqMsgQ = new LinkedBlockingQueue<AbstrProtoReqMsg>();
		mMsgListenerMap = new ConcurrentHashMap<Integer, MsgListener>();
		mHttpReqMsgMap = new ConcurrentHashMap<Integer, AbstrProtoReqMsg>();
		mHttpEngine = new HttpEngine(mContext);
		
		mRunFlag = new AtomicBoolean(false);
		mMsgProcessThread = new Thread(new Runnable(){
				@Override
				public void run() {
					processLoop();
				}
			},"ProtocolMgr process");
		// The flag is set before the thread starts so that processLoop does not see false on its
		// first check and exit at once.
		mRunFlag.set(true);
		mMsgProcessThread.start();
	}
	
	public void unInit(){
		// Pending HTTP work is stopped and all tracking cleared before the loop is asked to stop,
		// and join then waits at most for the loop's current iteration, including its 50 ms sleep.
		mHttpEngine.stopAllRequesing();
		mReqMsgQ.clear();
		mMsgListenerMap.clear();
		mHttpReqMsgMap.clear();
		
		mRunFlag.set(false);
		try {
			mMsgProcessThread.join();
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "join process thread cause by " + e.toString());
		}
		Log.i(LOG_TAG, "unInit ");
	}
	
	private void processLoop(){
		Log.i(LOG_TAG, "start processLoop ... ");
		while(mRunFlag.get()){
			try {
				// The queue is polled every 50 ms rather than blocked on, so a cleared run flag is
				// noticed within one interval.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "processLoop sleep err cause by " + e.toString());
			}
			
			// peek leaves the message at the head while it is being dispatched, and it is only
			// removed afterwards by poll.
			AbstrProtoReqMsg msg = mReqMsgQ.peek();
			if ( msg == null){
				continue;
			}
			
			// The network is rechecked for each message because it may have dropped since
			// sendProtoMsg accepted it, and a dropped message with no listener is discarded
			// silently.
			if ( ! NetworkStateHelper.isNetworkAvailable(mContext)){
				mReqMsgQ.poll();
				MsgListener msgCaller =  mMsgListenerMap.remove(msg.getId());
				if ( msgCaller != null){
					msg.setProcessCode(ProcessCode.NETWORK_INVALID);
					msgCaller.done(msg);
				}
				continue;
			}
		
			boolean dispatched;
			if( msg.getReqType() == ReqType.EReq_DownloadFile ){
				dispatched = doDownloadFile((MsgDownloadFileReq)msg);
			}else{
				dispatched = doSendProtocolMsg(msg);
			}
			// The message is removed even when dispatch returned false. The listener of a request
			// HttpEngine refused is then removed and told NETWORK_INVALID.
			mReqMsgQ.poll();
			if ( ! dispatched){
				MsgListener msgCaller =  mMsgListenerMap.remove(msg.getId());
				if ( msgCaller != null){
					msg.setProcessCode(ProcessCode.NETWORK_INVALID);
					msgCaller.done(msg);
				}
			}
		}
	}
	
	/**
	 * Issues a non-POST request whose body is written to the message's file path, with progress
	 * notification on, so HttpReqDone receives EDownloading callbacks before the final state. It
	 * returns true only when the engine gives an id other than -1, and only then records the
	 * id-to-message mapping.
	 */
	private boolean doDownloadFile(MsgDownloadFileReq msg){
		boolean ret = false;
		if( msg != null ){
			// A fixed query suffix is appended to the direct URL of every download.
			String fileUrl = msg.getDirectUrl() + "?v=dfdfdf" ;
			HttpRequest  httpReq = new HttpRequest(fileUrl, ERespBodyType.EFileNormal , this);
			httpReq.setPostFlag(false);
			httpReq.setFullPathFileName(msg.getFilePath());
			httpReq.setNeedNotifyProg(true);
			Log.i(LOG_TAG , "doDownloadFile url =" + fileUrl + ", filePath = " + msg.getFilePath());
			int httpReqId = mHttpEngine.requst(httpReq);
			if( httpReqId == -1 ){
				Log.w(LOG_TAG , "doDownloadFile failed by  mHttpEngine.requst");
			}else{
				mHttpReqMsgMap.put(httpReqId, msg);
				ret = true;
			}
		}
		return ret;
	}
	
	
	private boolean doSendProtocolMsg(AbstrProtoReqMsg msg){
		boolean ret = false;
		if( msg == null){
			return ret;
		}
		String requstUrl = msg.getDirectUrl();
		Map<String , String> httpParams;
		
		// Without a direct URL, the host and parameter names depend on the protocol version:
		// version 1 uses host 1 with "s" and "productName", any other version uses host 2 with
		// "api" and "product_name". For example, version 1 with request URI "list" adds s=list and
		// productName=com.rennevik.client.
		if( requstUrl == null){ 
			String paramService = "api";
			String paramProductName = "product_name";
			String url = Utils.getProtocolHost(2);
			if( msg.getProtocolVer() == 1){
				paramService = "s";
				paramProductName = "productName";
				url = Utils.getProtocolHost(1);
			}
			// The map returned by makeParams is written to below, so it must be mutable.
			httpParams = msg.makeParams();
			httpParams.put(paramService , msg.getReqUri());
			httpParams.put(paramProductName , "com.rennevik.client");
			requstUrl = url;
		}else{
			httpParams = msg.makeParams();
		}
		// "version" is added to every request, so the parameter map always has at least one
		// non-null value and the join helpers always have a trailing "&" to delete.
		httpParams.put("version", "2.3.0.677");
		
		HttpRequest  httpReq;
		// GET URL-encodes values into the query string, POST into the form body.
		if( msg.isGetMethod() ){
			Log.i(LOG_TAG , "is GET request.");
			requstUrl = makeReqUrl(requstUrl, httpParams);
			httpReq = new HttpRequest(requstUrl, ERespBodyType.EString , this);
			httpReq.setPostFlag(false);
		}else{
			httpReq = new HttpRequest(requstUrl, ERespBodyType.EString , this);
			String postMsgBody = makePostReqMsgBody(httpParams);
			Log.i(LOG_TAG , "is POST request, msg body is: " + postMsgBody);
			httpReq.setPostContent(postMsgBody);
			httpReq.setPostFlag(true);
		}
		Log.i(LOG_TAG , "doSendProtocolMsg url =" + requstUrl );
		// An id of -1 means the engine did not accept the request. In that case no mapping is
		// stored, and processLoop reports the failure.
		int httpReqId = mHttpEngine.requst(httpReq);
		if( httpReqId == -1 ){
			Log.w(LOG_TAG , "doSendProtocolMsg failed by  mHttpEngine.requst");
		}else{
			mHttpReqMsgMap.put(httpReqId, msg);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Joins non-null entries with URL-encoded values, e.g. {a=1, b=x&y} -> "a=1&b=x%26y". Null
	 * values are logged and skipped.
	 * The last character is deleted, so the buffer must not be empty; callers always add
	 * "version".
	 */
	private  static  String makePostReqMsgBody(Map<String , String> httpParameters){
	    StringBuffer postMsgBody=new StringBuffer();
	    Set<String> keySet=httpParameters.keySet();
	    for (String key:keySet) {
	    	String value=httpParameters.get(key);
	    	if( value != null ){
	    		postMsgBody.append(key).append("=").append(URLEncoder.encode(value)).append("&");
	    	}else{
	    		Log.w(LOG_TAG, "url params name = " + key);
	    	}
	    }
	    postMsgBody.delete( postMsgBody.length() - 1 , postMsgBody.length() );
	    return postMsgBody.toString();
	}
	private  static  String makeReqUrl(String requsetUrl, Map<String , String> httpParameters){
		if( null != httpParameters && null != requsetUrl){//httpParameters不为空
			StringBuffer sbUrl=new StringBuffer(requsetUrl);
			sbUrl.append("?");
			Set<String> keySet=httpParameters.keySet();
			for (String key:keySet) {
				String value=httpParameters.get(key);
				if( value != null ){
					sbUrl.append(key).append("=").append(URLEncoder.encode(value)).append("&");
				}else{
					Log.w(LOG_TAG, "url params name =" + key);
				}
			}
			sbUrl.delete(sbUrl.length()-1, sbUrl.length());//删除最后一个字符"&"
			return sbUrl.toString();
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the message id once the message is queued, or -1 when the message is null, the
	 * network is down, or the queue rejects it. In the offline case the message gets
	 * NETWORK_INVALID but the listener is not called. The listener is stored before the message is
	 * queued so the processing thread cannot finish the message before its listener is registered.
	 */
	public int sendProtoMsg(AbstrProtoReqMsg protoMsg , MsgListener  msgListener){
		int msgId = -1;
		if( protoMsg == null){
			return msgId;
		}
		if ( ! NetworkStateHelper.isNetworkAvailable(mContext)){
			protoMsg.setProcessCode(ProcessCode.NETWORK_INVALID);
			return msgId;
		}
		if( msgListener != null ){
			mMsgListenerMap.put(protoMsg.getId(), msgListener);
		}
		if ( mReqMsgQ.add(protoMsg) ){
			msgId = protoMsg.getId();
		}else{
			mMsgListenerMap.remove(protoMsg.getId());
			protoMsg.setProcessCode(ProcessCode.QUEUED_FAILED);
		}
		return msgId;
	}
	
	/**
	 * Removes whatever listener is registered for msgId, so later results for that message go
	 * unreported. The listener argument is only checked for null and is not compared with the
	 * stored one.
	 */
	public void invalidMsgListener(int msgId , MsgListener listener){
		if( listener != null ){
			mMsgListenerMap.remove(msgId);
		}
	}
	
	 @Override
    public void HttpReqDone(HttpRequest request, HttpResponse response) {
        if ( null != request && null != response ) {
            // The mapping is removed up front, so a callback for an id no longer tracked (for
            // example after unInit cleared the map) is ignored.
            AbstrProtoReqMsg  msg = mHttpReqMsgMap.remove(request.getId());
            if( msg != null ){
            	if( msg.getReqType() == ReqType.EReq_DownloadFile ){
            		// One response object is created on the first callback and reused, so progress
            		// updates and the final state accumulate in the same instance.
            		MsgDownloadFileResp msgResp = (MsgDownloadFileResp) msg.getResp();
            		if( msgResp == null){
            			msgResp = new MsgDownloadFileResp();
            			msg.setResp(msgResp);
            		}
            		if( response.getState() == EHttpResultState.EOK ){
                    	MsgDownloadFileReq dlReq = (MsgDownloadFileReq)msg;
                    	// The message's file path is replaced with the path the request actually
                    	// reports after the download completes.
                    	dlReq.resetFilePath(request.getFullPathFileName());
            			msg.setProcessCode(ProcessCode.DONE);
            			msgResp.mState = MsgDownloadFileResp.STATE_OK;
            			MsgListener listener =  mMsgListenerMap.remove(msg.getId());
            			if( listener != null){
            				listener.done(msg);
            			}
            		}else if( response.getState() == EHttpResultState.EDownloading ){
            			// keep tracking the request until the download completes
            			mHttpReqMsgMap.put(request.getId(), msg);
            			// The process code is DONE during progress as well, so listeners tell
            			// progress from completion by mState. The listener is read with get rather
            			// than remove so it stays registered for the next callback.
            			msg.setProcessCode(ProcessCode.DONE);
            			msgResp.mTotalFileLen = response.mContentTotalLen;
            			msgResp.mGotFileLen = response.mContentGotLen;
            			msgResp.mState = MsgDownloadFileResp.STATE_PROGRESS;
            			MsgListener listener =  mMsgListenerMap.get(msg.getId());
            			if( listener != null){
            				listener.done(msg);
            			}
            		}else{
            			// Any state other than EOK or EDownloading counts as a failed download,
            			// and the listener is removed after this final notification.
            			msg.setProcessCode(ProcessCode.NETWORK_INVALID);
            			msgResp.mState = MsgDownloadFileResp.STATE_FAIL;
            			MsgListener listener =  mMsgListenerMap.remove(msg.getId());
            			if( listener != null){
            				listener.done(msg);
            			}
            		}
            	}else{
            		Log.i(LOG_TAG , "HttpReqDone got response for "+ msg.getReqType().toString()+
                    		"  resp code: " + response.getRespCode() +"  resp state: "+ response.getState().toString());
            		// The response string is stored only on EOK, so a failed request reaches the
            		// listener with NETWORK_INVALID and whatever response it had before.
            		if( response.getState() == EHttpResultState.EOK ){
            			msg.setProcessCode(ProcessCode.DONE);
            			msg.setResp(response.getRespString());
            		}else{
            			msg.setProcessCode(ProcessCode.NETWORK_INVALID);
            		}
            		MsgListener listener =  mMsgListenerMap.remove(msg.getId());
            		if( listener != null){
            			listener.done(msg);
            		}
            	}
            }
        }
    }
	
	private Context mContext;
	private HttpEngine mHttpEngine = null;
	/**
	 * Maps the engine's request id to the message it carries. An entry lives from dispatch until
	 * the final HttpReqDone callback for that request.
	 */
	private Map<Integer , AbstrProtoReqMsg> mHttpReqMsgMap;
	private Queue<AbstrProtoReqMsg> mReqMsgQ;
	/**
	 * Maps message id to its listener. An entry is removed when the final result is delivered, on
	 * dispatch failure, or by invalidMsgListener.
	 */
	private   Map<Integer, MsgListener> mMsgListenerMap;
	private Thread mMsgProcessThread;
	private AtomicBoolean mRunFlag;
}
