/*
 * Downloads files over HTTP into a cache directory and maps each URL to its local file through a
 * CacheMap database, returning the stored file when both the record and the file on disk are
 * valid. A single shared instance picks the directory, derives a space budget from free storage,
 * and starts a Deleter thread that trims database entries every three seconds once used space
 * nears that budget. A broadcast receiver starts, at most once, a low-priority sweep that deletes
 * directory files found neither in the database nor among downloads in progress, unless Config
 * already records the sweep as finished. mDownloadingNames is the shared state that stops the
 * sweep from deleting a file still being written, and unInitCache sets a stop flag that only the
 * sweep reads.
 */
package com.rennevik.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.StatFs;
import android.util.Log;

import com.rennevik.client.app.Config;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.ConcurCircleNum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** download the file and get the file path
 *  1.delete cached files when the used space reaches the limit
 *  also
 *  2.delete the file which is not exist in database but in the file directory(on check broadcast)
 */
public class TempFileCache extends AbstractHttpFileCache {
    private static final String LOG_TAG = "TempFileCache";
    private static final int FILE_BUFFER_LEN = 4096;
    /**
     * Created lazily by instance() and never cleared in this class, so the first caller's context
     * is the one kept.
     */
    private static TempFileCache mTempFileCache = null;
    private Context mContext=null;  
    private String mCachePath=null;
    private CacheMap mCacheMap=null;
    /**
     * Connect and read timeouts in milliseconds; a read timeout surfaces as
     * SocketTimeoutException, which requestInternet retries.
     */
    private int mConnTimeout=6000;
    private int mSockTimeout=10000;
    /**
     * Budget in MB for cached data and the margin below it that triggers trimming; set from free
     * space at construction and replaceable through initCache.
     */
    private int mLocalMaxUsingSpaceMB;
    private int mAlertRemainingSpaceMB;
    /**
     * Free space in MB measured once at construction; it is not refreshed later.
     */
    private int mTotalFreeSpace;
    private static final int DELETER_INTERVAL_MILLISECOND = 3000;
    private Deleter deleter=null;
    /**
     * Its getNextNum values are combined with AndroidTools.getCurDate() to form the time value
     * stored with each database record.
     */
    private ConcurCircleNum mTmpFileName=new ConcurCircleNum();
    // names of files being written into the cache directory and not yet recorded in the database
    private final Set<String> mDownloadingNames = Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * Static, reset only when the singleton is created; it keeps repeated broadcasts from starting
     * more than one sweep.
     */
    private static boolean mIsStartCheckThread = false;
	/**
	 * Set by unInitCache; the sweep checks it before each file and saves CHECKED only if it was
	 * never set.
	 */
	private static AtomicBoolean mStopCacheCheckThread = new AtomicBoolean(); 
    
    private BroadcastReceiver mServerMessageReceiver;  
    private IntentFilter mServerIntentFilter; 
    public static final String CHECKING = "checking";
    public static final String CHECKED = "checked";
    
    public static TempFileCache instance(Context context){  
        if(mTempFileCache==null){  
            mTempFileCache=new TempFileCache(context);  
            mStopCacheCheckThread.set(false);
            mIsStartCheckThread = false;
        } 
        return mTempFileCache;
    } 

    /**
     * mCachePath must be chosen before the space limits are computed, because getFreeSpace and the
     * Deleter both read it.
     */
    private TempFileCache(Context context) {  
        mContext = context;
        mCacheMap = new CacheMap(mContext);
        initTempFilepath(); 
        initFlashLimitAndExpireProcess();
        initInvalidFileCheckBroadcast();
        Log.i(LOG_TAG, "new a cache.");
    }  
    
    /**
     * Only the sweep reads this flag, so the Deleter thread and the registered receiver keep
     * running; a sweep stopped early leaves Config at CHECKING, so a later run starts it again.
     */
    public void unInitCache() {
    	Log.i(LOG_TAG, "uninit cache");
    	mStopCacheCheckThread.set(true);
    }
        
