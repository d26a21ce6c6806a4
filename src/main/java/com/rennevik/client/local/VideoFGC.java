/*
 * Wraps one local video file path as an IImage item, so image-oriented gallery code can show
 * videos. Thumbnails and bitmaps are frames pulled by ThumbnailUtils, the title and date come from
 * the file, and the data stream is a plain file stream. Identity is the path parsed as a Uri,
 * which both equals and hashCode use. Size, rotation, read-only and DRM queries return fixed
 * values, and the container and index recorded at construction are returned unchanged.
 */
package com.rennevik.client.local;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;

import com.rennevik.client.app.LocalMediaMgr;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 目前版本只简单实现 IImage 接口
 */
public class VideoFGC implements IImage{
    private final String LOG_TAG = "VideoFGC";
    private IImageList mContainer;
    private String mPath;
    private int mImageIndex;
    private LocalMediaMgr mMediaMgr;
    private String mBuckId;
    private String mMimeType = "video/*";

    public VideoFGC(LocalMediaMgr mediaMgr,
            IImageList container, String buckId, String path, int index) {
        super();
        mMediaMgr = mediaMgr;
        mContainer = container;
        mBuckId = buckId;
        mPath = path;
        mImageIndex = index;
        int lastIndex = mPath.lastIndexOf(".");
        if (lastIndex != -1) {
            String suffix = mPath.substring(lastIndex + 1);
            mMimeType = mMimeType.replace("*", suffix);
        }
        
    }
    
    /**
     * Two items are equal when their paths parse to equal Uris; null and any object that is not a
     * VideoFGC are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof VideoFGC)) {
            return false;
        }
        Uri myImageUri = this.fullSizeImageUri();
        Uri otherImageUri = ((VideoFGC)obj).fullSizeImageUri();
        return myImageUri.equals(otherImageUri);
    }
    
    
    
    /**
     * Hashes the string of the same path-derived Uri that equals compares, so equal items share a
     * hash.
     */
    @Override
    public int hashCode() {
        Uri imageUri = this.fullSizeImageUri();
        return imageUri.toString().hashCode();
    }

    public int getIndex() {
        return mImageIndex;
    }

    @Override
    public IImageList getContainer() {
        return mContainer;
    }

    /**
     * The size arguments are ignored; returns a mini-kind frame of the video, which can be null
     * when no frame can be extracted.
     */
    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels) {
        return ThumbnailUtils.createVideoThumbnail(mPath, Thumbnails.MINI_KIND);
    }

    /**
     * Works like the two-argument form but asks for a full-screen-kind frame; the rotation and
     * native flags are ignored.
     */
    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels,
            boolean rotateAsNeeded, boolean useNative) {
        return ThumbnailUtils.createVideoThumbnail(mPath, Thumbnails.FULL_SCREEN_KIND);
    }

    @Override
    public int getDegreesRotated() {
        return 0;
    }

    /**
     * Opens a new stream on each call, which the caller must close; returns null when the file
     * cannot be opened.
     */
    @Override
    public InputStream fullSizeImageData() {
        FileInputStream in = null;
        try {
             in = new FileInputStream(mPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return in;
    }

    @Override
    public Uri fullSizeImageUri() {
        return Uri.parse(mPath);
    }

    @Override
    public String getDataPath() {
        return mPath;
    }

    @Override
    public String getTitle() {
        return StringUtils.getFileNameFromFilePath(mPath);
    }

    /**
     * Uses the file's last-modified time in milliseconds, which is 0 when the file does not exist.
     */
    @Override
    public long getDateTaken() {
        File f = new File(mPath);
        return f.lastModified();
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    

    /**
     * Width and height are not read from the video and always report 0.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public boolean isReadonly() {
        this.getMimeType();
        return false;
    }

    @Override
    public boolean isDrm() {
        return false;
    }

    @Override
    public Bitmap thumbBitmap(boolean rotateAsNeeded) {
        return ThumbnailUtils.createVideoThumbnail(mPath, Thumbnails.MINI_KIND);
    }

    @Override
    public Bitmap miniThumbBitmap() {
        return ThumbnailUtils.createVideoThumbnail(mPath, Thumbnails.MINI_KIND);
    }

    @Override
    public boolean rotateImageBy(int degrees) {
        return false;
    }

}
