/*
 * Public fields describing one discovered UPnP device, passed whole as a message payload.
 */
package com.rennevik.share.dlna;

public class UpnpDeviceInfo {
	public String devId;
	public String name;
	public String modelName;
	public String modelNumber;
	public String modelDescription;
	public String modelURL;
	public String manufacturer;
	public String manufacturerURL;
	public String uuid;
	public String ip;
}