    private void initTempFilepath(){
        String appPath = mContext.getApplicationContext().getFilesDir().getAbsolutePath();
        // The mkdir result is ignored; isDirectory alone decides whether the fixed external path
        // is used.
        File dir = new File("/mnt/sdcard/targetv");
        dir.mkdir();
        if(dir.isDirectory()) {
        	mCachePath = new String(dir.getPath());
        	Log.i(LOG_TAG, "auto create temp files dir in sdcard: " + mCachePath);
        } else {
            // Falls back to the parent of the app's files directory, e.g. "/x/files" becomes
            // "/x/tmpfiles".
            int idx=appPath.lastIndexOf("/");
            appPath=appPath.substring(0, idx);
            File fallbackDir = new File(appPath+"/tmpfiles");
            fallbackDir.mkdir();
        	mCachePath = new String(fallbackDir.getPath());
        	Log.i(LOG_TAG, "auto create temp files dir in app dir: " + mCachePath);
        }
    }

    private void initFlashLimitAndExpireProcess(){
		// Both branches compute the same limits. Example: 800 MB free gives a 50 MB budget and a 5
		// MB alert, 300 MB gives 20 and 2, and 150 MB gives 10 and 2.
		if(mCachePath.contains("sdcard")) {
			mTotalFreeSpace = getFreeSpace(mCachePath);
			Log.i(LOG_TAG, "sdcard free space: " + mTotalFreeSpace);
			if(mTotalFreeSpace >= 1000) {
				mLocalMaxUsingSpaceMB = 50;
			} else if(mTotalFreeSpace >= 500) {
				mLocalMaxUsingSpaceMB = 50;
			}  else if(mTotalFreeSpace >= 200) {
				mLocalMaxUsingSpaceMB = 20;
			} else {
				mLocalMaxUsingSpaceMB = 10;
			}
			if(10 == mLocalMaxUsingSpaceMB || 20 == mLocalMaxUsingSpaceMB)
				mAlertRemainingSpaceMB = 2; // = 2MB
			else
				mAlertRemainingSpaceMB = 5;
		}
		else {
			mTotalFreeSpace = getFreeSpace(mCachePath);
			if(mTotalFreeSpace >= 1000) {
				mLocalMaxUsingSpaceMB = 50;
			} else if(mTotalFreeSpace >= 500) {
				mLocalMaxUsingSpaceMB = 50;
			}  else if(mTotalFreeSpace >= 200) {
				mLocalMaxUsingSpaceMB = 20;
			} else {
				mLocalMaxUsingSpaceMB = 10;
			}
			if(10 == mLocalMaxUsingSpaceMB || 20 == mLocalMaxUsingSpaceMB)
				mAlertRemainingSpaceMB = 2; // = 2MB
			else
				mAlertRemainingSpaceMB = 5;
		}
		Log.i(LOG_TAG, "total size: " + mTotalFreeSpace + "MB" + "  " 
				+ "cache recommend use: " + mLocalMaxUsingSpaceMB + "MB" + "  "
				+ "alert : " + mAlertRemainingSpaceMB + "MB");

        // The Deleter loops forever with no exit condition and is started once per instance.
        deleter=new Deleter();
        new Thread(deleter).start();

    }
	
	/**
	 * Block size and block count are held as longs so their product does not overflow; e.g.
	 * 4096-byte blocks times 262144 free blocks gives 1024 MB.
	 */
	private int getFreeSpace(String path) {
		File pathFile =new File(path);  
		StatFs statfs = new StatFs(pathFile.getPath());
		long nBlocSize = statfs.getBlockSize();  	
		long nAvailaBlock = statfs.getAvailableBlocks();  
		return (int) ((nAvailaBlock * nBlocSize) / 1024 /1024);
	}
    
