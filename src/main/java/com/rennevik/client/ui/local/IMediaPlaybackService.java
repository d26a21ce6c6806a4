package com.rennevik.client.ui.local;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The old music player's playback service as its clients see it (MediaPlaybackService, bound
 * through MusicUtils). The service runs in the app's process, so Stub hands the service's own
 * object to its clients.
 */
public interface IMediaPlaybackService extends IInterface {

	/** Makes the files the queue, with position as the current track. */
	void open(String[] paths, int position) throws RemoteException;

	int getQueuePosition() throws RemoteException;

	void setQueuePosition(int index) throws RemoteException;

	boolean isPlaying() throws RemoteException;

	void play() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	/** Milliseconds; -1 when no track is loaded. */
	long position() throws RemoteException;

	/** Milliseconds; -1 when no track is loaded. */
	long duration() throws RemoteException;

	void seek(long pos) throws RemoteException;

	/** 0 none, 1 the current track, 2 the whole queue. */
	void setRepeatMode(int repeatMode) throws RemoteException;

	/** 0 off, 1 on. */
	void setShuffleMode(int shuffleMode) throws RemoteException;

	public static abstract class Stub extends Binder implements IMediaPlaybackService {
		private static final String DESCRIPTOR = "com.rennevik.client.ui.local.IMediaPlaybackService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMediaPlaybackService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IMediaPlaybackService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
