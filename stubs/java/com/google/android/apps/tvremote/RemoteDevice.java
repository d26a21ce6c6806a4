// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// a box the remote can connect to.
package com.google.android.apps.tvremote;

import java.net.InetAddress;

public final class RemoteDevice {
	private final String mName;
	private final InetAddress mAddress;
	private final int mPort;

	public RemoteDevice(String name, InetAddress address, int port) {
		mName = name;
		mAddress = address;
		mPort = port;
	}

	public String getName() {
		return mName;
	}

	public InetAddress getAddress() {
		return mAddress;
	}

	public int getPort() {
		return mPort;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RemoteDevice)) {
			return false;
		}
		RemoteDevice other = (RemoteDevice) o;
		return mAddress.equals(other.mAddress) && mPort == other.mPort;
	}

	@Override
	public int hashCode() {
		return mAddress.hashCode() * 31 + mPort;
	}

	@Override
	public String toString() {
		return mName + " [" + mAddress.getHostAddress() + ":" + mPort + "]";
	}
}
