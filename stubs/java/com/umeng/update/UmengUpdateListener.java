// Stand-in for Umeng update's UmengUpdateListener (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

public interface UmengUpdateListener {
	/** status 0: a newer version is offered in response; 1: no update (response is null). */
	void onUpdateReturned(int status, UpdateResponse response);
}