    /**
     * Returns null when an argument is missing or the download fails; a valid hit only refreshes
     * the record's time value and touches no network.
     */
    @Override
    public File getRemoteFile(String URLStr) {
        File file=null;
        if(mCacheMap==null || mCachePath==null || URLStr==null) {
            Log.w(LOG_TAG, "mCacheMap==null or mCachePath==null or url==null !!!");
            return file;
        }
        //Look the database (the Local file and whether expired)
        if(!mCacheMap.exist(URLStr)) {
            //not exist, try to connection network
            file=requestInternet(URLStr);
        } else {
            //get file path from database
            String filePath = mCacheMap.getPath(URLStr);
            if(filePath != null) {
            	file=new File(filePath);
            }
            //Whether file exist and has content
            if(null == file || !file.exists() || !file.isFile() || 0 == file.length()) {
            	Log.e(LOG_TAG, "getRemoteFile(): get from database, but path is bad or file not exist.");
        		Log.i(LOG_TAG, "to request internet...");
        		// database file record is wrong, so delete it. important!
        		mCacheMap.deleteMapItemByUrl(URLStr);
            	file = requestInternet(URLStr);
            } else {
                mCacheMap.updateTime(URLStr, AndroidTools.getCurDate() + mTmpFileName.getNextNum());
            }
        }
        return file;
    }
    
    /**
     * Only SocketTimeoutException leads to another try: retryTime counts 5 down to 0, giving at
     * most five attempts, while any other failure or non-200 reply returns null at once.
     */
    private File requestInternet(String URLStr) {
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        File file = null;
        int retryTime = 5;// 超时后重试次数
        boolean needRetry = true;
        while(needRetry) {
            needRetry = false;
        	try {
	        	URL url = new URL(URLStr);
	        	urlConnection = (HttpURLConnection)url.openConnection();
	        	urlConnection.setConnectTimeout(mConnTimeout);
	        	urlConnection.setReadTimeout(mSockTimeout);
	        	
	            // The Referer is always built with the http scheme and the URL's host, whatever
	            // the URL's own scheme is.
	            String referer = "http://" + url.getHost();
	            urlConnection.setRequestProperty("Referer", referer);
	        	
	        	urlConnection.connect();
	        	int respCode = urlConnection.getResponseCode();
	        	if(respCode == HttpURLConnection.HTTP_OK) {
	        		input = urlConnection.getInputStream();
	        		// save to a file
          			if(!(null==mCachePath)){
          				String fileName = getUniqueFileName();
          				String filePath = mCachePath+"/"+fileName;
          				// The name is registered before any bytes are written and removed only
          				// after putToMap. Because the sweep copies this set before it reads the
          				// database, any file it sees is either in its copy or already in the
          				// database.
          				mDownloadingNames.add(fileName);
          				long fileSize = readFileResp(input, filePath );
          				// A zero size means no record is stored and null is returned; any empty
          				// file left on disk is unrecorded, so the sweep can remove it.
          				if(0 ==fileSize){
          					Log.w(LOG_TAG, "fail to readFileResp !");
          				} else {
							mCacheMap.putToMap(URLStr, filePath,
									AndroidTools.getCurDate() + mTmpFileName.getNextNum(),
									fileSize);
	          				file = new File(filePath);
          				}
          				mDownloadingNames.remove(fileName);
          			}else{
          				Log.w(LOG_TAG,"failed to connection url: "+URLStr);
          			}
	        		// The stream is closed only on this path; on exceptions the connection is
	        		// still released by disconnect in the finally block.
	        		input.close();
	        	} else {
	        		Log.w(LOG_TAG, " !! respCode = " + respCode + " and url =" + URLStr);
	        	}
        	} catch(IllegalStateException e) {
        		Log.w(LOG_TAG,"failed to do http req by " + e.toString()); 
        	}catch(MalformedURLException e) {   
        		Log.w(LOG_TAG,"failed to do http req by " + e.toString()); 
        	} catch (IOException e) {
        		if (e instanceof SocketTimeoutException) { // 超时重试
        			retryTime -= 1;
        			needRetry = retryTime != 0;
        		}
        		Log.w(LOG_TAG,"failed to do http req by " + e.toString()); 
        	} finally {
        		if (needRetry) {
        		    Log.w(LOG_TAG,"retry to do http req ...  ");
        		}
	        	if(urlConnection!=null){
	        		urlConnection.disconnect();
	        	}
        	}
        }
        return file;
    }
    
