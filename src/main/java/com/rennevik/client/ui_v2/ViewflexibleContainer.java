/*
 * Gives a ScrollView placed inside it an elastic edge. When the content is already at its top or
 * bottom, a further drag stretches an empty header or footer, and on release the stretch springs
 * back to zero. A zero-height header is added in the constructor and a zero-height footer in
 * onFinishInflate, so the content sits at index 1. onInterceptTouchEvent decides whether a move
 * should stretch and at which end, onTouchEvent turns later moves into margin changes, and
 * flingBack with computeScroll animates the margin back through the shared Scroller. mIsPullDown
 * chooses the view that all of these act on.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.rennevik.client.R;

public class ViewflexibleContainer  extends LinearLayout{
    
    private static final String LOG_TAG = "ViewflexibleContainer";
    
    private static final float OFFSET_RADIO_LIKE_IOS = 0.5555556f;
    private static final int DURATION_SCROLL  = 400;
    private static final float PULL_PRECISION  = 1.0F;
    
    private static final float  OFFSET_RADIO = 0.4f;
    
    /**
     * -1 marks that no reference Y is set; onTouchEvent then takes the current event's Y, so the
     * first move gives a zero delta.
     */
    private float mLastYOnTouchEvent = -1.0f;
    /**
     * Separate reference Y for interception, updated on every move so each check uses only the
     * step since the last event.
     */
    private float mlastYOnInterceptTouchEvent = 0;
    private boolean mIsDragging = false;
    private boolean mIsFlexEnable = true;
    
    private boolean mIsFlexing = false;
    /**
     * True stretches the header's top margin and false the footer's bottom margin;
     * onInterceptTouchEvent sets it, and it holds until the next interception.
     */
    private boolean mIsPullDown = true;
    /**
     * Fractional pixels dropped by the int cast, carried into the next move.
     */
    private float mFlexDownRemainder = 0;
    private float mFlexUpRemainder = 0;
    
    /**
     * Drives the spring-back; its current Y is the margin value to apply.
     */
    private Scroller mScroller;
    private Context mContext;
    
    private View mViewFlexHeader;
    private View mViewFlexFooter;

    boolean isAbortScroller = false;
    
    public ViewflexibleContainer(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ViewflexibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    /**
     * Runs from the constructor, before XML children are attached, so the header ends up at index
     * 0.
     */
    private void init() {
        Log.i(LOG_TAG, "init");
        this.mScroller = new Scroller(this.mContext, new DecelerateInterpolator());
        
        mViewFlexHeader = LayoutInflater.from(mContext).inflate(R.layout.view_flex_header, null);
        mViewFlexFooter = LayoutInflater.from(mContext).inflate(R.layout.view_flex_footer, null);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp1.topMargin = 0;
        this.addView(mViewFlexHeader, lp1);
    }
    
    /**
     * Runs after XML children are attached, so the footer lands after the content.
     */
    @Override
    protected void onFinishInflate() {
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp2.bottomMargin = 0;
        this.addView(mViewFlexFooter, lp2);
    }

    /**
     * Consumes every event. After interception has started a drag, each move shifts the active
     * margin by the step since the last event, and any other action clears the reference Y and
     * springs back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastYOnTouchEvent == -1) {
            mLastYOnTouchEvent = e.getRawY();
        }
        
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastYOnTouchEvent = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastYOnTouchEvent;
                mLastYOnTouchEvent = e.getRawY();

                if (mIsPullDown) {                    
                    doFlexDown(deltaY);
                } else {
                    doFlexUp(deltaY);
                }
                break;
            default :
                Log.i(LOG_TAG, "onTouchEvent default");
                mLastYOnTouchEvent = -1.0f;
                flingBack();
                break;
        }
        
        return true;
    }
    
    /**
     * Animates the active margin from its current value to zero over DURATION_SCROLL ms; a
     * topMargin of 120 starts a scroll from 120 by -120. invalidate leads to computeScroll, which
     * applies each step.
     */
    private void flingBack() {
        if (mIsPullDown) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mViewFlexHeader.getLayoutParams();
            int currentHeight = lp.topMargin;
            mScroller.startScroll(0, currentHeight, 0, -currentHeight, DURATION_SCROLL);
            invalidate();
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mViewFlexFooter.getLayoutParams();
            int currentHeight = lp.bottomMargin;
            mScroller.startScroll(0, currentHeight, 0, -currentHeight, DURATION_SCROLL);
            invalidate();            
        }
    }

    @Override
    public void computeScroll() {
    
        // computeScrollOffset returns false once the animation has ended or been aborted, so the
        // margin stops changing; while it runs, postInvalidate asks for another frame and thus
        // another call here.
        if (mScroller.computeScrollOffset()) {
            int height = mScroller.getCurrY();
            if (mIsPullDown) {
                LinearLayout.LayoutParams lp = 
                        (LinearLayout.LayoutParams)mViewFlexHeader.getLayoutParams();
                lp.topMargin = height;
                mViewFlexHeader.setLayoutParams(lp);  
                postInvalidate();
            } else {
                LinearLayout.LayoutParams lp = 
                        (LinearLayout.LayoutParams)mViewFlexFooter.getLayoutParams();
                lp.bottomMargin = height;
                mViewFlexFooter.setLayoutParams(lp);                
                postInvalidate();
            }
        }
    }

    private void doFlexDown(float deltaY) {
        LinearLayout.LayoutParams lp = 
                (LinearLayout.LayoutParams)mViewFlexHeader.getLayoutParams();
        // With OFFSET_RADIO 0.4, a 50 px finger move adds 20 px of margin. The int cast truncates,
        // and the dropped fraction is carried into the next move so slow drags still add up.
        float targetMargin = lp.topMargin + mFlexDownRemainder + deltaY * OFFSET_RADIO;
        int topMargin = (int) targetMargin;
        mFlexDownRemainder = targetMargin - topMargin;
        lp.topMargin = topMargin;
        mViewFlexHeader.setLayoutParams(lp);        
    }

    /**
     * Mirrors doFlexDown for the footer; an upward drag has a negative deltaY, so bottomMargin
     * decreases.
     */
    private void doFlexUp(float deltaY) {
        LinearLayout.LayoutParams lp = 
                (LinearLayout.LayoutParams)mViewFlexFooter.getLayoutParams();
        float targetMargin = lp.bottomMargin + mFlexUpRemainder + deltaY * OFFSET_RADIO;
        int bottomMargin = (int) targetMargin;
        mFlexUpRemainder = targetMargin - bottomMargin;
        lp.bottomMargin = bottomMargin;
        mViewFlexFooter.setLayoutParams(lp);           
    }
    
    public void  setFlexEnable(boolean b) {
        mIsFlexEnable = b;
    }
    
    /**
     * Only moves are judged. A move of more than PULL_PRECISION px down while the content is at
     * its top, or up while it is at its bottom, is intercepted, and a running spring-back is
     * stopped so the stretch continues from the current margin. With flex disabled, nothing is
     * intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        float currentY = e.getRawY();
        
        isAbortScroller = false;
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mlastYOnInterceptTouchEvent = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = currentY - mlastYOnInterceptTouchEvent;
                mlastYOnInterceptTouchEvent = currentY;
                if (!mIsFlexEnable) {
                    break;
                }
                
                if (deltaY > PULL_PRECISION && canScrollPullDown()) {                    
                    Log.i(LOG_TAG, "can pull down !");
                    mIsPullDown = true;
                    isAbortScroller = true;
                    mScroller.abortAnimation();
                    return true;
                } else if (deltaY < -PULL_PRECISION && canScrollPullUp()) {
                    Log.i(LOG_TAG, "can pull up !");
                    mIsPullDown = false;
                    isAbortScroller = true;
                    mScroller.abortAnimation();
                    return true;
                }
                
                break;
            default :
                Log.i(LOG_TAG, "onInterceptTouchEvent ACTION_UP or ACTION_CANCEL: " + currentY);
                break;
        }
        return false;        
    }

    /**
     * True only when child 1 is a ScrollView scrolled to its very top, scrollY 0; other content
     * types never stretch.
     */
    private boolean canScrollPullDown() {
        int childCount = getChildCount();
        if (childCount > 1) {//header + content
            View v = getChildAt(1);
            if (v instanceof ScrollView) {
                int top = ((ScrollView) v).getScrollY();
                if(top == 0){
                    return true;
                }
            }
        }
        
        return false;      
    }

    /**
     * Also needs the footer to be present. True when the bottom of the ScrollView's local visible
     * rect equals the summed measured heights of its children: children totalling 1200 px with a
     * rect bottom of 1200 give true, and 1199 gives false.
     */
    private boolean canScrollPullUp() {
        int childCount = getChildCount();
        if (childCount > 2) {//header + content + footer
            View v = getChildAt(1);
            if (v instanceof ScrollView) {
                ScrollView sv = (ScrollView)v;
                int svChildCount = sv.getChildCount();
                
                Rect r = new Rect();
                sv.getLocalVisibleRect(r);
                
                int scrollViewTotalHeight = 0;
                for (int i=0; i< svChildCount; i++) {
                    int svChildMeasuredHeight = sv.getChildAt(i).getMeasuredHeight();
                    scrollViewTotalHeight += svChildMeasuredHeight;
                }
                
                if (r.bottom == scrollViewTotalHeight) {
                    return true;
                }
            }
        }
        
        return false;      
    }
}
