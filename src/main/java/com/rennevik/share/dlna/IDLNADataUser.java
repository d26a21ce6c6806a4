/*
 * Callback through which a DLNA data user receives an android.os.Message.
 */
package com.rennevik.share.dlna;

import android.os.Message;

public interface IDLNADataUser {
	public void Notify(Message msg);
}
