/*
 * Contract for a cache that maps a remote URI to a local File and can be released.
 */
package com.rennevik.http;

import java.io.File;

public interface HttpFileCache {

	public File getRemoteFile(String fileUri);

	public void unInitCache();
	
	public int getDatabaseItemCount();
}
