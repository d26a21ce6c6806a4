/*
 * Forwards messages to a weakly held BaseActivity; if it is collected or returns false, Handler's
 * default handling runs.
 */
package com.rennevik.client.ui_v2;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler{
	private WeakReference<BaseActivity> mWeakAc = null;
	
	public BaseHandler(BaseActivity ac){
		mWeakAc = new WeakReference<BaseActivity>(ac);
	}
	
	@Override
	public void handleMessage(Message msg) {
       BaseActivity ac = mWeakAc.get();
       if(ac != null){
    	  if(ac.handleMessage(msg)){
    		  return;
    	  }
       }
	   super.handleMessage(msg);
	}	
	
	
}
