/*
 * Carries the outcome of one request to the observer: a state, the HTTP status code and, depending
 * on the body type, a string or progress counts.
 */
package com.rennevik.http;

import com.rennevik.http.Constants.EHttpResultState;

import java.net.HttpURLConnection;

public class HttpResponse {
	private EHttpResultState mState;
	private int mHTTPRespCode;
	private String mRespStr;
	private String mRespFileName;
	private byte[] mRespStream;
	/**
	 * Filled only on EDownloading progress updates: the declared content length, which is -1 when
	 * unknown, and the bytes written so far.
	 */
	public int mContentTotalLen;
	public int mContentGotLen;

	public void setState(EHttpResultState state){
		mState = state;
	}
	public Constants.EHttpResultState getState(){
		return mState;
	}
	public int getRespCode(){
		return mHTTPRespCode;
	}
	public void setRespCode(int httpResultCode){
		mHTTPRespCode = httpResultCode;
	}

	public String getRespString(){
		return mRespStr;
	}
	public void setRespString(String str){
		mRespStr = str;
	}

	public String getRespFileName(){
		return mRespFileName;
	}
	public void setRespFileName(String filename){
		mRespFileName = filename;
	}

	public byte[] getRespStream(){
		return mRespStream;
	}

	/**
	 * True only for exactly 200; any other 2xx code gives false.
	 */
	public boolean isRespCodeOK(){
		return mHTTPRespCode == HttpURLConnection.HTTP_OK;
	}
}
