/*
 * Draws a sliding underline for a row of 2 to 10 positions and animates it to a chosen index. init
 * or initOnlineTv resets the state, sizes one short colored child line and creates a Scroller.
 * focusTo starts a 500 ms decelerating scroll, and computeScroll, run by the framework on each
 * redraw, turns the Scroller offset into left padding that shifts the line. ScrollFlag,
 * mCurPositionIndex and mTargetPosIndex are shared between the two, so a focusTo arriving
 * mid-animation can restart from where the line currently is.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

public class ViewSlidingPositionIndicator extends LinearLayout {

    private static final String LOG_TAG = "ViewSlidingPositionIndicator";
    
    /**
     * Line thickness in dp, converted to pixels in the init methods.
     */
    private final static int HEIGHT = 2;
    private LinearLayout mIndicatorLineView;
    
    /**
     * Pixel width of one slot; the line is this wide and slot i starts at i * mWidth.
     */
    private int mWidth;
    private int mPositionNum;
    
    private int mCurPositionIndex = 0;
    private int mTargetPosIndex = 0;
    /**
     * Pixel position the current animation is measured from; the Scroller always starts at 0, so
     * the line sits at this value plus or minus getCurrX.
     */
    private int mScrollingStartX;
    private Scroller mScroller = null;
    
    private boolean ScrollFlag = false;

    /**
     * Distance the interrupted animation still had to cover, used to lengthen or shorten the new
     * one.
     */
    private int mRemainingScrollX = 0;
    
    public ViewSlidingPositionIndicator(Context context) {
        super(context);
    }

    public ViewSlidingPositionIndicator(Context context, AttributeSet attrset) {
        super(context, attrset);
    }
    /***
     * for online tv
     */
    public boolean initOnlineTv(int num, int hLineBkGroundColor, int vLineBkGroundColor){
        boolean flag = true;
        if( num > 1 && num <= 10 ){
            //重置
            mScrollingStartX = 0;
            mRemainingScrollX = 0;
            ScrollFlag = false;
            mCurPositionIndex = 0;
            mTargetPosIndex = 0;
            mPositionNum = num;
            // Unlike init, the slot width doesn't depend on num: it is the screen width minus two
            // 14 dp images, divided by 6.
            mWidth = (AndroidTools.getScreenWidth(getContext()) - getImageWidth()*2) / 6;
            int height = AndroidTools.dip2px(getContext(), HEIGHT);
            LinearLayout hLinearLayout;
            setBackgroundColor(getContext().getResources().getColor(
                    R.color.transparent));
            hLinearLayout = new LinearLayout(getContext());
            hLinearLayout.setBackgroundColor(vLineBkGroundColor);
            hLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // Removing earlier children keeps a repeated init from stacking lines.
            this.removeAllViews();
            //添加横线
            this.addView(hLinearLayout, mWidth, height);
            mIndicatorLineView = hLinearLayout;
            DecelerateInterpolator lInterpolator = new DecelerateInterpolator(1.0f);
            mScroller = new Scroller(getContext(), lInterpolator);
        } else {
            flag = false;
        }
        return flag;
    }
    private int getImageWidth() {
        return AndroidTools.dip2px( getContext() , 14f);
    }

    public boolean init( int num , int hLineBkGroundColor , int vLineBkGroundColor){
        boolean flag = true;
        if( num > 1 && num <= 10 ){
            //重置
            mScrollingStartX = 0;
            mRemainingScrollX = 0;
            ScrollFlag = false;
            mCurPositionIndex = 0;
            mTargetPosIndex = 0;
            mPositionNum = num;
            
            // Example: a 1080 px screen with 4 positions gives 270 px slots, and focusTo(2) from 0
            // scrolls 540 px.
            mWidth = AndroidTools.getScreenWidth(getContext()) / mPositionNum;
            int height = AndroidTools.dip2px(getContext(), HEIGHT);
            LinearLayout hLinearLayout;
            setBackgroundColor(getContext().getResources().getColor(
                    R.color.transparent));
            hLinearLayout = new LinearLayout(getContext());
            hLinearLayout.setBackgroundColor(vLineBkGroundColor);
            hLinearLayout.setOrientation(LinearLayout.VERTICAL);
            this.removeAllViews();
            //添加横线
            this.addView(hLinearLayout, mWidth, height);
            mIndicatorLineView = hLinearLayout;
            DecelerateInterpolator lInterpolator = new DecelerateInterpolator(1.0f);
            mScroller = new Scroller(getContext(), lInterpolator);
        }else{
            flag = false;
        }

        return flag;

    }
    
    public LinearLayout getIndicatorLineView(){
        return mIndicatorLineView ;
    }
    

    public void focusTo(int positionIndex) {

        // Before a successful init mPositionNum is 0, so every call is ignored and the null
        // Scroller is never touched. Re-targeting the current index is allowed while scrolling,
        // since the line may then sit between slots.
        if (positionIndex >= 0 && positionIndex < mPositionNum
                && (positionIndex != mCurPositionIndex || ScrollFlag ) ) {

            boolean oneWayFlag = false;
            // Example with 270 px slots: heading from 0 to 2 (final 540) and 200 px along when
            // focusTo(3) arrives, the start becomes 200 and 340 remains; both moves go right, so
            // after cur becomes 2 the new length is 270 + 340 = 610, ending at 810. If focusTo(1)
            // arrives instead, the length is 270 - 340 = -70, and computeScroll's subtraction
            // turns that into +70 from 200, ending at 270.
            mScrollingStartX = mCurPositionIndex * mWidth;
            if( ScrollFlag && ! mScroller.isFinished() ){
                //移动中
                if( mTargetPosIndex > mCurPositionIndex ){
                    mScrollingStartX += mScroller.getCurrX() ; //正向
                }else{
                    mScrollingStartX -= mScroller.getCurrX() ; //负向
                }
                mRemainingScrollX = mScroller.getFinalX() - mScroller.getCurrX(); //剩余距离
                if( (mCurPositionIndex > mTargetPosIndex && mTargetPosIndex > positionIndex) //负向移动到负向
                        || (mCurPositionIndex < mTargetPosIndex && mTargetPosIndex < positionIndex) ){ //正向移动到正向
                    oneWayFlag = true; //同方向
                }
                // After the abort, the old target becomes the origin index, so the direction test
                // in computeScroll compares the new target with it.
                mScroller.abortAnimation();//停止之前的移动动画
                mCurPositionIndex = mTargetPosIndex;
            }else{
                mRemainingScrollX = 0;
            }
            
            int fromPosX = mCurPositionIndex * mWidth;
            int toPosX = positionIndex * mWidth;
            int xLen = Math.abs(toPosX - fromPosX) + mRemainingScrollX;
            
            if( ! oneWayFlag ){ 
                xLen = Math.abs(toPosX - fromPosX) - mRemainingScrollX;
             }
            // Only x is scrolled, over 500 ms; xLen can be negative in the reversing case traced
            // above.
            mScroller.startScroll(0, 0,  xLen, 0, 500);
            mTargetPosIndex = positionIndex;
            ScrollFlag = true;
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if( ScrollFlag ){
            if (mScroller.computeScrollOffset()) {
                int curPosX;
                // The direction is rechecked each frame from the index pair; when target equals
                // cur, as when re-targeting mid-scroll, the subtraction branch applies.
                if( mTargetPosIndex > mCurPositionIndex ){ //正方向
                    curPosX = mScrollingStartX + mScroller.getCurrX();
                }else{
                    curPosX = mScrollingStartX - mScroller.getCurrX();
                }
                // The line is moved by left padding rather than by scrolling the view.
                setPadding(curPosX, 0, 0, 0);
                // Requests another frame so computeScroll keeps running until the Scroller reports
                // completion.
                postInvalidate();
            } else {
                // Only here is the target committed as the current index.
                mCurPositionIndex = mTargetPosIndex;
                ScrollFlag = false;
            }
        }

        
    }

}
