/*
 * Answers whether a path names a picture, music or video file by comparing its lowercased
 * extension with a fixed list for each kind; all three checks share one matcher.
 */
package com.rennevik.client.app.component;

import java.util.Locale;

/**
 * 按扩展名判断媒体文件类型（图片、音乐、视频），不区分大小写。
 */
public class FileTypeFilter {

	private static final String[] PICTURE_EXTS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] MUSIC_EXTS = { "mp3", "wav", "wma", "aac", "m4a", "ogg", "flac", "amr", "ape", "mid" };
	private static final String[] MOVIE_EXTS = { "mp4", "3gp", "avi", "mkv", "rmvb", "rm", "flv", "f4v", "wmv", "asf",
			"mov", "mpg", "mpeg", "ts", "m4v", "webm" };

	public static boolean isPictureFile(String path) {
		return hasExt(path, PICTURE_EXTS);
	}

	public static boolean isMusicFile(String path) {
		return hasExt(path, MUSIC_EXTS);
	}

	public static boolean isMovieFile(String path) {
		return hasExt(path, MOVIE_EXTS);
	}

	private static boolean hasExt(String path, String[] exts) {
		if (path == null) {
			return false;
		}
		int dot = path.lastIndexOf('.');
		// A dot before the last '/' sits in a directory name, as in "/a.b/file", so the path has
		// no extension.
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return false;
		}
		// Locale.US keeps lowercasing the same whatever the device language, so "PHOTO.JPG" gives
		// "jpg"; a trailing dot gives "" and matches nothing.
		String ext = path.substring(dot + 1).toLowerCase(Locale.US);
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
