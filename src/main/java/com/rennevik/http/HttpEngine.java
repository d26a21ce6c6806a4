/*
 * Runs HTTP requests on background thread pools and reports each result to the request's observer.
 * Callers pass an HttpRequest to requst or requestUrlImage, and each queues an HttpTask on one of
 * two pools. The task either answers a file request from the shared HttpFileCache, or opens an
 * HttpURLConnection and reads the body as a string or into a file. It then calls HttpReqDone with
 * an HttpResponse. The constructor creates both pools and the cache, and stopAllRequesing tears
 * them down together.
 */
package com.rennevik.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rennevik.client.app.Config;
import com.rennevik.http.Constants.EHttpResultState;
import com.rennevik.http.Constants.ERespBodyType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpEngine {
	/**
	 * ThreadPoolExecutor adds threads past the core count only when its queue refuses a task. With
	 * the unbounded LinkedBlockingQueue used below, each pool therefore runs at most its core
	 * count of threads, and further tasks wait in the queue.
	 */
	private static final int CORE_THREAD_NUM = 2, MAX_THREAD_NUM = 4;
	private static final int KEEP_ALIVE_SECOND = 60;
	private static final String LOG_TAG = "HttpEngine";
	private static final int CORE_THREAD_NUM_IMAGE_FILE = 2, MAX_THREAD_NUM_IMAGE_FILE = 4;

	private ExecutorService mExecutorService = null;
	private ExecutorService mDownLoadImageFileExecutorService = null;

	private static final int IMAGE_FILE_THREAD_PRIORITY = Thread.NORM_PRIORITY;
	/**
	 * Connect and read timeouts in milliseconds, applied to every connection; a
	 * SocketTimeoutException is the only failure that is retried.
	 */
	private int mConnTimeout = 10000;
	private int mSockTimeout = 10000;
	/**
	 * Total attempts allowed when each attempt ends in a socket timeout; run counts its own copy
	 * down on every timeout.
	 */
	private static final int NET_CONN_TIMERS = 5;
	private static final int FILE_BUFFER_LEN = 4096;
	private static final int TXT_BUFFER_LEN = 1024;
	/**
	 * Shared cache from TempFileCache; while it is non-null, EFile requests are answered from it
	 * instead of being downloaded. stopAllRequesing sets it to null.
	 */
	private HttpFileCache mFileCache = null;

	private Context mContext;
	
	public HttpEngine(Context context){
		mContext = context;
		mExecutorService = new ThreadPoolExecutor(CORE_THREAD_NUM, MAX_THREAD_NUM,
				KEEP_ALIVE_SECOND, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		// Only the image/file pool uses this factory to set thread priority; the general pool
		// keeps the executor's default factory.
		ThreadFactory contrialFactory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setPriority(IMAGE_FILE_THREAD_PRIORITY);
				return thread;
			}
		};
		mDownLoadImageFileExecutorService = new ThreadPoolExecutor(CORE_THREAD_NUM_IMAGE_FILE, 
				MAX_THREAD_NUM_IMAGE_FILE,KEEP_ALIVE_SECOND, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>(),contrialFactory);

		// Must run after both pools are assigned, since it casts and configures both fields.
		setCoreThreadTimeout();
		
		Log.i(LOG_TAG,"get a cache.");
		mFileCache = TempFileCache.instance(mContext);
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setCoreThreadTimeout(){
		if(Build.VERSION.SDK_INT >= 9){
			if (mExecutorService instanceof ThreadPoolExecutor){
				ThreadPoolExecutor executor = (ThreadPoolExecutor)mExecutorService;
				executor.allowCoreThreadTimeOut(true);
			}
			
			if (mDownLoadImageFileExecutorService instanceof ThreadPoolExecutor){
				ThreadPoolExecutor executor = (ThreadPoolExecutor)mDownLoadImageFileExecutorService;
				executor.allowCoreThreadTimeOut(true);
			}
		}
	}
	/**
	 * Interrupts running tasks and drops queued ones in both pools, then releases and clears the
	 * cache. A shut-down ThreadPoolExecutor rejects new tasks, so later requst or requestUrlImage
	 * calls throw, and getDatabaseItemCount needs the cache cleared here.
	 */
	public void stopAllRequesing(){
		Log.i(LOG_TAG,"stopAllRequesing.");
		mExecutorService.shutdownNow();
		mDownLoadImageFileExecutorService.shutdownNow();
		if (mFileCache != null){
			mFileCache.unInitCache();
			mFileCache = null;
		}
	}
	/**
	 * Handles one queued request and ends with one final observer callback; file downloads may
	 * send progress callbacks before it. Every callback runs on the pool thread.
	 */
	private class HttpTask implements Runnable{
		private HttpRequest mReq;

		public HttpTask(HttpRequest req){
			mReq = req;
		}

		public void run() {
			// A null request or URL ends the task without any callback.
			if (mReq != null && mReq.getUrl() != null)
			{
				// EFile requests never touch the network while a cache exists; EFileNormal
				// requests always download.
				if (mFileCache != null && mReq.getRespBodyType() == ERespBodyType.EFile){
					getUrlFileFromCache();
					return;
				}

				// try to download; only a socket timeout is retried
				boolean fReload = true;
				// One response object is reused across attempts, so a retried request reports the
				// state set by its last attempt.
				HttpResponse resp = new HttpResponse();
				int retry = NET_CONN_TIMERS;
				// Example: five timeouts in a row take retry from 5 down to 0; the fifth sets
				// fReload false and the loop ends with EConnTimeout.
				do {
					HttpURLConnection conn = null;
					try {
						URL url = new URL(mReq.getUrl());
						conn = (HttpURLConnection)url.openConnection();
						// add User-Agent
						String userAgent = Config.getValue(Config.CONFIG_KEY_USER_AGENT,"");
						// An empty configured value leaves the header unset here.
						if (userAgent.length() != 0){
							Log.i(LOG_TAG, "User-Agent: " + userAgent);
							conn.setRequestProperty("User-Agent", userAgent);
						}

						conn.setConnectTimeout(mConnTimeout);
						conn.setReadTimeout(mSockTimeout);

						// The body is written before getResponseCode, which sends the request and
						// waits for the status; without the POST flag the connection is opened
						// implicitly by getResponseCode.
						if (mReq.getPostFlag()){
							Log.i(LOG_TAG,"post");
							String content = mReq.getPostContent();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setRequestMethod("POST");
							conn.setRequestProperty ("Content-type", "x-www-form-urlencoded;charset=UTF-8");
							conn.setUseCaches (false);
							conn.connect();
							String des = new String(content.getBytes("UTF-8"));
							conn.getOutputStream().write(des.getBytes());
							conn.getOutputStream().flush();
							conn.getOutputStream().close();
						}

						int respCode = conn.getResponseCode();
						resp.setRespCode(respCode);
						// Any status other than exactly 200 ends as EHTTPErr, and no body is read.
						if (respCode != HttpURLConnection.HTTP_OK){
							resp.setState(EHttpResultState.EHTTPErr);
						}
						else {
							InputStream in = conn.getInputStream();

							conn.getContentType();

							if (mReq.getRespBodyType() == ERespBodyType.EString){
								int len = conn.getContentLength();
								// A body whose declared length is 2097152 bytes (2 MiB) or more is
								// not read, while an unknown length (-1) passes. A declared length
								// of 3000000 leaves the string null and the state becomes
								// ERespondLenOutofMax, as does an empty body.
								if (len < 2097152){
									String respStr = readStringResp(in,"UTF-8");
									resp.setRespString(respStr);
								}

								if ((resp.getRespString() != null) && (resp.getRespString().length() != 0)){
									resp.setState(EHttpResultState.EOK);
								}
								else {
									resp.setState(EHttpResultState.ERespondLenOutofMax);
								}
							}
							else if (mReq.getRespBodyType() == ERespBodyType.EStream){

							}
							else if ((mReq.getRespBodyType() == ERespBodyType.EFile) ||
									(mReq.getRespBodyType() == ERespBodyType.EFileNormal)){
								if (mReq.getFullPathFileName() != null){
									int totallen = conn.getContentLength();
									// Because the declared length is passed in, the write succeeds
									// only if exactly that many bytes arrive.
									if (!readFileResp(in,mReq.getFullPathFileName(),mReq,totallen)){
										Log.e(LOG_TAG,"fail to readFileResp !");
										resp.setState(EHttpResultState.EFailed);
									}else{
										resp.setState(EHttpResultState.EOK);
									}
								}
								else {
									resp.setState(EHttpResultState.EFailed);
								}
							}
							in.close();
						}
						// Reached after any completed exchange, whatever its status, so only a
						// timeout repeats the loop.
						fReload = false;
					} catch (IllegalStateException ise) {
						fReload = false;
						resp.setState(EHttpResultState.EFailed);
						Log.w(LOG_TAG, "failed to do http req by " + ise.toString());
					} catch (MalformedURLException e) {
						fReload = false;
						resp.setState(EHttpResultState.EBadURL);
						Log.w(LOG_TAG, "failed to do http req by " + e.toString());
					} catch (IOException e) {
						// A timeout retries while attempts remain; any other I/O error ends the
						// loop as EFailed.
						if (e instanceof SocketTimeoutException){
							if (--retry == 0){
								fReload = false;
							}
							resp.setState(EHttpResultState.EConnTimeout);
						}
						else{
							fReload = false;
							resp.setState(EHttpResultState.EFailed);
						}
						Log.w(LOG_TAG, "failed to do http req by " + e.toString());
					}	finally {
						if (fReload) Log.w(LOG_TAG, "retry to do http req ...  ");

						// Each attempt disconnects its own connection before the next attempt
						// opens another.
						if (conn != null) {
							conn.disconnect();
							conn = null;
						}
					}
				} while (fReload);

				// Final callback for the download path; getUrlFileFromCache makes its own.
				if (mReq.getCaller() != null){
					mReq.getCaller().HttpReqDone(mReq,resp);
				}
			}
		}
		/**
		 * Answers an EFile request from the cache. When the cache returns a non-null File, its
		 * path is stored into the request and the result is EOK with code 200. The existence, type
		 * and length checks only log and leave that state unchanged.
		 */
		private void getUrlFileFromCache(){
			HttpResponse resp = new HttpResponse();
			// The field is read once, so the null check and the call use the same reference even
			// if stopAllRequesing clears it meanwhile.
			HttpFileCache cache = mFileCache;
			File localFile = (cache == null) ? null : cache.getRemoteFile(mReq.getUrl());
			if (localFile == null){
				Log.w(LOG_TAG,"TempFileCache.getRemoteFile return a null.");
				resp.setState(EHttpResultState.EFailed);
			}
			else {
				if (!localFile.exists()){
					Log.e("TempFileCache","TempFileCache.getRemoteFile return a not exist file.");
				}
				if (!localFile.isFile()){
					Log.e("TempFileCache","TempFileCache.getRemoteFile return not a file.");
				}
				if (localFile.length() == 0){
					Log.e("TempFileCache","TempFileCache.getRemoteFile return a length==0 file.");
				}
				mReq.setFullPathFileName(localFile.getPath());
				resp.setState(EHttpResultState.EOK);
				resp.setRespCode(HttpURLConnection.HTTP_OK);
			}

			if (mReq.getCaller() != null){
				mReq.getCaller().HttpReqDone(mReq,resp);
			}
		}

		/**
		 * Copies the stream into filePath, replacing any existing file, and returns true only when
		 * the bytes copied equal totallen. With no declared length (-1) the count never matches,
		 * so the result is false. The loop makes at most two attempts and stops early only on
		 * success.
		 */
		private boolean readFileResp(InputStream inStream, String filePath,
				HttpRequest req,int totallen) {
			boolean result = false;
			if (inStream != null && filePath != null) {
				File file =  new File(filePath);
				int retry = 0; 
				while(retry < 2){
					retry++;
					OutputStream output = null;
					if (file.exists()){
						if (!file.delete()){
							Log.e("HttpEngine"," failed to delete the existed file !!!");
						}
					}
					try {
						if (!file.createNewFile()){
							Log.w(LOG_TAG," failed to createNewFile !!!");
							continue;
						}
					} catch (IOException e) {
						Log.w(LOG_TAG, "1 failed to readFileResp by " + e.toString());
						continue;
					}
					try {
						output = new FileOutputStream(file);
						byte[] buffer =new byte[FILE_BUFFER_LEN];
						int len = 0;
						int total = 0;
						do {
							len = inStream.read(buffer);
							if (len > 0) {
								output.write(buffer, 0, len);
								total += len;

								// With progress enabled, each chunk sends an EDownloading response
								// holding the running total and the declared length. A 10000-byte
								// body read in full 4096-byte chunks reports 4096, 8192 and 10000.
								if (req != null && req.getCaller() != null && req.getNeedNotifyProg()){
									//notify app for progress rate in normal way
									HttpResponse resp = new HttpResponse();
									resp.mContentTotalLen = totallen;
									resp.mContentGotLen = total;
									resp.setState(EHttpResultState.EDownloading);
									resp.setRespCode(HttpURLConnection.HTTP_OK);
									req.getCaller().HttpReqDone(req,resp);
								}
							}
						} while (len != -1);
						if (total == totallen){
							output.flush();
							result = true;
						}
					} catch (FileNotFoundException e) {
						Log.w(LOG_TAG, "failed to readFileResp by " + e.toString());
					} catch (IOException e) {
						Log.w(LOG_TAG, "2 failed to readFileResp by " + e.toString());
					} finally{
						if (output != null){
							try {
								output.close();
							} catch (IOException e) {
								Log.w(LOG_TAG, "when close ouput failed to readFileResp by " + e.toString());
								continue;
							}
						}
						if (result)
							break;
					}
				}
				Log.d(LOG_TAG," after wrote file's Len "+file.length()+", resp contentTotal="+totallen);
			}
			return result;
		}
		/**
		 * Reads the stream to its end into memory and decodes it with charsetName. An IOException
		 * keeps the bytes read so far, while a NullPointerException or IndexOutOfBoundsException
		 * discards them. It returns an empty string, never null, when nothing was read or the
		 * charset is unsupported, and run treats that as ERespondLenOutofMax.
		 */
		private String readStringResp(InputStream inSream, String charsetName) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[TXT_BUFFER_LEN];
			try {
				int len = 0;
				while ((len = inSream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} catch (IOException e) {
				Log.w(LOG_TAG, "readStringResp failed by " + e.toString());
			}catch (NullPointerException e){
				outStream.reset();
				Log.w(LOG_TAG, "readStringResp failed by " + e.toString());
			}catch (IndexOutOfBoundsException e){
				outStream.reset();
				Log.w(LOG_TAG, "readStringResp failed by " + e.toString());
			}

			String respBody = null;
			if (outStream.size() > 0) {
				byte[] data = outStream.toByteArray();
				Log.d(LOG_TAG, "readStringResp got toByteArray len ="+data.length);
				try {
					respBody = new String(data, charsetName);
					Log.d(LOG_TAG, "readStringResp got len ="+respBody.length());
				} catch (UnsupportedEncodingException e) {
					respBody = new String();
					Log.w(LOG_TAG, "readStringResp failed by " + e.toString());
				}
			}else{
				respBody = new String();
			}
			try {
				outStream.close();
			} catch (IOException e) {
				Log.w(LOG_TAG, "readStringResp failed by " + e.toString());
			}
			return respBody;
		}
	}

	/**
	 * Queues req on the general pool and returns its id. It returns -1 without queuing when req or
	 * its observer is null. Results arrive only through the observer.
	 */
	public int requst(HttpRequest req){
		int reqID = -1;
		if (req != null && req.getCaller() != null){
			mExecutorService.execute(new HttpTask(req));
			reqID = req.getId();
		}

		return reqID;
	}

	/**
	 * Same contract as requst, but on the separate image/file pool, so these downloads wait in
	 * their own queue apart from general requests.
	 */
	public int requestUrlImage(HttpRequest req){
		int reqID = -1;
		if (req != null && req.getCaller() != null){

			mDownLoadImageFileExecutorService.execute(new HttpTask(req));
			reqID = req.getId();
		}

		return reqID;
	}
	
	/**
	 * Delegates to the cache, so it works only until stopAllRequesing sets mFileCache to null.
	 */
	public int getDatabaseItemCount(){
		return mFileCache.getDatabaseItemCount();
	}
}
