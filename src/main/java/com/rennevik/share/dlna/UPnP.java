/*
 * Wraps a native UPnP stack. The constructor loads the native library from a path and keeps the
 * handle returned by _init, and each public method passes that handle, plus any device or control
 * point handle, to its native counterpart.
 */
package com.rennevik.share.dlna;

import android.util.Log;

public class UPnP {
	static{
		System.out.println("-------------------------");
	}
	private final long cSelf;
	private static final String LOG_TAG = "UPnP";
	
	/**
	 * System.load needs an absolute file path and throws UnsatisfiedLinkError if loading fails. It
	 * must run before _init, because the native methods resolve only after the library is loaded.
	 */
	public UPnP(String path){
		System.load(path);
		this.cSelf = this._init();
	}
	private native long _init();
	private native int _start(long upnp);
	private native int _stop(long upnp);
	private native int _addDevice(long upnp,long device);
	private native int _addCtrlPoint(long upnp,long dmc);
	private native int _removeDevice(long upnp,long device);
	private native int _removeCtrlPoint(long upnp,long dmc);
	private native boolean _isRunning(long upnp);
	private native void _setIgnoreLocalUUIDs(long upnp, boolean is);
	private native void _uninit(long upnp);
	
	public int start(){
		return this._start(this.cSelf);
	}
	
	public int stop(){
		return this._stop(this.cSelf);
	}
	
	public int addDevice(long device){
		return this._addDevice(this.cSelf,device);
	}
	
	/**
	 * Controllers are added and removed by the value of getCtrlPoint, so a null controller throws
	 * NullPointerException before the native call.
	 */
	public int addCtrlPoint(UpnpController dmc){
		return this._addCtrlPoint(this.cSelf,dmc.getCtrlPoint());
	}
	
	public int removeDevice(long device){
		return this._removeDevice(this.cSelf, device);
	}
	
	public int removeCtrlPoint(UpnpController dmc){
		return this._removeCtrlPoint(this.cSelf,dmc.getCtrlPoint());
	}
	
	public boolean isRunning(){
		return this._isRunning(this.cSelf);
	}
	
	public void setIgnoreLocalUUIDs(boolean is){
		this._setIgnoreLocalUUIDs(this.cSelf, is);
	}
	
	/**
	 * Logs, then hands the handle to native teardown; the Java handle field keeps its value
	 * afterwards.
	 */
	public void uninit(){
		Log.i(LOG_TAG, "uninit");
		this._uninit(this.cSelf);
	}
}
