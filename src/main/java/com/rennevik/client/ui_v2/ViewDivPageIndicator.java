/*
 * Turns an episode count into range labels such as "1~30", four labels to a page, and shows one
 * page at a time in a child ViewEpisodeDivPageIndicator. The left and right arrow buttons move
 * between pages. resetText builds every page and sets the arrow states. When a label is tapped,
 * the child reports its index within the page; this view turns that into an index across all pages
 * and passes it to OnIndicatorClickListener. That index is kept in mCurGlobalFocus, so the
 * highlight returns whenever its page is shown again.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rennevik.client.R;

import java.util.ArrayList;
import java.util.List;

public class ViewDivPageIndicator extends LinearLayout implements View.OnClickListener {
	private static final String LOG_TAG = "ViewDivPageIndicator";
	/**
	 * Labels per page; with NUM_PER episodes per label, one page spans 4 × 30 = 120 episodes.
	 */
	private static final int CAPACITY = 4;
	public static final int NUM_PER = 30;
	private Context mContext;
	private ViewEpisodeDivPageIndicator mEpisodeDivPageIndicator;
	private Button mBtnArrowLeft;
	private Button mBtnArrowRight;
	/**
	 * One inner list of range labels per page, rebuilt by each resetText call.
	 */
	private List<ArrayList<String>> mTextList = new ArrayList<>();
    private int mCurPage;//当前显示到第几页
    private int mTotalNum; //总的集数
    private int mPageNum;
    /**
     * Kept across page turns so ensureFocus can re-highlight the label when its page is shown
     * again.
     */
    private int mCurGlobalFocus; //当前总的Focus集数：0~剧集数
	private OnIndicatorClickListener mOnIndicatorClickListener;
	private ViewEpisodeDivPageIndicator.OnFocusListener mOnTextFocusListener=new ViewEpisodeDivPageIndicator.OnFocusListener() {
		
		@Override
		public void onFocus(int focus) {
			Log.i(LOG_TAG, "onFocus: "+focus);
			// Turns the index within the page into an index across all pages: on page 2, label 1
			// gives 2 × 4 + 1 = 9.
			mCurGlobalFocus = mCurPage * ViewDivPageIndicator.CAPACITY + focus;
		    Log.i(LOG_TAG, "global focus: " + mCurGlobalFocus);
		    if (mOnIndicatorClickListener != null)
		    	mOnIndicatorClickListener.onFocus(mCurGlobalFocus);
		}
	};
	
	public ViewDivPageIndicator(Context context) {
		super(context);
		mContext=context;
	}
	
	public ViewDivPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(LOG_TAG,"ViewDivPageIndicator");
		mContext=context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	
	private void init(){
		Log.i(LOG_TAG,"init" );
		mBtnArrowLeft=(Button) findViewById(R.id.arrow_left);
		mBtnArrowLeft.setOnClickListener(this);
		mBtnArrowRight=(Button) findViewById(R.id.arrow_right);
		mBtnArrowRight.setOnClickListener(this);
        
		mEpisodeDivPageIndicator=(ViewEpisodeDivPageIndicator) findViewById(R.id.text_indicator);
		mEpisodeDivPageIndicator.setOnFocusListener(mOnTextFocusListener);
	}
	
	
	public void resetText(List<String> texts){
		mTotalNum=texts.size();
		// Ceiling division by 120: 250 episodes give 249 / 120 + 1 = 3 pages. An empty list still
		// gives 1 page, because -1 / 120 truncates to 0.
		mPageNum = (mTotalNum - 1) / (ViewDivPageIndicator.CAPACITY * ViewDivPageIndicator.NUM_PER) + 1;
		Log.i(LOG_TAG, "mTotalNum: "+mTotalNum+" mPageNum: "+mPageNum);
		mTextList.clear();
		for (int i = 0; i < mPageNum; ++i) {
			ArrayList<String> list=new ArrayList<String>();
			
			for (int j = 0; j < ViewDivPageIndicator.CAPACITY; ++j) {
				
				
				// Bounds are 1-based and inclusive: page 1, slot 2 gives 1 × 120 + 2 × 30 + 1 =
				// 181 through 210.
				int begin=i * ViewDivPageIndicator.CAPACITY * ViewDivPageIndicator.NUM_PER + j * ViewDivPageIndicator.NUM_PER + 1;
				int end=i * ViewDivPageIndicator.CAPACITY * ViewDivPageIndicator.NUM_PER + (j + 1) * ViewDivPageIndicator.NUM_PER;
				// Ends the page once a slot lies wholly past the last episode. With 250 episodes,
				// page 2 keeps "241~250" and stops at 271~300, since 300 − 250 = 50. With zero
				// episodes the first slot already stops, leaving an empty page that the child view
				// rejects.
				if(end - mTotalNum>=ViewDivPageIndicator.NUM_PER){
					//如果总集数9集，往后超过30集，没必要显示
					break;
				}
				// Trims only the last label, for example 241~270 becomes 241~250.
				if (end > mTotalNum)
					end = mTotalNum;
				String txt=new StringBuilder(begin+"")
				.append("~").append(end).toString();
				list.add(txt);
			}
			mTextList.add(list);
		}
		
		Log.i(LOG_TAG,"cur page num: "+mCurPage+"  addr: "+this);
		// mCurPage survives a reset, so it falls back to page 0 when the new list has fewer pages.
		if (mCurPage < 0 || mCurPage >= mTextList.size()) {
			mCurPage = 0;
		}
		mEpisodeDivPageIndicator.resetTitleText(mTextList.get(mCurPage));
		ensureFocus();
		
		
        // The arrow states must match mCurPage, because onClick changes the page with no bounds
        // check and relies on the end arrow being unclickable.
        if (mPageNum == 1) {
        	//只有一页，全灰，不能点
        	changeButtonGray(mBtnArrowLeft);
        	changeButtonGray(mBtnArrowRight);
        } else if (mPageNum > 1) {
        	if (mCurPage == 0) {
        		changeButtonGray(mBtnArrowLeft);
        		changeButtonActive(mBtnArrowRight);
        	} else if (mCurPage == mPageNum - 1) {
        		changeButtonActive(mBtnArrowLeft);
        		changeButtonGray(mBtnArrowRight);
        	} else {
        		changeButtonActive(mBtnArrowLeft);
        		changeButtonActive(mBtnArrowRight);
        	}
        }
	}
	
	public void setOnIndicatorClickListener(OnIndicatorClickListener listener){
		mOnIndicatorClickListener=listener;
	}
	/**
	 * @brief: 按钮改成灰色，并使其不能点击
	 * @param: @param v
	 * @return: void
	 */
	private void changeButtonGray(View v) {
		
		if (v.getId() == R.id.arrow_left)
			v.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.v2_div_arrow_left_n));
		else if (v.getId() == R.id.arrow_right)
			v.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.v2_div_arrow_right_n));
		// An unclickable arrow never reaches onClick, which keeps mCurPage in range at either end.
		v.setClickable(false);
	}

	/**
	 * @brief: 按钮恢复可点击放大
	 * @param: @param v
	 * @return: void
	 */
	private void changeButtonActive(View v) {
		if (v.getId() == R.id.arrow_left)
			v.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.selector_div_array_left));
		else if (v.getId() == R.id.arrow_right)
			v.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.selector_div_array_right));
		v.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		Log.i(LOG_TAG, "onClick");
		switch (v.getId()) {
		case R.id.arrow_left: {
			Log.i(LOG_TAG, "click arrow_left");
			// After moving left there is always a page to the right, so the right arrow is enabled
			// again.
			changeButtonActive(mBtnArrowRight);
			mCurPage--;
			mEpisodeDivPageIndicator.resetTitleText(mTextList.get(mCurPage));
			ensureFocus();
			if(mCurPage==0){
				changeButtonGray(mBtnArrowLeft);
			}
		}
			break;
		case R.id.arrow_right: {
			Log.i(LOG_TAG, "click arrow_right");
			changeButtonActive(mBtnArrowLeft);
			mCurPage++;
			mEpisodeDivPageIndicator.resetTitleText(mTextList.get(mCurPage));
			ensureFocus();
			if(mCurPage==mPageNum-1){
				changeButtonGray(mBtnArrowRight);
			}
		}
			break;
		default: {
			Log.i(LOG_TAG, "unkown id");
		}
			break;
		}
	}

	/**
	 * Highlights the focused label only when it lies on the shown page: global 9 belongs to page 9
	 * / 4 = 2 at index 9 − 8 = 1. On other pages no label is highlighted, because resetTitleText
	 * recreates the labels in the normal color.
	 */
	private void ensureFocus() {
		int globalDivIndex=mCurGlobalFocus/CAPACITY;//集数按照4划分，商为哪一组
		if(globalDivIndex==mCurPage){
			int selectIndex=mCurGlobalFocus-mCurPage * ViewDivPageIndicator.CAPACITY;
			mEpisodeDivPageIndicator.setFocus(selectIndex);
		}
		
	}

	
	

	/**
	 * Receives the index, across all pages, of the tapped range label.
	 */
	public interface OnIndicatorClickListener {
		void onFocus(int index);
	}
	
	
}
