// Stand-in for Umeng update's UpdateResponse (com.umeng.update.UpdateResponse): the newer version offered to the app.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
	/** Address of the APK for this version. */
	String apkUrl;
}
