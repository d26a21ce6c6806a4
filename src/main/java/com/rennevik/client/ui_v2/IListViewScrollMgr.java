/*
 * Read access to a list's visible position range and membership checks.
 */
package com.rennevik.client.ui_v2;

public interface IListViewScrollMgr {
	public int getVisibleStartPos();
	public int getVisibleEndPos();	
	public boolean isShowItem(int pos);
	
}
