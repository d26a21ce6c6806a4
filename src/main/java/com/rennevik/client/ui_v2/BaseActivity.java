/*
 * Base activity for the client's screens. It registers itself with the application, tracks the
 * protocol requests it sends and routes their replies. It handles Back, with an optional
 * double-press to exit, and reports resume and pause to MobclickAgent. sendProtocolMsg records
 * each request id the app returns; done accepts only recorded ids, removes them and hands the
 * reply to processProtocolMsg. onStop asks the app to drop this listener for every pending id, and
 * onDestroy clears the handler and the id list.
 */
package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.client.ui.CommomProgressDialog;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.NetworkStateHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseActivity extends Activity implements  MsgListener {
	public final static int ACTIVITY_RESULT_CODE_OK   = 1;
	public final static int ACTIVITY_RESULT_CODE_FAIL = -1;

	protected ClientApp2 mApp;
	/**
	 * Static and assigned in onCreate, so it is null until the first instance of any subclass is
	 * created.
	 */
	private static String LOG_TAG;
	private int mInitialCount = 0;
	
	/**
	 * True only after exactly one onResume. A subclass checking it after super.onResume sees true
	 * on the first resume only.
	 */
	protected boolean IsFisrtInitial(){
		return  mInitialCount == 1;
	}
	protected static int BASE_MSG_WHAT_ID = 100;

	private CommomProgressDialog mprotocolProgress;
	
	//消息处理器
	protected Handler mBaseHandler = null;

	/**
	 * Being copy-on-write, iteration in onStop works on a snapshot, so removals made in done do
	 * not disturb it.
	 */
	private List<Integer> mProtocolReqIds;
	
	public ClientApp2 getApp(){
		return mApp;
	}

	
	/**
	 * The handler and the id list must exist before sendProtocolMsg or done run. The no-network
	 * toast appears only when a subclass enables isShowNoNetworkToast.
	 */
	@Override  
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		LOG_TAG = "BaseActivity";
		mBaseHandler = new BaseHandler(this);
		mProtocolReqIds = new CopyOnWriteArrayList<Integer>();
		mApp = (ClientApp2) getApplication();
		mApp.addActivity(this);
		
		//检查网络状态
		if(isShowNoNetworkToast()){
			if (!NetworkStateHelper.isNetworkAvailable(this)) {
				AndroidTools.ToastShow(this,R.string.v2_network_note, false);
			}
		}
	}

	@Override  
	public void setContentView(int layoutResID) {  
	    super.setContentView(layoutResID);  

	}  
	
	protected void onNewIntent (Intent paramIntent){
		super.onNewIntent(paramIntent);  
	}
	
    @Override  
    protected void onStart(){  
        super.onStart();  

    }  

    @Override  
    protected void onRestart(){  
        super.onRestart();  
    }
  
    @Override  
    protected void onResume() {  
        super.onResume();  
        // Counts every resume, which is what IsFisrtInitial compares against 1.
        mInitialCount++;
        MobclickAgent.onResume(this);
    }
    
	@Override  
	protected void onPause()  
	{  
		super.onPause();  
		MobclickAgent.onPause(this);
	}  
   
	@Override  
	protected void onStop()  
	{  
	    // Asks the app to drop this activity as listener for each request still pending. The ids
	    // stay in the list until done removes them or onDestroy clears it.
	    invalidAllProtocalReqMsgListener();
		super.onStop();  
	}  

	@Override  
	protected void onDestroy()  
	{  
		mApp.removeActivity(this);	
		if(mBaseHandler != null){
			// A null token removes every pending callback and message, including a scheduled reset
			// of the double-Back flag.
			mBaseHandler.removeCallbacksAndMessages(null);
		}
		// With the handler null, done stops passing replies to processProtocolMsg.
		mBaseHandler = null;
		mProtocolReqIds.clear();
		super.onDestroy();	
	}
	
	//是否处理返回键事件, 如果子对象处理了back事件，基类将不进行处理
	protected boolean ifProcessBackKeyPress(){
		return false;
	}
	
	//按返回键时，是否退出应用(按返回键则退出应用，而非只是 finish activity)
	protected boolean ifFinishAppByBackKeyPress(){
		return false;
	}

	protected boolean isShowNoNetworkToast(){
		return false;
	}
	/**
	 * Set by the first Back press when exiting by Back is enabled, and cleared 1500 ms later. A
	 * second Back inside that window finishes the app.
	 */
	private boolean mFinishAppDoubleCheckFlag;
	@Override
    public boolean dispatchKeyEvent(KeyEvent event){
		boolean rtnFlag = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){ 
               Log.d(LOG_TAG  , "dispatchKeyEvent KEYCODE_BACK ...  ");
               if(!ifProcessBackKeyPress()){
            		if(ifFinishAppByBackKeyPress()){
            			if(mFinishAppDoubleCheckFlag){
            				mApp.finishApp();
            			}else{
            				mFinishAppDoubleCheckFlag = true;
            				mBaseHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									mFinishAppDoubleCheckFlag = false;
								}
            				}, 1500);
            				AndroidTools.ToastShow(this,R.string.v2_exit_double_check_note, false);
            			}
            		}else{
            			finish();
            		}
            		rtnFlag = true;
                }else{
                	rtnFlag = true; 
                }
            }else{
                rtnFlag = super.dispatchKeyEvent(event);
            }
        }else{
            rtnFlag = super.dispatchKeyEvent(event);
        }
        
		return rtnFlag;
	}

	//处理消息
	protected boolean handleMessage(Message msg){
		return true;
	}

	/**
	 * Keeps one dialog for the activity. A dialog already showing is stopped before it is shown
	 * again.
	 */
	public void showProgress(){
		if(mprotocolProgress == null){
			mprotocolProgress = new CommomProgressDialog();
		}
		if(mprotocolProgress.isLoading()){
			mprotocolProgress.stopProgressBar();
		}
		mprotocolProgress.showProgressBar(this);
	}
	
	public void stopProgress(){
		if(mprotocolProgress != null){
			if(mprotocolProgress.isLoading()){
				mprotocolProgress.stopProgressBar();
			}
		}
	}

	
	
	
	
	protected void processProtocolMsg(AbstrProtoReqMsg msg){
	}

	@Override
	public void done(AbstrProtoReqMsg reqMsg) {
		int msgId = reqMsg.getId();
		// Boxed so that contains and remove match by value; remove with a plain int would treat it
		// as an index.
		Integer msgIdObj = msgId;
		if(!mProtocolReqIds.contains(msgIdObj)){
			Log.w(LOG_TAG, "found UNKnow protocol request msg ID !");
			return;
		}
		mProtocolReqIds.remove(msgIdObj);
		
		//将消息接传递处理器处理
		if(mBaseHandler != null){
			processProtocolMsg(reqMsg);
		}
	}
	
	public int sendProtocolMsg(AbstrProtoReqMsg msg){
		// -1 means the app could not send. That id is not tracked, and -1 is returned to the
		// caller.
		int reqMsgId = mApp.sendProtocolMsg(msg,this);
		if (reqMsgId != -1){
			mProtocolReqIds.add(reqMsgId);
		}else{
			Log.e(LOG_TAG, "Failed to send protocol msg who's type ="  + msg.getReqType().toString());
		}
		return reqMsgId;
	}
	
	private void invalidAllProtocalReqMsgListener(){
		Iterator<Integer> ite = mProtocolReqIds.iterator();
		while(ite.hasNext()){
			mApp.invalidMsgListener(ite.next(), this);
		}
	}
	
	public boolean isAutoPlayNextOne(){
		// Auto-play of the next item is allowed only on a Wi-Fi connection.
		return (mApp.getNetType() ==  ConnectivityManager.TYPE_WIFI);
	}
	
	public abstract String GetName();
}
