/*
 * Static helpers around MediaStore and external storage: folder creation, mount and scanner
 * checks, and makeImageList. makeImageList reads video paths once into a list and wraps it in an
 * IImageList whose methods all work on that list.
 */
package com.rennevik.client.local;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地图片相关的工具方法。
 */
public class ImageManager {
    private static final String LOG_TAG = "ImageManager";

    /**
     * 确保外部存储上有 DCIM/100ANDRO 目录：DCF 规则的目录名（3位数字 + 5个字符），
     * 电脑（如 OSX）的导入程序只认这种目录里的图片。
     */
    public static void ensureOSXCompatibleFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO");
        // exists() is checked first so that a folder already there is not reported; a false result
        // from mkdirs() is only logged.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(LOG_TAG, "创建目录失败: " + dir.getPath());
        }
    }

    /** Where the media of a list lives; only the whole store is used. */
    public static enum DataLocation {
        ALL
    }

    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    /** 外部存储已挂载。 */
    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 系统媒体扫描器正在扫描外部存储时为 true。 */
    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.getMediaScannerUri(),
                    new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        } catch (RuntimeException e) {
            // a media store without the scanner's state: taken as not scanning
            Log.w(LOG_TAG, "无法查询媒体扫描状态: " + e);
        }
        // The result is true only when the query gives exactly one row and its volume is
        // "external"; no cursor, zero rows or several rows give false.
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    public static boolean isVideo(IImage image) {
        return image != null && image.getMimeType() != null && image.getMimeType().startsWith("video/");
    }

    /**
     * The videos of one MediaStore bucket (all buckets when bucketId is null), by date taken.
     * VideoFGC is the only IImage there is, so the list holds videos whatever the inclusion.
     */
    public static IImageList makeImageList(ContentResolver cr, DataLocation location,
            int inclusion, int sort, String bucketId) {
        final List<String> paths = new ArrayList<String>();
        // Filters by BUCKET_ID only when bucketId is given; any sort other than SORT_ASCENDING,
        // SORT_DESCENDING included, orders by DATE_TAKEN descending.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media.DATA },
                bucketId == null ? null : MediaStore.Video.Media.BUCKET_ID + "=?",
                bucketId == null ? null : new String[] { bucketId },
                MediaStore.Video.Media.DATE_TAKEN + (sort == SORT_ASCENDING ? " ASC" : " DESC"));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The list keeps the paths read here, so removing or clearing items changes only this
        // list, not the files or MediaStore.
        final String bucket = bucketId;
        return new IImageList() {
            public HashMap<String, String> getBucketIds() {
                HashMap<String, String> ids = new HashMap<String, String>();
                for (String path : paths) {
                    String dir = new File(path).getParent();
                    // With no bucket, "/sdcard/DCIM/Camera/a.mp4" adds "/sdcard/DCIM/Camera" ->
                    // "Camera"; with a bucket every path writes the same key, so the folder of the
                    // last path wins.
                    ids.put(bucket != null ? bucket : dir, new File(dir).getName());
                }
                return ids;
            }
            public int getCount() {
                return paths.size();
            }
            public boolean isEmpty() {
                return paths.isEmpty();
            }
            public IImage getImageAt(int i) {
                // Each call builds a new VideoFGC; an index outside 0..size-1 gives null.
                return (i >= 0 && i < paths.size()) ? new VideoFGC(null, this, bucket, paths.get(i), i) : null;
            }
            public IImage getImageForUri(Uri uri) {
                // A Uri whose path is not in the list gives index -1, and so null.
                return getImageAt(paths.indexOf(uri.getPath()));
            }
            public boolean removeImage(IImage image) {
                // List.remove(Object) drops only the first equal path.
                return paths.remove(image.getDataPath());
            }
            public boolean removeImageAt(int i) {
                // The range check comes first because List.remove(int) throws for a bad index.
                return (i >= 0 && i < paths.size()) && paths.remove(i) != null;
            }
            public int getImageIndex(IImage image) {
                return paths.indexOf(image.getDataPath());
            }
            public void close() {
                // After close the list is empty, so getCount is 0 and getImageAt returns null.
                paths.clear();
            }
        };
    }
}
