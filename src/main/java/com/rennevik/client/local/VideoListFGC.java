/*
 * Presents the videos held by LocalMediaMgr as an indexed IImageList: either one bucket, which is
 * a key of the manager's map of path lists, or every bucket joined together when the bucket id is
 * null. Each count, lookup or emptiness check rebuilds the flat path list through createMediaList.
 * That method compares the new list with the previous one and clears the position-keyed cache
 * whenever it changed, so cached VideoFGC wrappers match the current positions. Items are created
 * lazily on lookup and cached by index; removal is not supported and close does nothing.
 */
package com.rennevik.client.local;

import android.net.Uri;
import android.util.Log;

import com.rennevik.client.app.LocalMediaMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoListFGC implements IImageList {
    private final String LOG_TAG = "VideoListFGC";
    
    // 最大缓存数量
    private final static int CACHE_CAPACITY = 512;
    
    private LocalMediaMgr mMediaMgr;
    private String mBucketId;
    /**
     * Keyed by position in the list from the latest createMediaList call, and cleared whenever
     * that list changes.
     */
    private final LruCache<Integer, IImage> mCache =
            new LruCache<Integer, IImage>(CACHE_CAPACITY);
    private List<String> mLastList;
    
    
    public VideoListFGC(LocalMediaMgr mediaMgr, String bucketId) {
        mMediaMgr = mediaMgr;
        mBucketId = bucketId;
        mCache.clear();
    }

    /**
     * Maps each bucket key to a display title, the text after its last slash: "/sdcard/Movies"
     * becomes "Movies", and a key with no slash is its own title.
     */
    @Override
    public HashMap<String, String> getBucketIds() {
        HashMap<String, String> hash = new HashMap<String, String>();
        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> map = 
                 mMediaMgr.getAllVideos();
       
        Set<String> keys = map.keySet();
        for(String key : keys) {
            int index = key.lastIndexOf("/");
            if (index != -1) {
                String title = key.substring(index + 1);
                hash.put(getBucketId(key), title);
            } else {
              
                hash.put(getBucketId(key), key);
            }
           
            
        }
        return hash;
    }
    
    private String getBucketId(String path) {
        return path;
    }

    /**
     * Rebuilds the list on every call, so counting can also clear the cache when the videos have
     * changed.
     */
    @Override
    public int getCount() {
        return createMediaList().size();
    }

    @Override
    public boolean removeImage(IImage image) {
        return false;
    }

    @Override
    public boolean removeImageAt(int i) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        int count = createMediaList().size();
        if (count == 0) {
           
            return true;
        }
        
        return false;
    }

    /**
     * The cache is checked before the range test, which works because createMediaList has just
     * cleared the cache if the list changed, so any hit belongs to a valid index. An index out of
     * range returns null.
     */
    @Override
    public IImage getImageAt(int i) {
        Log.i(LOG_TAG, "getImageAt " + i);
        IImage image = null;
        List<String> images = createMediaList();
        image = mCache.get(i);
        if (image == null) {
            if (i >= 0 && i < images.size()) {
                image = new VideoFGC(mMediaMgr, this, mBucketId, images.get(i), i);
                mCache.put(i, image);
            }
        }
        return image;
    }

    /**
     * Returns the index stored when the item was created; the argument must be a VideoFGC.
     */
    @Override
    public int getImageIndex(IImage image) {
        return ((VideoFGC)image).getIndex();
    }
    
    /**
     * On the first call mLastList is null, so the list is stored and the cache cleared. With a
     * null bucket id, buckets are joined in the map's key iteration order; an unknown bucket id
     * yields an empty list.
     */
    private List<String> createMediaList() {
        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> map = 
                 mMediaMgr.getAllVideos();
        List<String> images = new ArrayList<String>();
        if (mBucketId == null) {
            Set<String> keys = map.keySet();
            for(String key : keys) {
              images.addAll(map.get(key));
          }
        } else {
            Collection<String> imageArray = map.get(mBucketId);
            if (imageArray != null) {
              images.addAll(imageArray);
            }
        }
        // List equality compares element by element, so a reordering also counts as a change and
        // clears the cache.
        if (!images.equals(mLastList)) {
            mCache.clear();
            mLastList = images;
        }
        
        return images;
    }

    @Override
    public void close() {

    }

    /**
     * Compares the Uri's path component with each stored path and wraps the first exact match,
     * reusing a cached item at that index. Returns null when the bucket test fails or no path
     * matches.
     */
    @Override
    public IImage getImageForUri(Uri uri) {
        IImage image = null;
        if (isChildImageUri(uri)) {
            String path = uri.getPath();
            Log.i(LOG_TAG, "getImageForUri path: " + path);
            List<String> images = createMediaList();
            for(int i = 0; i < images.size(); i++) {
                String imagePath = images.get(i);
                if (imagePath.equals(path)) {
                    image = mCache.get(i);
                    if (image == null) {
                        image = new VideoFGC(mMediaMgr, this, mBucketId, images.get(i), i);
                        mCache.put(i, image);
                    }
                    break;
                }
            }
        }
        return image;
    }
    
    /**
     * This is a substring test on the whole URI string. A null bucket id accepts every URI.
     */
    private boolean isChildImageUri(Uri uri) {
        String uriStr = uri.toString();
        Log.i(LOG_TAG, "uri dump : " + uriStr + " cur bucketId: " + mBucketId);
        return mBucketId == null || uriStr.contains(mBucketId);
    }

}
