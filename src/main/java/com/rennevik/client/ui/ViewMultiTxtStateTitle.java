/*
 * A tab-like title strip: a FrameLayout holding a LinearLayout of TextViews and a
 * ViewSlidingPositionIndicator, both found by id in init. init has to run after those child views
 * exist and before any reset method, because the reset methods use the container, indicator,
 * screen width and colours it stores. The reset methods rebuild one TextView per title, and each
 * gets a click listener that calls setFocus and then notifies the OnSwitchListener. setFocus
 * recolours the old and new titles, moves the indicator, and asks the OnMoveScroll listener to
 * scroll when the new title sits close to either side.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

import java.util.List;

public class ViewMultiTxtStateTitle extends FrameLayout {
	private String LOG = "ViewMultiTxtStateTitle";
	private int mScreenWide;
	private int mTextWide;
	private int mMaxRight;
	/**
	 * mNum, mTextWide and mMaxRight are set only by resetOnlineTvTitleTxt. setFocus reads
	 * mTextWide and mMaxRight for its scroll checks, so after resetTitleTxt alone they keep their
	 * earlier values, which are 0 at first.
	 */
	private int mNum;
	private ViewSlidingPositionIndicator mFocusedIndicator;
	private LinearLayout mTxtContainer;
	private int mTxtColor;
	private int mTxtFocusColor;
	private int mIndicatorColor;
	private int mIndicatorFocusColor;
	private float mTxtSize;
	private OnMoveScroll mMoveScrollListener;
	/**
	 * -1 means none. Otherwise, that title is repainted in a fixed colour on every setFocus.
	 */
	private int mIndexAlwaysHighLight = -1;
	private int mCurFocus = 0;

	public ViewMultiTxtStateTitle(Context context) {
		super(context);
	}
	
	public ViewMultiTxtStateTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public interface OnMoveScroll{
		void onMoveScroll(int dir);
	}
	
	public interface OnSwitchListener{
		void onSwitchFocus(int focusIndex);
	}
	
	public void setOnMoveScroll(OnMoveScroll l){
		mMoveScrollListener = l;
	}
	
	//将视屏频道标题View设置为默认状态
	public static void initVideoSubColumnTitle(ViewMultiTxtStateTitle v){
		if(v == null || v.getContext() == null){
			return;
		}
		Context c = v.getContext();
		final int focusTxtColor = c.getResources().getColor(R.color.v2_sub_column_text_f);
		final int indicatorBgColor = c.getResources().getColor(R.color.v2_sub_column_indicator_bg);
		// The focused text colour also serves as the indicator's focused colour.
		v.init(16, c.getResources().getColor(R.color.v2_sub_column_text), focusTxtColor, 
				indicatorBgColor, focusTxtColor);
	}

	public void init(int txtSizeDP, int txtColor, int focusTxtColor, int indicatorLineColor, int indicatorLineFocusColor){
		mFocusedIndicator = (ViewSlidingPositionIndicator)findViewById(R.id.focused_indicator);
		mScreenWide = AndroidTools.getScreenWidth(getContext());
		mTxtContainer = (LinearLayout)findViewById(R.id.title_txt_container);
		mTxtColor = txtColor;
		mTxtFocusColor = focusTxtColor;
		mIndicatorColor = indicatorLineColor;
		mIndicatorFocusColor = indicatorLineFocusColor;
		mTxtSize = txtSizeDP;
	}
	
	public void setSwitchFocusListener(OnSwitchListener l){
		mSwitchListener = l;
	}
	
	/**
	 * The margin kept at each side of the strip: 14 dp passed through AndroidTools.dip2px.
	 */
	private int getImageWidth(){
		float imghasleft = 14.0f;
		return AndroidTools.dip2px(getContext(),imghasleft);
	}
	
	public void resetOnlineTvTitleTxt(List<String> txts){
		if(txts == null || txts.isEmpty()){
			return;
		}
		mNum = txts.size();
		// Six titles fit across the screen after the two margins. On a 1080 px screen with a 42 px
		// margin, (1080 - 84) / 6 = 166 px each, and 10 titles give mMaxRight = 1660.
		mTextWide = (mScreenWide - getImageWidth()*2)/6;
		mMaxRight = mNum * mTextWide;
		mTxtContainer.removeAllViews();
		for(int i = 0; i < txts.size(); i ++){
			String titleTxt = txts.get(i);
			TextView txtView = new TextView(getContext());
			txtView.setText(titleTxt);
			txtView.setTextSize(mTxtSize);
			txtView.setTextColor(mTxtColor);
			txtView.setWidth(mTextWide);
			txtView.setGravity(Gravity.CENTER);
			txtView.setSingleLine();
			txtView.setOnClickListener(mTitleTxtClickListener);
			mTxtContainer.addView(txtView);
		}
		mFocusedIndicator.initOnlineTv(txts.size(), mIndicatorColor, mIndicatorFocusColor);
	}
	
	public void resetTitleTxt(List<String> txts){
		if(txts == null || txts.isEmpty()){
			return;
		}
		// All titles share the full screen width equally, so 4 titles on 1080 px get 270 px each.
		// No margins are used and no scroll fields are updated.
		int textWide = mScreenWide/txts.size();
		mTxtContainer.removeAllViews();
		for(int i = 0; i < txts.size(); i ++){
			String titleTxt = txts.get(i);
			TextView txtView = new TextView(getContext());
			txtView.setText(titleTxt);
			txtView.setTextSize(mTxtSize);
			txtView.setTextColor(mTxtColor);
			txtView.setWidth(textWide);
			txtView.setGravity(Gravity.CENTER);
			txtView.setSingleLine();
			txtView.setOnClickListener(mTitleTxtClickListener);
			mTxtContainer.addView(txtView);
		}
		mFocusedIndicator.init(txts.size(), mIndicatorColor, mIndicatorFocusColor);
	}
	
	public void resetTitleTxtForFilter(List<String> txts){
		if(txts == null||txts.isEmpty()){
			return;
		}
		// Only existing children are relabelled. txts needs at least as many entries as the
		// container has views, and extra entries are ignored.
		int num = mTxtContainer.getChildCount();
		for(int i = 0; i < num; i ++){
			String titleTxt = txts.get(i);
			TextView txtView = (TextView)mTxtContainer.getChildAt(i);
			txtView.setText(titleTxt);
		}
	}
	
	private TextView mFocusTxtView;
	
	public void setFocus(int index){
		if(index < 0 || index >= mTxtContainer.getChildCount()){
			return;
		}
		
		/*
		 * 是否向左滚动
		 */
		boolean toLeft = false;
		// When the index is the same, toLeft stays false, so re-selecting a title counts as a
		// rightward move for the scroll check.
		if(mCurFocus > index){
			/*
			 * 像左
			 */
			toLeft = true;
		}else if(mCurFocus < index){
			/*
			 * 向右
			 */
			toLeft = false;
		}
		mCurFocus = index;
		if(mFocusTxtView != null){
			mFocusTxtView.setTextColor(mTxtColor);
		}
		
		// This runs after the previous title is reset, so the always-highlighted title keeps its
		// colour even when it has just lost focus. Focusing it still shows the focus colour,
		// because that colour is applied last.
		if(mIndexAlwaysHighLight != -1 && mIndexAlwaysHighLight < mTxtContainer.getChildCount()){
			TextView txt = (TextView)mTxtContainer.getChildAt(mIndexAlwaysHighLight);
			txt.setTextColor(getResources().getColor(R.color.v2_txtcolor_main_video));
		}
		mFocusTxtView = (TextView)mTxtContainer.getChildAt(index);
		Log.i(LOG, "mFocusTxtView.left: " + mFocusTxtView.getLeft() + "---------" + 
				"mFocusTxtView.right: " + mFocusTxtView.getRight()+"-----toLeft: " + toLeft);
		
		/*
		 * 当向左滑的时候. 当前TextView的left坐标-超过一个x坐标之后，就滚动
		 */
		if(mFocusTxtView.getLeft() - (mMaxRight - mScreenWide) <= (mTextWide + getImageWidth()) &&
				toLeft && mMoveScrollListener != null){
			// Scrolls left when the title's left edge, minus the overflow mMaxRight - mScreenWide,
			// is within one title width plus a margin. With 166 px titles, a 42 px margin and a
			// 580 px overflow, a left edge of 746 gives 166 <= 208, so it scrolls.
			mMoveScrollListener.onMoveScroll(View.FOCUS_LEFT);
		}
		
		/*
		 * 当向右滑的时候坐标在一个宽度数值就滑动
		 */
		if((mScreenWide - getImageWidth()) - mFocusTxtView.getRight() < mTextWide && !toLeft
				&& mMoveScrollListener != null){
			// Scrolls right when less than one title width is left between the title's right edge
			// and the right margin. On a 1080 px screen with a 42 px margin and 166 px titles, a
			// right edge of 900 gives 1038 - 900 = 138 < 166.
			mMoveScrollListener.onMoveScroll(View.FOCUS_RIGHT);
		}
		mFocusTxtView.setTextColor(mTxtFocusColor);
		mFocusedIndicator.focusTo(index);
	}
	
	private OnSwitchListener mSwitchListener;
	private OnClickListener mTitleTxtClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// indexOfChild returns -1 for a view that is no longer in the container, so such
			// clicks are ignored. The listener runs after setFocus, so getCurFocus already returns
			// the new index.
			int index = mTxtContainer.indexOfChild(v);
			if(index != -1){
				setFocus(index);
				if(mSwitchListener !=  null){
					mSwitchListener.onSwitchFocus(index);
				}
			}
		}
	};

	public void setIndexAlwaysHighLight(int index){
		// Negative values are ignored, so once an index is set, this method cannot clear it back
		// to -1.
		if(index >= 0){
			mIndexAlwaysHighLight = index;
			Log.i(LOG, "--------------------setIndexAlwaysHighLight------------ mIndexAlwaysHighLight-------------" + mIndexAlwaysHighLight);
		}
	}
	
	public int getCurFocus(){
		return mCurFocus;
	}

}
