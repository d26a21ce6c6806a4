// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// no pairing. It connects to the chosen box over a plain TCP socket and writes each key as one
// UTF-8 text line "KEY <code> PRESS" (e.g. "KEY KEYCODE_HOME PRESS") and each text as
// "TEXT <string>". Keys are dropped while not connected. Socket work runs off the main thread;
// listeners are called on the main thread.
package com.google.android.apps.tvremote;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConnectionManager implements ICommandSender {
	private static final String LOG_TAG = "ConnectionManager";
	private static final int CONNECT_TIMEOUT_MS = 5000;

	public interface ConnectionListener {
		void onConnectionSuccessful(ICommandSender sender, RemoteDevice device);

		void onDisconnected();
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mIo = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "tvremote-io");
		t.setDaemon(true);
		return t;
	});
	// Main thread only.
	private final List<ConnectionListener> mListeners = new ArrayList<ConnectionListener>();
	private RemoteDevice mTarget;
	private RemoteDevice mConnected;
	// Counts connection attempts; reports about an older one are dropped.
	private int mAttempt;
	// I/O thread only.
	private Socket mSocket;
	private Writer mOut;

	public void setTarget(RemoteDevice device) {
		mTarget = device;
	}

	// The stand-in finder runs no screen of its own, so there is nothing to wait for.
	public void deviceFinderFinished() {
	}

	void addListener(final ConnectionListener listener) {
		mListeners.add(listener);
		final RemoteDevice device = mConnected;
		if (device != null) {
			mMainHandler.post(() -> listener.onConnectionSuccessful(this, device));
		}
	}

	void removeListener(ConnectionListener listener) {
		mListeners.remove(listener);
	}

	// Connects to the target (again); false when no target is set.
	boolean connect() {
		final RemoteDevice device = mTarget;
		if (device == null) {
			return false;
		}
		mConnected = null;
		final int attempt = ++mAttempt;
		mIo.execute(() -> {
			close();
			try {
				Socket socket = new Socket();
				mSocket = socket;
				socket.connect(new InetSocketAddress(device.getAddress(), device.getPort()), CONNECT_TIMEOUT_MS);
				socket.setTcpNoDelay(true);
				mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				watch(socket, attempt);
				onMain(attempt, () -> {
					mConnected = device;
					for (ConnectionListener l : new ArrayList<ConnectionListener>(mListeners)) {
						l.onConnectionSuccessful(this, device);
					}
				});
			} catch (IOException e) {
				Log.w(LOG_TAG, "connect " + device + " failed", e);
				lost(attempt);
			}
		});
		return true;
	}

	void disconnect() {
		boolean wasConnected = mConnected != null;
		drop();
		if (wasConnected) {
			mMainHandler.post(this::notifyDisconnected);
		}
	}

	// Called when the service goes: closes the socket and ends the I/O thread.
	void release() {
		disconnect();
		mIo.shutdown();
	}

	@Override
	public void keyPress(Key.Code code) {
		send("KEY " + code.name() + " PRESS");
	}

	@Override
	public void string(String text) {
		send("TEXT " + text);
	}

	private void send(final String line) {
		if (mConnected == null) {
			Log.d(LOG_TAG, "not connected, dropped: " + line);
			return;
		}
		final int attempt = mAttempt;
		mIo.execute(() -> {
			try {
				mOut.write(line + "\n");
				mOut.flush();
			} catch (IOException e) {
				Log.w(LOG_TAG, "send failed", e);
				lost(attempt);
			}
		});
	}

	// The box sends nothing back; reading only notices when it closes the connection.
	private void watch(final Socket socket, final int attempt) {
		new Thread(() -> {
			try {
				InputStream in = socket.getInputStream();
				while (in.read() != -1) {
				}
			} catch (IOException e) {
				// closed
			}
			lost(attempt);
		}, "tvremote-watch").start();
	}

	private void lost(int attempt) {
		onMain(attempt, () -> {
			drop();
			notifyDisconnected();
		});
	}

	private void drop() {
		mAttempt++;
		mConnected = null;
		mIo.execute(this::close);
	}

	private void notifyDisconnected() {
		for (ConnectionListener l : new ArrayList<ConnectionListener>(mListeners)) {
			l.onDisconnected();
		}
	}

	private void onMain(final int attempt, final Runnable r) {
		mMainHandler.post(() -> {
			if (attempt == mAttempt) {
				r.run();
			}
		});
	}

	private void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		mSocket = null;
		mOut = null;
	}
}
