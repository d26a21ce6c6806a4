/*
 * Registers a local-file source type with the framework but handles no requests: doReq returns
 * false, and init and stop do nothing.
 */
package com.rennevik.client.app;

import com.rennevik.framework.AbstrSource;
import com.rennevik.framework.Msg;

public class FileMgr extends AbstrSource {

	public FileMgr() {
		super(AppConstants.ESourceType.ELocalFileMgr.ordinal());
	}

	public void init() {
	}
	
	@Override
	public boolean doReq(Msg msg) {
		return false;
	}

	@Override
	public void stop() {
	}

}
