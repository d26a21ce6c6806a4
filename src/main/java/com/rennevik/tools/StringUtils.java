/*
 * Static helpers that split '/'-separated URLs and paths, test strings for emptiness or digits
 * only, and format second or millisecond counts as text. The private constructor prevents
 * instances.
 */
package com.rennevik.tools;

import android.content.Context;

import com.rennevik.client.R;

public class StringUtils {
	private StringUtils() {
	}
	
	public static String getFileNameFromFileUrl(String szUrl) {
		String szFileName = null;
		if (null == szUrl || -1 == szUrl.lastIndexOf(".")) {
			return szFileName;
		}
		
		int nPos = szUrl.lastIndexOf("/");
		if (-1 != nPos) {
			szFileName = new String(szUrl.substring(nPos + 1));
		}
		
		return szFileName;
	}
	
	/**
	 * 获取url的后缀名
	 * @param szUrl
	 * @return
	 */
	public static String getFileNamePostFixFromFileUrl(String szUrl) {
		String szPostFix = null;
		if (null == szUrl || -1 == szUrl.lastIndexOf(".")) {
			return szPostFix;
		}
		
		int nPos = szUrl.lastIndexOf("/");
		if (-1 != nPos) {
			String szFileName = szUrl.substring(nPos + 1);
			nPos = szFileName.lastIndexOf(".");
			if(-1 != nPos) {
				szPostFix = new String(szFileName.substring(nPos + 1));
			}
			
		}
		return szPostFix;
	}

	public static String getDirPathFromFilePath(String filePath) {
		if (IsEmpty(filePath)) {
			return "";
		}

		int pos = filePath.lastIndexOf("/");
		// The trailing slash is kept, so "a/b/c.txt" gives "a/b/"; a path with no slash gives "".
		if (pos >= 0) {
			return filePath.substring(0, pos + 1);
		}

		return "";
	}

	public static String getFileNameFromFilePath(String filePath) {
		if (IsEmpty(filePath)) {
			return "";
		}

		int pos = filePath.lastIndexOf("/");
		if (pos >= 0) {
			return filePath.substring(pos + 1);
		}

		// A path with no slash is already a bare file name and is returned whole.
		return filePath;
	}

	public static boolean IsEmpty(String str) {
		if (null == str || str.length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * The input is in seconds. For example, 3725 gives the prefix followed by 1 hour, 2 minutes
	 * and 5 seconds. Zero parts are left out, so 0 gives only the prefix.
	 */
	public static String getTimeFormatString(Context ctx, int d) {
		StringBuffer ret = new StringBuffer();
		int hour = d / 3600;
		int left = d - hour * 3600;
		int min = left / 60;
		int sec = left - min * 60;

		ret.append(ctx.getResources().getString(R.string.video_detail_elapse_time));
		if (hour > 0) {
			ret.append(hour).append(ctx.getResources().getString(R.string.hours));
		}
		if (min > 0) {
			ret.append(min).append(ctx.getResources().getString(R.string.minutes));
		}
		if (sec > 0) {
			ret.append(sec).append(ctx.getResources().getString(R.string.seconds));
		}
		return ret.toString();
	}

	public static String generateTimeString(long timeMs) {
		// For example, 3725000 ms gives "01:02:05". Hours are not wrapped at 24.
		int totalSeconds = (int) (timeMs / 1000);
		int hour = 0;
		int minutes = 0;
		int seconds = totalSeconds % 60;

		minutes = (totalSeconds / 60) % 60;
		hour = totalSeconds / 3600;

		return String.format("%02d:%02d:%02d", hour, minutes, seconds);
	}

	public static boolean isPureNumber(String str) {
		if (IsEmpty(str)) {
			return false;
		}
		// Only ASCII digits match. Empty input was rejected above, so "*" here needs at least one
		// digit, and "-1" or "1.5" give false.
		return str.matches("^[0-9]*$");
	}
}