    /**
     * Returns the number of bytes written, or 0 for every failure. createNewFile fails if the name
     * already exists, so an existing cache file is never overwritten.
     */
    private long readFileResp(InputStream inStream, String filePath) {
      OutputStream output = null;
      long size=0;
  
      if(null == inStream){
        return size;
      }
      
      size = 0;
      if(null == filePath){
          return size;
      }
      File downloadFile = new File(filePath);
      try{
          if(!downloadFile.createNewFile()){
              Log.w(LOG_TAG, " failed to createNewFile !!!");
              return size;
          }
      }catch(IOException e){
    	  Log.w(LOG_TAG, "1 failed to readFileResp by " + e.toString());
    	  return size;
      }
      
      byte[] tmpBuffer = new byte[FILE_BUFFER_LEN];
      try{
    	  output = new FileOutputStream(downloadFile);
    	  // A read of 0 bytes just loops again; only -1 ends the copy.
    	  while(true) {       	
    		  int getLen = inStream.read(tmpBuffer);
    		  if(getLen > 0) {
    		      output.write(tmpBuffer, 0, getLen);
    		      size += getLen;
    		  }
    		  if(getLen == -1)
    			  break;
    	  }
    	  if(0 < size)
    		  output.flush();
    	  else
    		  size = 0;
      } catch(FileNotFoundException e) {
    	  size = 0;
    	  Log.w(LOG_TAG, "failed to readFileResp by " + e.toString());
      } catch(IOException e) {
    	  size = 0;
    	  // A read or write error removes the partial file so no half-written file stays under a
    	  // cache name.
    	  downloadFile.delete();
    	  Log.w(LOG_TAG, "2 failed to readFileResp by " + e.toString());
      } finally {
    	  if(output != null){
    		  try { 
    			  output.close();
    		  }catch (IOException e) { 
    			  Log.w(LOG_TAG, "when close ouput failed to readFileResp by " + e.toString());
    			  // A failed close also reports 0, so the caller treats the download as failed
    			  // even though the bytes were written.
    			  size = 0;
    		  } 
    	  }
      }
      return size;
    }
    
    /**
     * The Deleter reads the new limits on its next cycle. The path changes only when outFilePath
     * is a directory, and existing records keep their old paths.
     */
    @Override
    public void initCache(int maxCacheSpaceMB,int alertRemainingSpaceMB,File outFilePath) {
        mLocalMaxUsingSpaceMB=maxCacheSpaceMB;
        mAlertRemainingSpaceMB=alertRemainingSpaceMB;
       
        if(outFilePath.isDirectory()) {
            mCachePath=outFilePath.getPath();
        }
        Log.i(LOG_TAG, "initCache(): motify the limit parameter and path: " + mLocalMaxUsingSpaceMB + "  "
                + mAlertRemainingSpaceMB + "  " + mCachePath);
    }

    /**
     * init abandon file check receiver
     */
    private void initInvalidFileCheckBroadcast() {
    	mServerMessageReceiver = new RenderMessageBroadcastReceiver();
    	mServerIntentFilter = new IntentFilter();
    	mServerIntentFilter.addAction(Constants.INVALID_CACHE_FILE_CHECK);
    	mContext.registerReceiver(mServerMessageReceiver, mServerIntentFilter);
    }
    
