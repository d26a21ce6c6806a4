/*
 * Public-field record of one browsed item or container; DMSDevMediaFile reads mediaType by prefix
 * to classify the item.
 */
package com.rennevik.share.dlna;

public class UpnpBrowseItemInfo {

	public String id;
	public String uri;
	public String albumArtURI;
	public String title;
	public String album;
	public String mediaType;
	public long size;
	public int duration;
	public String genre;
	public String date;
	public String resolution;
	public String artist;
	public String creator;
	public String thumbUri;
	public boolean isContainer;

}
