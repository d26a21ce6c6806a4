/*
 * A refresh button that shows a static image while idle and an indeterminate spinner while
 * refreshing, with only one of the two visible at a time. A tap while idle switches to the spinner
 * and tells RefreshOnListener. The caller ends the refresh through switchRefreshState(false).
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

public class ViewRefreshBtn extends LinearLayout {
	private static final String LOG_TAG = "ViewRefreshBtn";
	private ImageView mProgerssImage;
	private ProgressBar mProgressBar;
	private RefreshOnListener mRefreshListener;
	public ViewRefreshBtn(Context context) {
		super(context);
		
	}
	
	public ViewRefreshBtn(Context context,AttributeSet attrs) {
		super(context,attrs);
		
	}
	public void setOnRefreshListener(RefreshOnListener listener){
		mRefreshListener=listener;
	}

	/**
	 * The children are created here, not in the constructors, so setProgressImage and
	 * switchRefreshState only work on an inflated instance.
	 */
	@Override
	protected void onFinishInflate() {
		mProgerssImage=new ImageView(getContext());
		mProgerssImage.setImageResource(R.drawable.v2_refresh);
		addView(mProgerssImage);
		int buttonHeith=AndroidTools.getImgResourceHeight(getContext(), R.drawable.v2_refresh, false);
		
		mProgressBar=new ProgressBar(getContext());
		mProgressBar.setIndeterminate(true);
		// The spinner is square, with each side equal to the refresh image's height.
		addView(mProgressBar, buttonHeith, buttonHeith);
		mProgressBar.setVisibility(View.GONE);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A hidden spinner means idle, so taps during a refresh do nothing and the
				// listener only ever hears true. switchRefreshState(false) fires no callback.
				boolean isRefresh=mProgressBar.getVisibility()==View.GONE;
				if(isRefresh){
					switchRefreshState(isRefresh);
					if(mRefreshListener!=null){
						mRefreshListener.refreshStateChange(isRefresh);
					}
				}
			}
		});
	}

	
	public void setProgressImage(int resId){
		mProgerssImage.setImageResource(resId);
	}
	
	public void switchRefreshState(boolean isRefresh){
		if(isRefresh){
			mProgressBar.setVisibility(View.VISIBLE);
			mProgerssImage.setVisibility(View.GONE);
		}else{
			mProgressBar.setVisibility(View.GONE);
			mProgerssImage.setVisibility(View.VISIBLE);
		}
	}
	
	public interface RefreshOnListener{
		public void refreshStateChange(boolean isRefresh);
	}
}
