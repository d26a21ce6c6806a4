package com.rennevik.client.local;

import android.net.Uri;

import java.util.HashMap;

/**
 * A list of images (or videos) of one bucket; VideoListFGC implements it over LocalMediaMgr.
 */
public interface IImageList {
    public HashMap<String, String> getBucketIds();

    public int getCount();

    public boolean isEmpty();

    public IImage getImageAt(int i);

    public IImage getImageForUri(Uri uri);

    public boolean removeImage(IImage image);

    public boolean removeImageAt(int i);

    public int getImageIndex(IImage image);

    public void close();
}
