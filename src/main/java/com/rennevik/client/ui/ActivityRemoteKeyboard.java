/*
 * Captures keyboard input from an ImeInterceptView on a title-less screen and forwards it to the
 * connected remote device. Typed characters and unmatched key events go to TextInputHandler, and
 * Back, Enter and Search are handled here. Connection callbacks from BaseActivity build Messages
 * and send them to MyHandler, which updates mDeviceConnectedFlag on the handler's thread.
 */
package com.rennevik.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.google.android.apps.tvremote.BaseActivity;
import com.google.android.apps.tvremote.ImeInterceptView;
import com.google.android.apps.tvremote.RemoteDevice;
import com.google.android.apps.tvremote.TextInputHandler;
import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.android.apps.tvremote.util.Action;
import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

public class ActivityRemoteKeyboard extends BaseActivity 
{	
	private final static String LOG_TAG = "ActivityRemoteKeyboard";
	/**
	 * Built when the activity object is constructed, using whatever getCommands returns at that
	 * moment; initView later gives it the feedback TextView.
	 */
	private final TextInputHandler textInputHandler = new TextInputHandler(this, getCommands());
	private ImeInterceptView view;	
	
	// handler message id
	private static final int HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE = 1;
	/**
	 * Created in onCreate with the no-argument Handler constructor, so it is bound to the looper
	 * of the thread running onCreate.
	 */
	private MyHandler myHandler;
	
	// vibrate cycle ms
	private static final int VIBRATE_CYCLE = 100;

	/**
	 * Written only by updateTargetDeviceConnectState, which runs from MyHandler.
	 */
	private boolean mDeviceConnectedFlag = false;
	
	/**
	 * arg1 == 1 means connected and any other value means disconnected; obj carries the
	 * RemoteDevice and is null for a disconnect.
	 */
	private class MyHandler extends Handler
	{
		public MyHandler()
		{
		}
	
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE:	
					boolean connected = (msg.arg1 == 1);
					updateTargetDeviceConnectState(connected,(RemoteDevice)msg.obj);
					break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// is already decorated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.a_remote_keyboard);		
		
		// Created here so that the connection callbacks below have a handler to send to.
		myHandler = new MyHandler();
		
		initView();		
	}
	
	private void initView()
	{		
		view = (ImeInterceptView) findViewById(R.id.keyboard);
		// The intercept view takes focus so that keyboard input reaches it.
		view.requestFocus();
		view.setInterceptor(new ImeInterceptView.Interceptor() 
		{			
			@Override
			public boolean onSymbol(char symbol) 
			{
				onUserInteraction();
				textInputHandler.handleChar(symbol);
				
				return false; 

			}
			
			@Override
			public boolean onKeyEvent(KeyEvent event) 
			{
				onUserInteraction();
				/*
				 * Looks for interesting keys.
				 * If no match, passes Key event to textInputHandler.
				 */
				if (event.getAction() == KeyEvent.ACTION_DOWN) 
				{
					switch (event.getKeyCode()) 
					{
						case KeyEvent.KEYCODE_BACK:
						{
							// press back to exit this activity
							finish();
							return true;
						}
						case KeyEvent.KEYCODE_ENTER: 
						{
							// Enter is sent to the device and then the screen closes, so each
							// visit submits one entry.
							Action.ENTER.execute(getCommands());
							finish();
							return true;
						}
						case KeyEvent.KEYCODE_SEARCH: 
						{
							Action.NAVBAR.execute(getCommands());
							return true;
						}
						default: 
							break;
					}
				}				
				return textInputHandler.handleKey(event);
			}
		});
		
		
		textInputHandler.setDisplay((TextView) findViewById(R.id.text_feedback_chars));
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Log.i(LOG_TAG,"onNewIntent");
	}
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        Log.i(LOG_TAG,"onResume");
    }

	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.i(LOG_TAG,"onPause");
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		Log.i(LOG_TAG,"onStart");
	}
	
	@Override
	protected void onStop() 
	{
		Log.i(LOG_TAG,"onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		Log.i(LOG_TAG,"onDestroy");
		super.onDestroy();
	}

	/**
	 * A "connected" report with a null device is only logged and leaves the flag unchanged. For
	 * example, arg1=1 with obj=null keeps the old value, while a disconnect always sets the flag
	 * to false.
	 */
	private void updateTargetDeviceConnectState(boolean bConnected,RemoteDevice device)
	{
		if(bConnected && device == null) 
		{
			Log.d(LOG_TAG,"updateTargetDeviceConnectState device is null but is connected !!!");
		}
		else
		{	
			mDeviceConnectedFlag = bConnected;	
		}
	}
		
	/**
	 * A null action does nothing; otherwise the phone vibrates for VIBRATE_CYCLE (100 ms) and then
	 * the action runs on the current command sender.
	 */
	private void processRemoteBtn(Action action)
	{
		if(action != null)
		{
			// vibrate
			AndroidTools.vibrate(this, VIBRATE_CYCLE);
			
			action.execute(getCommands());
		}
	}
		
	@Override
	public void onConnectionSuccessful(ICommandSender sender,RemoteDevice remoteDevice) 
	{
	    super.onConnectionSuccessful(sender, remoteDevice);
	    // A null device sends no message, so the flag keeps its previous value.
	    if(remoteDevice != null)
	    {
	    	Log.d(LOG_TAG,"onConnectionSuccessful device name = " + remoteDevice.getName() + ", device ip =" + remoteDevice.getAddress().getHostAddress());
	    	// post message to ui thread
			Message msg = new Message();
			msg.what = HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE;
			msg.arg1 = 1;
			msg.obj = remoteDevice;
			myHandler.sendMessage(msg);
	    }
	}

	@Override
	public void onDisconnected() 
	{
		super.onDisconnected();
		
		// post to ui thread
		Message msg = new Message();
		msg.what = HANDLER_WHAT_ID_NOTIFY_CONNECT_STATE;
		// No obj is set, so MyHandler receives connected=false with a null device, and that clears
		// the flag.
		msg.arg1 = 0;			
		myHandler.sendMessage(msg);
    }
	
}
