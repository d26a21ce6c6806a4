package com.rennevik.client.local;

import android.os.Environment;
import android.util.Log;

import java.io.File;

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
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(LOG_TAG, "创建目录失败: " + dir.getPath());
        }
    }
}
