/*
 * Callback that receives the current playback position and a notice that playback stopped.
 */
package com.rennevik.share.dlna;

public interface IDLNAProgressBarUser {
	void notifyPosition(int position);
	void notifyStoped();
}
