/*
 * Static helpers gathered in one class that can't be instantiated: toasts, screen sizes and unit
 * conversion, bitmap decoding, play statistics, network address, system volume and path handling.
 * The methods keep no state of their own, and each call reads what it needs from the given Context
 * or the system at that moment. The toast, image-size and volume helpers share overloads or
 * private versions.
 */
package com.rennevik.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.UmengStatistics;
import com.rennevik.share.dlna.InformationCenter;
import com.rennevik.share.dlna.UpnpDeviceInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 常用的静态工具方法
 */
public class AndroidTools {
	private static final String LOG_TAG = "AndroidTools";

	private AndroidTools() {
	}

	public static void ToastShow(Context context, int resId, boolean isLong) {
		ToastShow(context, context.getString(resId), isLong);
	}

	public static void ToastShow(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** isCenter为true时提示显示在屏幕中间 */
	public static void ToastShow(Context context, String text, boolean isLong, boolean isCenter) {
		if (isCenter) {
			ToastShow(context, text, isLong, Gravity.CENTER, 0, 0);
		} else {
			ToastShow(context, text, isLong);
		}
	}

	public static void ToastShow(Context context, String text, boolean isLong, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	/** 播放和详情界面上的提示，显示在屏幕中间 */
	public static void VideDetailToastShow(Context context, int resId, boolean isLong) {
		ToastShow(context, context.getString(resId), isLong, true);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
		// which becomes 23 rather than 22.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 打印调用者的调用栈，最多depth层 */
	public static void printFunctionCallStack(String tag, int depth) {
		// With depth 3, entries 2 to 4 are printed: the caller and up to two callers above it, or
		// fewer if the stack is shorter.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// 0 is getStackTrace, 1 is this method
		for (int i = 2; i < stack.length && i < depth + 2; i++) {
			Log.d(tag, "    at " + stack[i].toString());
		}
	}

	public static void vibrate(Context context, int milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A null service is skipped rather than dereferenced.
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	/** isScaled为true时返回按屏幕密度缩放后的高度，否则返回图片本身的像素高度 */
	public static int getImgResourceHeight(Context context, int resId, boolean isScaled) {
		return getImgResourceSize(context, resId, isScaled, false);
	}

	/** isScaled为true时返回按屏幕密度缩放后的宽度，否则返回图片本身的像素宽度 */
	public static int getImgResourceWidth(Context context, int resId, boolean isScaled) {
		return getImgResourceSize(context, resId, isScaled, true);
	}

	private static int getImgResourceSize(Context context, int resId, boolean isScaled, boolean isWidth) {
		// With isScaled false, decoding only the bounds with density scaling turned off gives the
		// image's own pixel size without allocating its pixels.
		if (!isScaled) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inScaled = false;
			BitmapFactory.decodeResource(context.getResources(), resId, opts);
			int size = isWidth ? opts.outWidth : opts.outHeight;
			// A resource BitmapFactory can't read leaves the size at 0 or -1 and falls through to
			// the drawable.
			if (size > 0) {
				return size;
			}
		}
		// an xml drawable has no pixels of its own: use its intrinsic size
		Drawable drawable = context.getResources().getDrawable(resId);
		// Intrinsic sizes are in density-scaled pixels, which is what isScaled true asks for. A
		// drawable without an intrinsic size gives -1.
		return isWidth ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
	}

	public static void setRealFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void quitRealFullScreen(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** 播放统计 */
	public static void statisticsPlay(Context context, boolean isOk, boolean isLiveTv, String dataType, boolean isLocal) {
		// Live TV plays go to their own event with only the success flag. Other plays also report
		// the data type and whether the source is local.
		if (isLiveTv) {
			UmengStatistics.UMengOnEventPlayOnlineTV(context, isOk);
		} else {
			UmengStatistics.UMengOnEventPlay(context, dataType, isOk, isLocal);
		}
	}

	/** 推送播放统计，当前DMR带有设备id(可绑定的盒子)时记为自家盒子 */
	public static void statisticsPush(ClientApp2 app, boolean isOk, boolean isLocal) {
		boolean isTargetvDev = false;
		InformationCenter dlna = app.getDlnaClient();
		String curName = dlna.getCurDmrName();
		// The current renderer counts as the app's own box when a discovered device with the same
		// name has a non-empty device id. The loop goes through the whole list even after a match.
		for (UpnpDeviceInfo dev : dlna.getMrDevInfoList()) {
			if (curName != null && curName.equals(dev.name) && !StringUtils.IsEmpty(dev.devId)) {
				isTargetvDev = true;
			}
		}
		UmengStatistics.UMengOnEventPushPlay(app, isTargetvDev, isOk, isLocal);
	}

	/** 当前时间，毫秒 */
	public static long getCurDate() {
		return System.currentTimeMillis();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 读取图片文件，maxSide大于0时按2的幂缩小到长边不超过maxSide。
	 * 文件不存在或无法解码时返回null。
	 */
	public static Bitmap getFileBitmap(File file, int maxSide) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With maxSide 0 or less, the file is decoded at full size.
		if (maxSide > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int side = Math.max(opts.outWidth, opts.outHeight);
			int sampleSize = 1;
			// Example: a 4000x3000 photo with maxSide 1280 checks long sides of 4000 and 2000,
			// then stops at sample size 4, giving a long side of 1000.
			while (side / sampleSize > maxSide) {
				sampleSize *= 2;
			}
			// A fresh Options drops inJustDecodeBounds, so the second decode returns pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	/** 本机的IPv4地址，没有时返回null */
	public static String getSysIpAddr() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// The first non-loopback IPv4 address found is returned. With several
					// interfaces up, the winner depends on the order the system lists them.
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.w(LOG_TAG, "getSysIpAddr failed: " + e.toString());
		}
		return null;
	}

	public static int getAndroidOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String formatCalender(Calendar calendar) {
		// A formatter made per call is never shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return format.format(calendar.getTime());
	}

	/** 设置系统音乐音量，volume为0-100 */
	public static void setSysMusicVolume(Context context, int volume) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// volume is scaled to the stream's own steps, rounding down: 50 on a 15-step stream sets
		// step 7.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume * max / 100, 0);
	}

	/** 系统音乐音量，0-100 */
	public static int getSysMusicVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A zero maximum would divide by zero, so it reads as 0.
		if (max <= 0) {
			return 0;
		}
		// Step 7 of 15 reads back as 46, so setting a value and reading it back can give a
		// different number.
		return am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** 目录下的文件名（缓存的图片文件没有后缀名），目录不存在时返回空数组 */
	public static String[] getImageNames(String dir) {
		List<String> names = new ArrayList<String>();
		// listFiles gives null for a missing path or a path that is not a directory. A null dir is
		// handled the same way.
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				// Subdirectories are left out.
				if (f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** 文件所在目录的路径，末尾不带"/"，没有"/"时返回null */
	public static String getFilePathBaseDir(String path) {
		if (path == null) {
			return null;
		}
		// Example: /sdcard/Music/a.mp3 gives /sdcard/Music, while a file at the root, /a.mp3,
		// gives an empty string.
		int index = path.lastIndexOf("/");
		if (index < 0) {
			return null;
		}
		return path.substring(0, index);
	}
}
