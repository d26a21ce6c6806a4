package com.rennevik.client.ui.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

/**
 * The old music player's helpers: binding MediaPlaybackService, the audio rows of a folder and
 * playing them as the service's queue.
 */
public class MusicUtils {
	private static final String LOG_TAG = "MusicUtils";

	private static IMediaPlaybackService sService = null;

	public static class ServiceToken {
		private final Context mContext;
		private final ServiceConnection mConnection;

		ServiceToken(Context context, ServiceConnection connection) {
			mContext = context;
			mConnection = connection;
		}
	}

	/** Binds the playback service; callback hears of it too. Returns null when it can't be bound. */
	public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
		ServiceConnection conn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				sService = IMediaPlaybackService.Stub.asInterface(service);
				if (callback != null) {
					callback.onServiceConnected(name, service);
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				if (callback != null) {
					callback.onServiceDisconnected(name);
				}
				sService = null;
			}
		};
		if (context.bindService(new Intent(context, MediaPlaybackService.class), conn, Context.BIND_AUTO_CREATE)) {
			return new ServiceToken(context, conn);
		}
		Log.e(LOG_TAG, "绑定播放服务失败");
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token != null) {
			token.mContext.unbindService(token.mConnection);
			sService = null;
		}
	}

	/**
	 * The audio files lying directly in folderPath (no trailing '/'), by path. Columns: 0 id,
	 * 1 title, 2 file path. Null when the media store can't be read.
	 */
	public static Cursor getTrackFolderCursor(Context context, String folderPath) {
		String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA };
		return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
				MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?",
				new String[] { folderPath + "/%", folderPath + "/%/%" }, MediaStore.Audio.Media.DATA);
	}

	/** Makes the cursor's files (column 2) the service's queue and plays from position. */
	public static void playAll(Context context, Cursor cursor, int position) {
		if (sService == null || cursor == null) {
			Log.w(LOG_TAG, "playAll: 播放服务未绑定");
			return;
		}
		String[] paths = new String[cursor.getCount()];
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			paths[cursor.getPosition()] = cursor.getString(2);
		}
		try {
			sService.open(paths, position);
			sService.play();
		} catch (RemoteException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}
}
