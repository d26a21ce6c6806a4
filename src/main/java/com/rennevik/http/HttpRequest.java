/*
 * Holds one request's URL, expected body type, observer, POST settings and target file path.
 * HttpEngine reads these fields, and for cached files it writes the resolved local path back
 * through setFullPathFileName.
 */
package com.rennevik.http;

import com.rennevik.http.Constants.ERespBodyType;
import com.rennevik.tools.ConcurCircleNum;

public class HttpRequest {
	private static ConcurCircleNum gHttpReqId = new ConcurCircleNum();
	private String mUrl = null;
	private ERespBodyType mRespType;
	private boolean mNeedNotifyProg;
	/**
	 * Holds the full path of the file a body is written to; a file download without the cache ends
	 * as EFailed while it is null.
	 */
	private String mFileSaveDir = null;
	private HttpReqObserver mObserver = null;
	private boolean mPost = false;
	private String mPostContent;
	/**
	 * Each instance takes its id from the shared static gHttpReqId when built, and requst and
	 * requestUrlImage return that id.
	 */
	private int mId = gHttpReqId.getNextNum();
	
	public HttpRequest(String url, ERespBodyType type, HttpReqObserver observer){
		mUrl = url;
		mRespType = type;
		mObserver = observer;
	}
	public int getId(){
		return mId;
	}
	public String getUrl(){
		return mUrl;
	}
	public Constants.ERespBodyType getRespBodyType(){
		return mRespType;
	}
	public String getFullPathFileName(){
		return mFileSaveDir;
	}
	public void setFullPathFileName(String dir){
		mFileSaveDir = dir;
	}
	public void setNeedNotifyProg(boolean flag){
		mNeedNotifyProg = flag;
	}
	public boolean getNeedNotifyProg(){
		return mNeedNotifyProg;
	}

	public HttpReqObserver getCaller(){
		return mObserver;
	}
	public void setPostFlag(boolean post){
		mPost = post;
	}
	public boolean getPostFlag(){
		return mPost;
	}
	public String getPostContent(){
		return mPostContent;
	}
	public void setPostContent(String content){
		mPostContent = content;
	}
}
