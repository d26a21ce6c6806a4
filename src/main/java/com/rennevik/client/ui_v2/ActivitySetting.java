/*
 * Lets the user pick a default video definition from up to five fixed rows. The rows are filled
 * from the app-wide video definition manager. If that list is empty when the hidden parser WebView
 * finishes loading, GetDefinitionListHandler shows a progress bar and asks JsVideoPlayParser for
 * the list. The parser's callback stores the list in the manager and posts RefreshUiHandler to
 * redraw. Each row's children are read by index: 0 holds the definition name, 1 the check mark, 2
 * the tip. Tapping a row clears all marks, marks that row and saves its name as the manager's
 * current default.
 */
package com.rennevik.client.ui_v2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.JSParsedData;
import com.rennevik.client.ui.CommomProgressDialog;
import com.rennevik.client.ui.ISettingRelativeTouchEventNotify;
import com.rennevik.client.ui.JsVideoPlayParser;
import com.rennevik.client.ui.SettingRelativeLayout;
import com.rennevik.tools.AndroidTools;

import java.util.List;

public class ActivitySetting extends BaseActivity implements View.OnClickListener, ISettingRelativeTouchEventNotify{
	/**
	 * Rows are addressed by index 0–4 through getDefinitionLayoutByNum, and each one forwards its
	 * taps to notifyLocalBarClicked through setReceiverOfNotify.
	 */
	private SettingRelativeLayout mDefinitionLayout1;
	private SettingRelativeLayout mDefinitionLayout2;
	private SettingRelativeLayout mDefinitionLayout3;
	private SettingRelativeLayout mDefinitionLayout4;
	private SettingRelativeLayout mDefinitionLayout5;
	
	private WebView mParserWebView;
	private JsVideoPlayParser mVideoPlayParser;
	/**
	 * This handler and mRefreshUiHandler are field initializers, so they are built on the main
	 * thread while the activity is constructed. The no-argument Handler constructor ties them to
	 * that thread's Looper, so their messages run there.
	 */
	private GetDefinitionListHandler mGetDefinitionListHandler = new GetDefinitionListHandler();
	private CommomProgressDialog loadingBar = new CommomProgressDialog();
	/**
	 * Set only when a parse succeeds with non-null data; a failed or null parse leaves the
	 * previous value in place.
	 */
	private JSParsedData mJSParseData;

