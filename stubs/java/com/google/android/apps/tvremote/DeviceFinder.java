// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// instead of searching the LAN it "finds" the boxes that the system property tvremote.boxes names
// (comma-separated host:port, none by default). The name of each found box is its host:port entry.
// Each box is reported as soon as it is resolved; the scan ends SCAN_TIMEOUT_MS later (main-looper clock).
package com.google.android.apps.tvremote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class DeviceFinder {
	public static final String BOXES_PROPERTY = "tvremote.boxes";
	private static final String LOG_TAG = "DeviceFinder";
	private static final long SCAN_TIMEOUT_MS = 2000;

	public interface DeviceFinderListener {
		enum StopReason {
			SCAN_TIMEOUT
		}

		void onStop(StopReason reason);

		void foundDevice(RemoteDevice device);
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<RemoteDevice> mDevices = new ArrayList<RemoteDevice>();
	private DeviceFinderListener mListener;
	private boolean mStarted;
	private boolean mPaused;
	// Counts scans; the results of a scan that pause() or stop() ended are dropped.
	private int mScan;

	public DeviceFinder(Context context) {
	}

	public void setListener(DeviceFinderListener listener) {
		mListener = listener;
	}

	public void start() {
		mStarted = true;
		mPaused = false;
		scan();
	}

	public void resume() {
		if (mStarted && mPaused) {
			mPaused = false;
			scan();
		}
	}

	public void pause() {
		mPaused = true;
		mScan++;
	}

	public void stop() {
		mStarted = false;
		mScan++;
	}

	public RemoteDevice[] getDevices() {
		return mDevices.toArray(new RemoteDevice[mDevices.size()]);
	}

	// Resolves the named boxes off the main thread, reports each new one, then the end of the scan.
	private void scan() {
		final int scan = ++mScan;
		final String boxes = System.getProperty(BOXES_PROPERTY, "");
		new Thread(() -> {
			for (String entry : boxes.split(",")) {
				final RemoteDevice device = resolve(entry.trim());
				if (device != null) {
					post(scan, () -> {
						if (!mDevices.contains(device)) {
							mDevices.add(device);
							if (mListener != null) {
								mListener.foundDevice(device);
							}
						}
					});
				}
			}
			post(scan, SCAN_TIMEOUT_MS, () -> {
				if (mListener != null) {
					mListener.onStop(DeviceFinderListener.StopReason.SCAN_TIMEOUT);
				}
			});
		}, "tvremote-finder").start();
	}

	private void post(final int scan, final Runnable r) {
		post(scan, 0, r);
	}

	private void post(final int scan, long delayMs, final Runnable r) {
		mMainHandler.postDelayed(() -> {
			if (scan == mScan) {
				r.run();
			}
		}, delayMs);
	}

	private static RemoteDevice resolve(String entry) {
		int colon = entry.lastIndexOf(':');
		if (colon <= 0) {
			return null;
		}
		try {
			return new RemoteDevice(entry, InetAddress.getByName(entry.substring(0, colon)),
					Integer.parseInt(entry.substring(colon + 1)));
		} catch (Exception e) {
			Log.w(LOG_TAG, "bad box " + entry, e);
			return null;
		}
	}
}
