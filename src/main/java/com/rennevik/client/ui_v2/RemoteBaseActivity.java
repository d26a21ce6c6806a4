/*
 * Base activity for screens bound to the core remote service. It counts resumes, reports resume
 * and pause to the analytics agent, and can show a toast when there is no network. BACK presses go
 * through subclass hooks that either consume the press, require a double press to exit the app, or
 * finish the activity. Handler messages reach an overridable handleMessage through a weak
 * reference. Once the service is available and the keystore has no server identity alias, a
 * background task initializes it with the device's Android ID.
 */
package com.rennevik.client.ui_v2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.apps.tvremote.CoreService;
import com.google.android.apps.tvremote.CoreServiceActivity;
import com.google.android.apps.tvremote.KeyStoreManager;
import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.ui.CommomProgressDialog;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.NetworkStateHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class RemoteBaseActivity  extends CoreServiceActivity
{
	public static final int ACTIVITY_RESULT_CODE_OK = 1;
	public static final int ACTIVITY_RESULT_CODE_FAIL = -1;
	
	private static String LOG_TAG;
	

	/**
	 * Incremented on every onResume, so it is 1 from the first resume until the next one;
	 * IsFisrtInitial reads it.
	 */
	private int mInitialCount = 0;

	private CommomProgressDialog mprotocolProgress;
	
	/**
	 * Set by the first BACK press in exit mode and cleared by a runnable posted 1500 ms later;
	 * while it is set, another BACK press exits the app.
	 */
	private boolean mFinishAppDoubleCheckFlag;
	
	/**
	 * Created in onCreate and set to null in onDestroy, after all of its queued work has been
	 * dropped.
	 */
	protected Handler mBaseHandler = null;
	protected static int BASE_MSG_WHAT_ID = 100;
	
    protected ClientApp2 mApp;

	/**
	 * Example: before the first onResume the count is 0, so this returns false. After the first
	 * resume it returns true, and after the second it returns false.
	 */
	protected boolean IsFisrtInitial()
	{
	    return mInitialCount == 1;
	}

	public ClientApp2 getApp(){
	    return mApp;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
		// LOG_TAG is static, so every onCreate assigns it again.
		LOG_TAG = "RemoteBaseActivity";
	    mBaseHandler = new MyBaseHandler(this);
	    // The cast requires the application class to be ClientApp2.
	    mApp = (ClientApp2) getApplication();
	    
	    Log.i(LOG_TAG, "onCreate");
	    // Subclasses opt in by overriding isShowNoNetworkToast, which returns false here.
	    if(isShowNoNetworkToast() && !NetworkStateHelper.isNetworkAvailable(this)){
	        AndroidTools.ToastShow(this, R.string.v2_network_note, false);
	    }
	}
	

	
	@Override
	public void setContentView(int layoutResID) 
	{
		super.setContentView(layoutResID);
	}
	

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
        Log.i(LOG_TAG, "onNewIntent");
	}
	

	@Override
	protected void onResume() 
	{
		super.onResume();
		mInitialCount ++;
		
        Log.i(LOG_TAG, "onResume");
		// Paired with MobclickAgent.onPause in onPause, so analytics sees each foreground period.
		MobclickAgent.onResume(this);
	}
	


	@Override
	protected void onPause() 
	{

		super.onPause();
		
        Log.i(LOG_TAG, "onPause");

		MobclickAgent.onPause(this); 
	}
	

	@Override
	protected void onStop() 
	{
        Log.i(LOG_TAG, "onStop");
		
		super.onStop();

	}
	

	@Override
	protected void onDestroy() 
	{
        Log.i(LOG_TAG, "onDestroy");
        if(mBaseHandler != null){
            // A null token removes every pending callback and message, including the runnable that
            // resets the double-press flag, so none of them run after destruction.
            mBaseHandler.removeCallbacksAndMessages(null);
        }
        
        mBaseHandler = null;
		
		super.onDestroy();
	    

	}
	
	/**
	 * Hook: returning true makes BACK consumed with no further action, and it takes precedence
	 * over the exit check.
	 */
	protected boolean ifProcessBackKeyPress(){
	    return false;
	}
	
	/**
	 * Hook: returning true switches BACK from finishing this activity to the double-press app
	 * exit.
	 */
	protected boolean ifFinishAppByBackKeyPress(){
	    return false;
	}
	
    protected boolean isShowNoNetworkToast()
    {
        return false;
    }
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        // Only the key-down of BACK is intercepted. Every other event, including BACK key-up, goes
        // to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d(LOG_TAG, "dispatchKeyEvent KEYCODE_BACK ...  ");
            // Empty branch: the subclass handled BACK itself, and the event is still reported as
            // consumed.
            if(ifProcessBackKeyPress()){
                
            } else if (ifFinishAppByBackKeyPress()) {
                // Example: a press at 0 ms sets the flag and shows the toast, and a press at 1000
                // ms calls finishApp. If the second press comes at 2000 ms, the flag was already
                // cleared at 1500 ms, so the cycle starts over.
                if(mFinishAppDoubleCheckFlag){
                    mApp.finishApp();
                }else{
                    mFinishAppDoubleCheckFlag = true;
                    mBaseHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mFinishAppDoubleCheckFlag = false;
                        }
                        
                    }, 1500);
                    AndroidTools.ToastShow(this, R.string.v2_exit_double_check_note, false);
                }
            } else {
                finish();
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Holds only a weak reference, so queued messages do not keep a destroyed activity reachable.
     */
    private class MyBaseHandler extends Handler {
        private WeakReference<RemoteBaseActivity> mWeakAc = null;
        public MyBaseHandler(RemoteBaseActivity ac) {
            mWeakAc = new WeakReference<RemoteBaseActivity>(ac);
        }
         @Override
         public void handleMessage(Message msg) {
             //due to handler's lag using,the activity might be useless which will cause very bad effection,so we need check 
             RemoteBaseActivity ac = mWeakAc.get();
             if(ac != null && ac.handleMessage(msg)){
                 
             }else{
                 super.dispatchMessage(msg);
             }
        }
    }
    
    /**
     * Subclasses override this to handle their own message ids; this version reports every message
     * as handled.
     */
    protected boolean handleMessage(Message msg){
        boolean handled = true;
        
        switch (msg.what) {
        default:
            handled = true;
            break;
        }
        return handled;
    }

	/**
	 * Creates the dialog lazily and stops one that is still loading before showing it again, so
	 * only one progress bar is up at a time.
	 */
	public void showProgress()
	{
		if (mprotocolProgress == null) 
		{
			mprotocolProgress = new CommomProgressDialog();
		}
		
		if (mprotocolProgress.isLoading())
		{
			mprotocolProgress.stopProgressBar();
		}

		mprotocolProgress.showProgressBar(this);
	}
	

	/**
	 * Does nothing if the dialog was never created or is not loading.
	 */
	public void stopProgress() 
	{
		if (mprotocolProgress != null) 
		{
			if (mprotocolProgress.isLoading()) 
			{
				mprotocolProgress.stopProgressBar();
			}
		}
	}
	
	/**
	 * select the video play, if auto play the next video
	 */
    public boolean isAutoPlayNextOne()
    {
        // Auto-play of the next video is enabled only on Wi-Fi.
        return mApp.getNetType() == ClientApp2.NET_STATE_WIFI;
    }

    //--start--callback method for service connected or disconnected
    @Override
    protected void onServiceAvailable(CoreService coreService) {
        // Runs only while the server identity alias is missing, so later connections skip the
        // keystore setup.
        if (!getKeyStoreManager().hasServerIdentityAlias()) {
            new KeystoreInitializerTask(getUniqueId()).execute(getKeyStoreManager());
        }
    }

    /**
     * Called when the core service disconnects.
     * @param coreService
     */
    @Override
    protected void onServiceDisconnecting(CoreService coreService) 
    {
        // No work is done when the service disconnects.
        ;
    }
    
    private String getUniqueId()
    {
        // The Android ID serves as the keystore identity.
        String uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // fall back to a static name when no android id is available
        if (uniqueId == null) {
            uniqueId = "emulator";
        }
        return uniqueId;
    }
    
    // An AsyncTask that initializes the keystore with the server identity certificate.
    private class KeystoreInitializerTask extends AsyncTask<KeyStoreManager, Void, Void> {
        private final String id;

        public KeystoreInitializerTask(String id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(KeyStoreManager... arr) {
            // There should be only one key store
            if (arr.length != 1) {
                // onServiceAvailable always passes exactly one manager.
                throw new IllegalStateException("Only one key store manager expected");
            }

            // the key store is only initialized below os version 19
            Log.i(LOG_TAG, "os version : " + AndroidTools.getAndroidOSVersion());
            // On OS version 19 and above, the keystore is left untouched.
            if (AndroidTools.getAndroidOSVersion() < 19) {
                Log.i(LOG_TAG, "initialize key store");
                arr[0].initializeKeyStore(id);
            } else {
                Log.i(LOG_TAG, "not initialize key store");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
