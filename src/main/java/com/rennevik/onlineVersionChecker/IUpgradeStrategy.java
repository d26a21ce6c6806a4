/*
 * Contract for an upgrade strategy that the service drives: set an observer, initialise through
 * reSetObserver, checkUpgrade, then downloadNewVersion.
 */
package com.rennevik.onlineVersionChecker;

import android.content.Context;

public interface IUpgradeStrategy {
	public void setObserver(VersionCheckerBinder.ICheckerObserver observer);
	
	public void checkTask();
	
	public boolean needAutoCheck();
	
	public void reSetObserver();
	
	public void checkUpgrade(Context context);
	
	public void downloadNewVersion(Context context, VersionCheckerBinder.NewVersionInfo verInfor);
}
