/*
 * Declares what one image or video item offers: pixels at several sizes, raw data, its Uri and
 * file path, metadata and rotation. ImageManager.isVideo tests getMimeType for a "video/" prefix,
 * and ImageManager's list finds and removes items by getDataPath.
 */
package com.rennevik.client.local;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.InputStream;

/**
 * One image (or video) of an IImageList; VideoFGC implements it.
 */
public interface IImage {
    public IImageList getContainer();

    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels);

    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels,
            boolean rotateAsNeeded, boolean useNative);

    public int getDegreesRotated();

    public InputStream fullSizeImageData();

    public Uri fullSizeImageUri();

    public String getDataPath();

    public String getTitle();

    public long getDateTaken();

    public String getMimeType();

    public int getWidth();

    public int getHeight();

    public boolean isReadonly();

    public boolean isDrm();

    public Bitmap thumbBitmap(boolean rotateAsNeeded);

    public Bitmap miniThumbBitmap();

    public boolean rotateImageBy(int degrees);
}
