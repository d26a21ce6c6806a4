/*
 * Splash screen that shows an optional cover image, checks the network, initializes the
 * application on a background thread and then opens either the first-run help tips or the main
 * screen. onStart posts an init message to mBaseHandler, and handleMessage routes it through
 * checkNetworkState. That method either proceeds to initialApp or shows a dialog offering system
 * settings or continuing after a delay. initialApp starts its worker at most once per activity
 * instance. The worker sets mHasInitApp before posting the message that leads to gotoNextView, and
 * until then BACK presses are swallowed.
 */
package com.rennevik.client.ui_v2;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.component.TimeConsumption;
import com.rennevik.client.ui.ActivityFirstRunHelpTips;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.NetworkStateHelper;

import java.io.File;

public class ActivityStartup2 extends RemoteBaseActivity  {
	private static final String LOG_TAG = "ActivityStartup2";
	
	/**
	 * Wait, in milliseconds, after the user declines the no-network dialog before initialization
	 * starts.
	 */
	private static final long ENTER_MAIN_ENTER_DELAY = 500;
	private static final long ENTER_MAIN_EXIT_DELAY = 1000;
	
	/**
	 * Message codes dispatched by handleMessage on mBaseHandler.
	 */
	private static final int HANDLER_WHAT_ID_ENTER = 1;
	private static final int HANDLER_WHAT_ID_INIT_APP = 2;
	private static final int HANDLER_WHAT_ID_GOTO_NEXT_VIEW = 3;
	
	boolean tempIsFirstResume = true;

	
	/**
	 * Set by the worker thread once backgroundInitialize returns; it gates BACK handling and
	 * gotoNextView.
	 */
	private boolean mHasInitApp = false;
	
