/*
 * Lays out a row of equal-width, centered, single-line text labels and marks one of them as
 * focused by changing its text color. The width to share is worked out once in init: the screen
 * width minus two arrow-sized images and padding. Taps are reported by child index to
 * OnFocusListener. A tap highlights its own label; setFocus lets a caller highlight a label
 * directly.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

import java.util.List;

public class ViewEpisodeDivPageIndicator extends LinearLayout {
	private static final String LOG_TAG = "ViewEpisodeDivPageIndicator";
	private Context mContext;
	private int mWidth;
	private int mTxtColor;
	private int mTxtFocusColor;
	private float mTxtSize;
    private OnFocusListener mOnFocusListener;
    private int mCurFocus=0;
    /**
     * The label now drawn in the focus color, kept so setFocus can restore its normal color.
     */
    private TextView mFocusTxtView;
    
	/**
	 * Calls no init itself; when the view is inflated, onFinishInflate does, so the colors and
	 * width are set before labels are built.
	 */
	public ViewEpisodeDivPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}
	public ViewEpisodeDivPageIndicator(Context context) {
		super(context);
		mContext=context;
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	
	private void init(){
		mTxtColor=mContext.getResources().getColor(R.color.v2_sub_column_text);
		mTxtFocusColor=mContext.getResources().getColor(R.color.v2_sub_column_text_f);
		mTxtSize=14;
		
		int screenWidth=AndroidTools.getScreenWidth(mContext);
		int btnWidth = AndroidTools.getImgResourceHeight(mContext,R.drawable.v2_div_arrow_left_n,false);
		int padding = (int) mContext.getResources().getDimension(R.dimen.v2_video_list_divider_height);
		Log.i(LOG_TAG, "btnWidth: "+btnWidth+"  padding: "+padding);
		// Example: 1080 − 2 × 60 − 2 × 20 = 920 pixels. The arrow width used here is the reported
		// height of the left-arrow image.
		mWidth=screenWidth - (btnWidth*2)- padding * 2;
	}
	
	public void setOnFocusListener(OnFocusListener listener){
		mOnFocusListener=listener;
	}
	
	public void resetTitleText(List<String> texts){
		Log.i(LOG_TAG,"resetTitleText");
		AndroidTools.printFunctionCallStack(LOG_TAG,5);
		// Null or empty input returns early and leaves the old labels in place.
		if(texts == null||texts.isEmpty()){
			Log.w(LOG_TAG, "not accept !");
			return;
		}
		for(String s:texts){
			Log.i(LOG_TAG,"--: "+s);
		}
		
		// Each label gets an equal share, with integer division: 920 / 4 = 230 pixels.
		int textWide=mWidth/texts.size();
		
		// Old labels are dropped and new ones start in the normal color, so any highlight must be
		// set again through setFocus.
		removeAllViews();
		for (int i = 0; i < texts.size(); ++i) {
			String titleTxt=texts.get(i);
			TextView txtView=new TextView(mContext);
			
			txtView.setText(titleTxt);
			txtView.setTextSize(mTxtSize);
			txtView.setTextColor(mTxtColor);
			txtView.setWidth(textWide);
			txtView.setGravity(Gravity.CENTER);
			txtView.setSingleLine();
			
			txtView.setOnClickListener(mTitleTxtClickListener);
			
			addView(txtView);
		}
	}
	
	public void setFocus(int index){
		// Indexes out of range are ignored, and with no labels every index is.
		if(index>=0&&index<getChildCount()){
			mCurFocus=index;
			Log.i(LOG_TAG,"focus : "+mCurFocus);
			if(mFocusTxtView!=null){
				mFocusTxtView.setTextColor(mTxtColor);
			}
			
			mFocusTxtView=(TextView) getChildAt(index);
			mFocusTxtView.setTextColor(mTxtFocusColor);
		}
	}
	
    
	private OnClickListener mTitleTxtClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int index=ViewEpisodeDivPageIndicator.this.indexOfChild(v);
			// -1 means the clicked view is not a child of this row.
			if(index!=-1){
				setFocus(index);
				if(mOnFocusListener!=null){
					mOnFocusListener.onFocus(index);
				}
			}
		}
	};
	
	public interface OnFocusListener{
		public void onFocus(int index);
	}
}
