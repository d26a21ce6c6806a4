/*
 * Image button that, while pressed, swaps the background of another view supplied through one of
 * the two setters. ACTION_DOWN applies the pressed resource or color, and ACTION_UP, ACTION_CANCEL
 * or ACTION_OUTSIDE restores the normal one. Color mode is used whenever mNormalColor is not -1,
 * so a later setChangeBgView call keeps color mode, because it doesn't reset the colors.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ViewRemoteWayBtn extends ImageView {
    
    private static final String LOG_TAG = "ViewRemoteWayBtn";
    private View mChangeBgView ;
    private int mPressSourceId ;
    private int mNormalSourceId ;
    
    /**
     * -1 marks that no color has been set and makes onTouchEvent use resource IDs instead.
     */
    private int mPressColor = -1;
    private int mNormalColor = -1;
    
    public ViewRemoteWayBtn(Context context ){
        super(context);

    }

    public ViewRemoteWayBtn(Context context, AttributeSet attrset) {
        super(context, attrset);

    }

    public ViewRemoteWayBtn(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);


    }
    /**
     * 配置外参
     * @param changeBgView 这个View 是要调整背景图的View
     * @param pressResId 将这个View 的背景图调整为这张图
     * @param normalResId 如果没有按下状态，将这个View的背景图调整为这张图
     */
    public void setChangeBgView( View changeBgView ,int pressResId , int normalResId ){
        this.mChangeBgView = changeBgView;
        this.mPressSourceId = pressResId;
        this.mNormalSourceId = normalResId;
    }
    
    public void setChangeBgViewWithBgColor( View changeBgView ,int pressColor , int normalColor ){
        this.mChangeBgView = changeBgView;
        this.mPressColor = pressColor;
        this.mNormalColor = normalColor;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch( event.getAction() ){
        case MotionEvent.ACTION_DOWN:
            Log.d(LOG_TAG, event.toString() );
            if( mNormalColor == -1 ){
                updateChangeBgView(mPressSourceId);
            }else{
                updateChangeBgViewColor(mPressColor);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            Log.d(LOG_TAG, event.toString()  );
            if( mNormalColor == -1 ){
                updateChangeBgView(mNormalSourceId);
            }else{
                updateChangeBgViewColor(mNormalColor);
            }
            
            break;
        default:
            break;
        }
        
        // super still runs so the ImageView's usual press and click handling happens; returning
        // true regardless keeps the rest of the gesture coming to this view, so the release can
        // restore the normal background.
        super.onTouchEvent(event);
        return true;
    }
    
    private void updateChangeBgView( int newBgSourceId ){
        // Before either setter is called there is no target view, and touches only log.
        if( mChangeBgView != null ){
            mChangeBgView.setBackgroundResource(newBgSourceId);
        }
        
    }
    private void updateChangeBgViewColor( int colorValue ){
        if( mChangeBgView != null ){
            mChangeBgView.setBackgroundColor(colorValue);
        }
        
    }
    
    
    
    

}