	/**
	 * Guards initialApp, so repeated INIT_APP or ENTER messages, for example after onStart runs
	 * again on return from system settings, start only one worker.
	 */
	private boolean mInitStarted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_startup);
		
		ImageView coverView = (ImageView) findViewById(R.id.cover); 
		TimeConsumption.start();
		// Config must be initialized before getValue is read. When no path is stored, the default
		// gives length 0 and the layout's own cover stays.
		Config.initConfig(mApp);
		String coverImageFilePath = Config.getValue(Config.CONFIG_KEY_STARTUP_COVER_PATH, "");
		TimeConsumption.end(LOG_TAG,  "first use Config");
		if(coverImageFilePath.length() > 0){
			File imageFile = new File(coverImageFilePath);
			// A path to a missing file or to a directory is ignored, leaving the layout's cover in
			// place.
			if( imageFile.exists()  &&  imageFile.isFile()){
				coverView.setImageDrawable(Drawable.createFromPath(coverImageFilePath));
				Log.i(LOG_TAG, "load local cover image !");
			}
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(LOG_TAG, "onNewIntent");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");	
		if(tempIsFirstResume){
			tempIsFirstResume = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
		// Posted on every onStart, so returning from the settings screen runs the network check
		// again.
		mBaseHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ID_INIT_APP, 10);
	}
	
	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_WHAT_ID_ENTER:
			Log.i(LOG_TAG, "handleMessage  HANDLER_WHAT_ID_ENTER");
			initialApp();
			break;
			
		case HANDLER_WHAT_ID_INIT_APP:
			Log.i(LOG_TAG, "HANDLER_WHAT_ID_INIT_APP");
			Log.i(LOG_TAG, "handleMessage  HANDLER_WHAT_ID_INIT_APP");
			
			// Without network, initialization waits on the dialog: "no" posts
			// HANDLER_WHAT_ID_ENTER, which skips the check, and "yes" opens settings so the next
			// onStart retries.
			if(checkNetworkState()){
				initialApp();
			}
			
			break;
		case HANDLER_WHAT_ID_GOTO_NEXT_VIEW:
			Log.i(LOG_TAG, "handleMessage  HANDLER_WHAT_ID_GOTO_NEXT_VIEW");
			gotoNextView();
			break;
		}
		
		
		// Returns true for every message, including unknown codes.
		return true;
	}
	
	
	
	private boolean checkNetworkState(){
		boolean isNetworkAvailable = false;
		if(!NetworkStateHelper.isNetworkAvailable(this)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_no_network_title);
			builder.setMessage(R.string.dialog_no_network_queue);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					gotoSysSettingView();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
						mBaseHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ID_ENTER, ENTER_MAIN_ENTER_DELAY);
						
					}
				});
			// Not cancelable, so the user must pick one of the two buttons.
			builder.setCancelable(false);
			builder.show();
		}else{
			isNetworkAvailable = true;
		}
		
		return isNetworkAvailable;
		
	}
	
	
	private void initialApp(){
		Log.i(LOG_TAG, "initialApp ... ");
		if (mInitStarted) {
			return;
		}
		mInitStarted = true;
		
		// net type 2 is a 2G/3G connection
		if(mApp.getNetType() == ClientApp2.NET_STATE_3G){
			AndroidTools.ToastShow(ActivityStartup2.this, R.string.v2_2g3g_network_note, false);
		}
		
		// The worker runs the slow init off the main thread and sets the flag before sending the
		// message, so gotoNextView sees it set.
		Thread t = new Thread(new Runnable(){
			public void run() {
				backgroundInitialize();
				mHasInitApp = true;
				mBaseHandler.sendEmptyMessage(HANDLER_WHAT_ID_GOTO_NEXT_VIEW);
				
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		
		// Only the BACK key-down is swallowed during init; other keys and the key-up still go to
		// the base dispatch.
		if( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if( !mHasInitApp ) {
				Log.w(LOG_TAG, "initing app, can not quit !");
				handled = true;
				return handled;
    		}
		}
		
		handled = super.dispatchKeyEvent(event);
		return handled;
	}

	private void backgroundInitialize(){
		Log.i(LOG_TAG, "backgroundInitialize");
		TimeConsumption.start();
		mApp.initApp();
		
		// On first run the desktop columns are seeded and the first-run flag recorded; bound
		// devices load on every startup.
		if( mApp.isFirstRun()) {
			mApp.getDataCenter().initDesktopColumnForFirstRun();
			
					mApp.setFirstRunFlag();
		}
		mApp.getHomeChannelDevManager().loadBoundDevs();
		
		TimeConsumption.end(LOG_TAG,  "doInBackground");
	}
	
	private void gotoNextView(){
		if( mHasInitApp == false ) {
			Log.w(LOG_TAG, "app has not init");
			return;
		}
		
		if ( mApp.isFirstRun()) {
			Log.i(LOG_TAG, "first run.");
			Intent intentTips = new Intent(this, ActivityFirstRunHelpTips.class);
			startActivity(intentTips);
		} else {

			Intent activityMain = new Intent(this, ActivityMainV2.class);
			startActivity(activityMain);
		}
		
		// Finishing the splash means BACK from the next screen does not return here.
		finish();
	}
	
	private void gotoSysSettingView(){
		Intent SSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		final String sdkVersion = Build.VERSION.SDK;
		// Build.VERSION.SDK is the API level as a string. Above 10 the wireless settings action is
		// used; otherwise, for example with "8", the settings app's wireless screen is opened by
		// explicit component.
		if(Integer.valueOf(sdkVersion).intValue() > 10) {
			SSettingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}else{
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
			SSettingsIntent = intent;
		}
		startActivity(SSettingsIntent);
	}
	
	/**
	 * Both hooks answer true to the base class. While init runs, dispatchKeyEvent stops BACK
	 * before it can reach them.
	 */
	@Override
	protected boolean ifFinishAppByBackKeyPress() {
		return true;
	}
	
	@Override
	protected boolean ifProcessBackKeyPress() {
		return true;
	}

}
