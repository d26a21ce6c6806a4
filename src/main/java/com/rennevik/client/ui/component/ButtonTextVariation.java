/*
 * A Button whose three constructors pass straight through to the platform; changeText sets its
 * label and init only writes a log line.
 */
package com.rennevik.client.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class ButtonTextVariation extends Button {

	private final String LOG_TAG = "ButtonTextVariation";
	private Context mContext;
	
	public ButtonTextVariation(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}

	public ButtonTextVariation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonTextVariation(Context context) {
		super(context);
	}
	
	private void initInternal(Context context) {
		
		mContext = context;
		
	}
	
	/** init() only logs.
	 * 
	 */
	public void init(){
		
		Log.i(LOG_TAG, "init");
		
	}
	
	public void changeText(String text){
		this.setText(text);
	}
}
