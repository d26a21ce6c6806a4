/*
 * Loads bitmaps in the background for callers that give a path or URL, an index and an owner
 * object. getBitmap queues a work item, and one polling thread takes items and answers from the
 * shared in-memory bitmap cache. On a miss for an http or https URL, it hands the item to a thread
 * pool that fetches the file through the temp file cache, decodes it, stores it in the memory
 * cache and then calls back. Callbacks run on the polling thread or a pool thread, not on the UI
 * thread. The constructor starts the machinery, stop tears it down, and a later getBitmap or start
 * builds it again.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.rennevik.client.app.ImageBitmapMemCache;
import com.rennevik.http.TempFileCache;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsynImageLoader2 {
    private static final String TAG = AsynImageLoader2.class.getSimpleName();

    private final ConcurrentLinkedQueue<WorkItem> mQueue = new ConcurrentLinkedQueue<WorkItem>();
    private Thread mDecodeThread;
    private volatile boolean mDone;
    private ExecutorService mLoadFileExecutorService = null;
    private TempFileCache mImageFileCache;

    private static final int CORE_THREAD_NUM = 2;
    private static final int MAX_THREAD_NUM = 4;
    private static final int KEEP_ALIVE_SECOND = 60;

    public interface LoadedCallback {
        void run(Bitmap bitmap, int index, Object dataOwner);
    }

    private static class WorkItem {
        String mImageUrl;
        LoadedCallback mOnLoadedCallBack;
        int mIndex;
    	Object mDataOwner;

        WorkItem(String imageUrl, LoadedCallback onLoadedRunnable, int index, Object dataOwner) {
            mImageUrl = imageUrl;
            mOnLoadedCallBack = onLoadedRunnable;
            mIndex= index;
            mDataOwner = dataOwner;
        }
        
        /**
         * The owner object doubles as a debug switch, and logging is on only when it is a Boolean
         * true.
         */
        public boolean getShowFlag() {
        	boolean showFlag = false;
        	if (mDataOwner != null && mDataOwner instanceof Boolean) {
        		showFlag = (Boolean) mDataOwner;
        	}
        	return showFlag;
        }
        
    }

    public AsynImageLoader2(Context ctx) {
        mImageFileCache = TempFileCache.instance(ctx);
        start();
    }

    /**
     * Returns false for an empty path or a null callback, and otherwise returns the result of
     * adding to the queue. It restarts the worker when stop has cleared mDecodeThread.
     */
    public boolean getBitmap(String imageFilePath, int index, LoadedCallback imageLoadedRunnable,
    		Object dataOwner) {
        boolean rtnVal = false;
        if (StringUtils.IsEmpty(imageFilePath)) {
            Log.w(TAG, "imageFilePath is NULL !!! for index ="+index);
        } else if (imageLoadedRunnable == null) {
            Log.w(TAG, "imageLoadedRunnable is NULL !!! for index ="+index);
        } else {
            if (mDecodeThread == null) {
                start();
            }
            WorkItem w = new WorkItem(imageFilePath, imageLoadedRunnable, index, dataOwner);
            rtnVal = mQueue.add(w);
        }
        return rtnVal;
    }

    /**
     * From API level 9 onward, the two core threads may exit after 60 idle seconds instead of
     * staying alive.
     */
    private void setCoreThreadTimeout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (mLoadFileExecutorService instanceof ThreadPoolExecutor) {
                ((ThreadPoolExecutor) mLoadFileExecutorService).allowCoreThreadTimeOut(true);
            }
        }
    }

    public void clearQueue() {
        mQueue.clear();
    }

    private boolean isUrl(String filePath) {
        return (filePath != null && (filePath.indexOf("http://") == 0 || filePath.indexOf("https://") == 0));
    }

    private class WorkerThread implements Runnable {

        public void run() {
            // Wakes every 50 ms and handles at most one item per wake, so it takes no more than
            // about 20 items a second.
            while (!mDone) {

                try {
                    Thread.sleep(50 );
                } catch (InterruptedException e) {
                }

                if (!mQueue.isEmpty()) {
                    WorkItem workItem = mQueue.remove();
                    
                    if (workItem.getShowFlag()) {
                    	Log.d(TAG, "WorkerThread will to get decode bitmap for index ="+workItem.mIndex
                        		+", path = "+workItem.mImageUrl);
                    }
                    
                    Bitmap bmValue = ImageBitmapMemCache.instance().getBitmap(workItem.mImageUrl);

                    if (bmValue != null) {
                    	if (workItem.getShowFlag()) {
                    		Log.d(TAG, "got bitmap from ImageBitmapMemCache");
                    	}
                        if (workItem.mOnLoadedCallBack != null) {

                            final Bitmap b = bmValue;
                            workItem.mOnLoadedCallBack.run(b, workItem.mIndex, workItem.mDataOwner);
                        }
                    } else  {
                    	if (workItem.getShowFlag()) {
                    		Log.d(TAG, "load bitmap file by file cache ...");
                    	}
                    	
                        // A cache miss whose path is not a URL is dropped and its callback is
                        // never called.
                        if (isUrl(workItem.mImageUrl)) {
                            mLoadFileExecutorService.execute(new LoadRemoteFileTask(workItem));
                        }
                    }
                }
            }
            Log.d(TAG, "break process queue by done Flag !");

        }
    }

    public void start() {
        if (mDecodeThread == null) {
            mDone = false;
            if (mLoadFileExecutorService == null || mLoadFileExecutorService.isShutdown()) {
                // Because the work queue is unbounded, extra tasks wait in it and the pool stays
                // at its two core threads.
                mLoadFileExecutorService = new ThreadPoolExecutor(
                        CORE_THREAD_NUM,
                        MAX_THREAD_NUM,
                        KEEP_ALIVE_SECOND, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>()
                        );
                setCoreThreadTimeout();
            }
            Thread t = new Thread(new WorkerThread());
            t.setName("image-loader");
            mDecodeThread = t;
            t.start();
            Log.d(TAG, "start");

        }
    }

    /**
     * Order matters: mDone ends the polling loop, shutdownNow interrupts pending fetches, the
     * queue is emptied, and join waits for the worker to finish its current pass.
     */
    public void stop() {
        Log.d(TAG, "stop");
        mDone = true;
        mLoadFileExecutorService.shutdownNow();
        mQueue.clear();
        if (mDecodeThread != null) {
            try {
                Thread t = mDecodeThread;
                t.join();
                // A null thread reference lets start and getBitmap build a new worker later.
                mDecodeThread = null;
            } catch (InterruptedException e) {
            }
        }
    }

    private class LoadRemoteFileTask implements Runnable {

        private WorkItem mWorkItem;

        public LoadRemoteFileTask(WorkItem workItem) {
            mWorkItem = workItem;
        }

        @Override
        public void run() {
            if (mWorkItem.getShowFlag()) {
            	Log.d(TAG, "mImageFileCache start to load file ="+mWorkItem.mImageUrl);
            }

            // Null or a non-file result ends the task with a warning and no callback.
            File file = mImageFileCache.getRemoteFile(mWorkItem.mImageUrl);
            if (file != null && file.isFile()) {
            	if (mWorkItem.getShowFlag()) {
                	Log.d(TAG, "mImageFileCache got file path ="+file.getAbsolutePath());
            	}
            	
                Bitmap bitmap = AndroidTools.getFileBitmap(file, 800);
                if (bitmap != null) {
                    // Stored under the URL, so a later request for it is answered by the polling
                    // thread without another fetch.
                    ImageBitmapMemCache.instance().updateBitmap(mWorkItem.mImageUrl, bitmap);
                    if (mWorkItem.mOnLoadedCallBack != null) {
                        final Bitmap b = bitmap;
                        mWorkItem.mOnLoadedCallBack.run(b, mWorkItem.mIndex, mWorkItem.mDataOwner);
                    }
                } else {
                	Log.w(TAG, "Fail to getBitmap for "+file.getPath());
                }
            } else {
            	Log.w(TAG, " !!! mImageFileCache Fail to load file ="+mWorkItem.mImageUrl);
            }
        }
    }

}
