package com.rennevik.http;

/**
 * 
 * class HttpReq Done results constants is in Constants.java. 
 * 
 */
public interface HttpReqObserver {
	/**
	 * Runs on an engine pool thread. A file download with progress enabled can call this many
	 * times with EDownloading before the final state.
	 */
	public void HttpReqDone(HttpRequest req, HttpResponse resp);
}