	/**
	 * Also the value GetName reports as this screen's name.
	 */
	private static String LOG_TAG = "ActivitySetting";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.v2_a_setting);
        // init must follow setContentView, because it looks up the rows, the back button and the
        // WebView by id.
        init();
	}
	
	private RefreshUiHandler mRefreshUiHandler = new RefreshUiHandler();
	private void init(){
		mDefinitionLayout1 = (SettingRelativeLayout)findViewById(R.id.definition_layout_1);
		mDefinitionLayout1.setReceiverOfNotify(this);
		mDefinitionLayout2 = (SettingRelativeLayout)findViewById(R.id.definition_layout_2);
		mDefinitionLayout2.setReceiverOfNotify(this);
		mDefinitionLayout3 = (SettingRelativeLayout)findViewById(R.id.definition_layout_3);
		mDefinitionLayout3.setReceiverOfNotify(this);
		mDefinitionLayout4 = (SettingRelativeLayout)findViewById(R.id.definition_layout_4);
		mDefinitionLayout4.setReceiverOfNotify(this);
		mDefinitionLayout5 = (SettingRelativeLayout)findViewById(R.id.definition_layout_5);
		mDefinitionLayout5.setReceiverOfNotify(this);
		
		LinearLayout back = (LinearLayout)findViewById(R.id.layout_back);
		back.setOnClickListener(this);
		
		mParserWebView = (WebView) findViewById(R.id.js_parse_webview);
		// The parser callbacks drive loading: the page load may trigger a list request, and the
		// list result comes back to the UI through mRefreshUiHandler.
		mVideoPlayParser = new JsVideoPlayParser(this, mParserWebView, 
				new JsVideoPlayParser.IParsObserver() {
					@Override
					public void onPageLoadFinished() {
						Log.i(LOG_TAG, "onPageLoadFinished, webview has loaded !");	
						// Requests the list only when the manager holds none, so reopening the
						// screen after a list was fetched reuses it without parsing again.
						if(mApp.getVideoDefinitionManager().getDefinitionList().size() == 0){
							// Posted with zero delay rather than called, so the progress bar and
							// parse start from the handler's thread after this callback returns.
							mGetDefinitionListHandler.sendEmptyMessageDelayed(0, 0);
						}
					}


					@Override
					public void onParseFinished(boolean successful, JSParsedData data) {
						// Both failure paths, an unsuccessful parse and a successful one that
						// returns null, show the same toast.
						if(successful){
							if(data == null){
								Log.w(LOG_TAG, "JS parse_resp return NULL !!!");  
								AndroidTools.VideDetailToastShow(ActivitySetting.this, R.string.toast_get_definition_data_failed, false);
							}else{
								Log.i(LOG_TAG, "JS parse_resp OK for this video... ");  
								mJSParseData = data;
								
							}
						}else{
							Log.e(LOG_TAG, "JS parse_resp ERROR !!!");  
							AndroidTools.VideDetailToastShow(ActivitySetting.this, R.string.toast_get_definition_data_failed, false);
						}
					}


					@Override
					public void onGetDefinitionListFinished(boolean successful,
							List<String> definitionList) {
						// Stops the bar shown by init or GetDefinitionListHandler before storing
						// the list. The redraw is posted rather than run here, so refreshUi
						// executes on the main thread.
						loadingBar.stopProgressBar();
						for(String d : definitionList){
							Log.i(LOG_TAG, d);
						}
						mApp.getVideoDefinitionManager().setDefinitionList(definitionList);
						mRefreshUiHandler.sendEmptyMessage(0);
					}
				});
		mVideoPlayParser.init();
		
		// Draws whatever list the manager already holds before any fetch, then shows the bar only
		// if that list is empty and no bar is up. The isLoading check, repeated in
		// GetDefinitionListHandler, keeps a second bar from being shown.
		refreshUi();
		if((mApp.getVideoDefinitionManager().getDefinitionList() == null || mApp.getVideoDefinitionManager().getDefinitionList().size() == 0) &&  !loadingBar.isLoading()){
			loadingBar.showProgressBar(this);
		}
	}
	
	/**
	 * Maps 0–4 to the five rows; any other index, such as 7 or -1, falls back to the first row, so
	 * out-of-range values alias row one.
	 */
	private SettingRelativeLayout getDefinitionLayoutByNum(int index){
		SettingRelativeLayout definitionLayoutRtn;
		switch(index){
		case 0:
			definitionLayoutRtn = mDefinitionLayout1;
			break;
		case 1:
			definitionLayoutRtn = mDefinitionLayout2;
			break;
		case 2:
			definitionLayoutRtn = mDefinitionLayout3;
			break;
		case 3:
			definitionLayoutRtn = mDefinitionLayout4;
			break;
		case 4:
			definitionLayoutRtn = mDefinitionLayout5;
			break;
		default:
			definitionLayoutRtn = mDefinitionLayout1;
			break;
		}
		
		return definitionLayoutRtn;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.layout_back:
			finish();
			break;
		}
	}
	
	/**
	 * Works in three passes. It hides every mark and tip, fills names and tips for each i below
	 * the shorter of the definition and tip lists, then shows the mark and tip only on rows whose
	 * name equals the current default. Example: three definitions and five tips fill rows 0–2; if
	 * the default is the second name, only row 1 shows its mark.
	 */
	private void refreshUi(){
		for(int i = 0; i < 5; i++){
			((ImageView)getDefinitionLayoutByNum(i).getChildAt(1)).setVisibility(View.INVISIBLE);
			((TextView)getDefinitionLayoutByNum(i).getChildAt(2)).setVisibility(View.INVISIBLE);
		}
		
		if(mApp.getVideoDefinitionManager().getDefinitionList().size() != 0){
			// Bounded by both lists, so a tips list shorter than the definitions list cannot be
			// indexed past its end; rows beyond the bound are left untouched.
			for(int i = 0; i < mApp.getVideoDefinitionManager().getDefinitionList().size() && i < mApp.getVideoDefinitionManager().getDefinitionTipsList().size(); i++){
				String def = mApp.getVideoDefinitionManager().getDefinitionList().get(i);
				String tip = mApp.getVideoDefinitionManager().getDefinitionTipsList().get(i);
				
				getDefinitionLayoutByNum(i).setVisibility(View.VISIBLE);
				((TextView)getDefinitionLayoutByNum(i).getChildAt(0)).setText(def);
				((TextView)getDefinitionLayoutByNum(i).getChildAt(2)).setText(tip);
			}
		}
		
		if(mApp.getVideoDefinitionManager().getDefinitionList().size() != 0){
			for(int i = 0; i < mApp.getVideoDefinitionManager().getDefinitionList().size() && i < mApp.getVideoDefinitionManager().getDefinitionTipsList().size(); i++){
				String def = mApp.getVideoDefinitionManager().getDefinitionList().get(i);
				String tip = mApp.getVideoDefinitionManager().getDefinitionTipsList().get(i);
				
				// An exact string match; if no name equals the current default, no row is marked.
				if(def.equals(mApp.getVideoDefinitionManager().getCurDefaultDefinitionString())){
					((ImageView)getDefinitionLayoutByNum(i).getChildAt(1)).setVisibility(View.VISIBLE);
					((TextView)getDefinitionLayoutByNum(i).getChildAt(2)).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void notifyLocalBarClicked(int id) {
		// Clears all five marks first, so at most one row is marked after the tap, and none if the
		// id matches no row.
		for(int i = 0; i < 5; i++){
			((ImageView)getDefinitionLayoutByNum(i).getChildAt(1)).setVisibility(View.INVISIBLE);
			((TextView)getDefinitionLayoutByNum(i).getChildAt(2)).setVisibility(View.INVISIBLE);
		}
		
		switch(id){
		case R.id.definition_layout_1:
			Log.i(LOG_TAG, "definition_smooth_layout clicked.");
			((ImageView)mDefinitionLayout1.getChildAt(1)).setVisibility(View.VISIBLE);
			((TextView)mDefinitionLayout1.getChildAt(2)).setVisibility(View.VISIBLE);
			// The row's displayed name, filled by refreshUi from the manager's list, becomes the
			// new default. No redraw follows, because the marks set just above already reflect it.
			mApp.getVideoDefinitionManager().setCurDefaultDefinition((String)((TextView)mDefinitionLayout1.getChildAt(0)).getText());
			break;
		case R.id.definition_layout_2:
			Log.i(LOG_TAG, "definition_standard_layout clicked.");
			((ImageView)mDefinitionLayout2.getChildAt(1)).setVisibility(View.VISIBLE);
			((TextView)mDefinitionLayout2.getChildAt(2)).setVisibility(View.VISIBLE);
			mApp.getVideoDefinitionManager().setCurDefaultDefinition((String)((TextView)mDefinitionLayout2.getChildAt(0)).getText());
			break;
		case R.id.definition_layout_3:
			Log.i(LOG_TAG, "definition_high_layout clicked");
			((ImageView)mDefinitionLayout3.getChildAt(1)).setVisibility(View.VISIBLE);
			((TextView)mDefinitionLayout3.getChildAt(2)).setVisibility(View.VISIBLE);
			mApp.getVideoDefinitionManager().setCurDefaultDefinition((String)((TextView)mDefinitionLayout3.getChildAt(0)).getText());
			break;
		case R.id.definition_layout_4:
			Log.i(LOG_TAG, "definition_super_layout clicked");
			((ImageView)mDefinitionLayout4.getChildAt(1)).setVisibility(View.VISIBLE);	
			((TextView)mDefinitionLayout4.getChildAt(2)).setVisibility(View.VISIBLE);
			mApp.getVideoDefinitionManager().setCurDefaultDefinition((String)((TextView)mDefinitionLayout4.getChildAt(0)).getText());
			break;
		case R.id.definition_layout_5:
			Log.i(LOG_TAG, "definition_blue_layout clicked");
			((ImageView)mDefinitionLayout5.getChildAt(1)).setVisibility(View.VISIBLE);
			((TextView)mDefinitionLayout5.getChildAt(2)).setVisibility(View.VISIBLE);
			mApp.getVideoDefinitionManager().setCurDefaultDefinition((String)((TextView)mDefinitionLayout5.getChildAt(0)).getText());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG,"onDestroy");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG,"onPause");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG,"onRestart");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG,"onResume");
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG,"onStart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG,"onStop");
	}
	@Override
	public String GetName() {
		return LOG_TAG;
	}
	
	/**
	 * Shows the progress bar unless one is already up, then starts the parse; the result arrives
	 * through onGetDefinitionListFinished.
	 */
	private class GetDefinitionListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	Log.i(LOG_TAG, "get definition list handler");
        	if(!loadingBar.isLoading()){
        		loadingBar.showProgressBar(ActivitySetting.this);
        	}
        	mVideoPlayParser.parseDefinitionList();
        }
	}
	
	/**
	 * Lets the parser's list callback redraw the rows on the main thread.
	 */
	private class RefreshUiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	refreshUi();
        }
	}
}