    private class RenderMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "receive broadcast for normal.");
			//start the abandon file check only once per cache instance
			if(!mIsStartCheckThread){
				startInvalidCacheFileCheck();
				Log.i(LOG_TAG, "check once.");
				mIsStartCheckThread = true;
			}
		}
    }
    
    /**
     * start abandon file check thread
     */
	private void startInvalidCacheFileCheck() {
		// Config persists between runs; CHECKING is stored before the thread starts, so a sweep
		// that never finishes is not taken as done.
		String value = Config.getValue(Config.CONFIG_KEY_CHECK_INVALID_CACHE_FILE_ONCE, "");
		
		if(value.length() != 0 && value.equals(CHECKED)){
			// already checked before
		}else{
			Log.i(LOG_TAG, "check start.");
			Config.setValue(Config.CONFIG_KEY_CHECK_INVALID_CACHE_FILE_ONCE, CHECKING);
			DeleteAvalidFileRunnable deleteAvalidFileRunnable = new DeleteAvalidFileRunnable();
			Thread deleteAvalidFileThread = new Thread(deleteAvalidFileRunnable);
			deleteAvalidFileThread.setPriority(Thread.MIN_PRIORITY);
			deleteAvalidFileThread.start();
		}
	}
    
    /**
     * delete files in the cache directory which are not recorded in the database
     */
    private class DeleteAvalidFileRunnable implements Runnable {
		@Override
		public void run() {
			long start = System.currentTimeMillis();
			//get image name list from the cache directory
			String[] strings = AndroidTools.getImageNames(mCachePath);
			Log.i(LOG_TAG, "image count: " + strings.length);
			long end = System.currentTimeMillis(); 
			Log.i(LOG_TAG, "search forder use: " + ((end - start) / 1000) + "s");
			
			int deleteFileCount = 0;
			//get names of files still being downloaded, before reading the data base
			Set<String> downloadingNames;
			// Iterating a synchronized set needs the caller to hold its lock, so a copy is taken
			// under that lock; it must come before the database read for the guarantee described
			// at the download.
			synchronized (mDownloadingNames) {
				downloadingNames = new HashSet<String>(mDownloadingNames);
			}
			//get cached file names from data base
			List<String> fileNames = mCacheMap.getFileNames();
			for(int i = 0; i < strings.length && !mStopCacheCheckThread.get(); i++) {
				// true means delete; a name that is still downloading starts as false, and any
				// matching database name also clears it. Each file is compared against every
				// database name.
				boolean flag = !downloadingNames.contains(strings[i]);
				//check whether curent image file is exist in cached file
				for (String fileName : fileNames) {
					if (strings[i].equals(fileName)) {
						flag = false;
					}
				}
				// Each deletion runs while holding the shared context object's lock.
				synchronized (mContext){
					if (flag) {
						String imagePath = mCachePath + "/" + strings[i];
						File imageFile = new File(imagePath);
						//try to delete abandon file
						boolean delete = imageFile.delete();
						if (!delete) {
							Log.w(LOG_TAG, "file delete failed.");
						} else {
							deleteFileCount++;
						}
					}
				}
			}
			// start is reused as the end time, so the second duration covers only the delete loop.
			start = System.currentTimeMillis();
			Log.i(LOG_TAG, "delete " + deleteFileCount + " files.  use: " + ((start - end) / 1000) + "s");
			Log.i(LOG_TAG, "cache count: " + fileNames.size());
			Log.i(LOG_TAG, "check end.");
			// CHECKED is saved only for a complete pass, so an interrupted sweep runs again on a
			// later start.
			if(!mStopCacheCheckThread.get()) {
				Log.i(LOG_TAG, "delete all invalid files.");
				Config.setValue(Config.CONFIG_KEY_CHECK_INVALID_CACHE_FILE_ONCE, CHECKED);
			} else {
				Log.i(LOG_TAG, "not over.");
			}
		}
    }
    
    /**
     * do limit space roation
     */
    private class Deleter implements Runnable{
        public void run() {
            while (true) {
                try {
                    // An interrupt only prints the stack trace; the loop goes on.
                    Thread.sleep(DELETER_INTERVAL_MILLISECOND);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                //获得已用空间大小
                long size = (mCacheMap.getSize() / 1024) / 1024;
                // Example: with a 50 MB budget, a 5 MB alert and 46 MB used, 50 - 46 = 4 < 5, so
                // deleteMapBySize receives a third of the budget in bytes, 52428800 / 3 =
                // 17476266.
                if (mLocalMaxUsingSpaceMB -size < mAlertRemainingSpaceMB) {//剩余空间不足
                	int count= mCacheMap.deleteMapBySize((mLocalMaxUsingSpaceMB * 1024 * 1024) / 3);
                	Log.i(LOG_TAG, "delete " + count + " items.");
                } 
            }
        }
    }

	/**
	 * Counts rows in the CacheMap database, not files in the cache directory.
	 */
	public int getDatabaseItemCount() {
		return mCacheMap.getDatabaseItemCount();
	}

}
