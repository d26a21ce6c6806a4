/*
 * Turns single-finger touches into either a click or one directional swipe and reports it to a
 * TouchZoomListener. ACTION_DOWN records the start point and arms mPressFlag, and ACTION_MOVE
 * keeps the last point while the finger stays inside the view. ACTION_UP compares the release
 * point with the start: within 10 pixels on both axes it is a click, otherwise checkMoveWay picks
 * the dominant axis and onTouchMove gets that direction and the larger of the two offsets. A
 * release outside the view bounds, or ACTION_OUTSIDE, reports nothing.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ViewRemoteTouch  extends View {
    private static final String LOG_TAG = "ViewRemoteTouch";

    
    /**
     * Inclusive per-axis limit in pixels: a release 10 px right and 10 px down of the press still
     * counts as a click, and 11 px on either axis makes it a swipe.
     */
    private static final int CLICK_MAX_DISTANSE = 10;   //按下至抬起释放所允许的最大移动距离
    /**
     * isMove counts a change above 2 px on either axis as movement, so a 2 px change is still
     * motionless.
     */
    private static final int MOVE_MAX_DISTANSE = 2;   //移动过程，每次采样所允许的最小移动距离
    
    /**
     * Optional; with no listener, gestures are still tracked and logged but not reported.
     */
    private TouchZoomListener mListener = null;
    
    //move record
    private int mPressDownPosX ;
    private int mPressDownPosY ;
    private int mPressLastPosX ;
    private int mPressLastPosY ;
    /**
     * True only between an ACTION_DOWN and the next ACTION_UP or ACTION_OUTSIDE, so an UP without
     * a prior DOWN is ignored.
     */
    private boolean mPressFlag = false;
    
    
    public ViewRemoteTouch(Context context) {
        super(context);
        
    }

    public ViewRemoteTouch(Context context, AttributeSet attrset) {
        super(context, attrset);
        
    }
    
    public void setListener( TouchZoomListener pListener ){
        mListener = pListener;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false leaves key events unconsumed so they continue to other handlers.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returned to the framework; it stays false for an UP outside the view, for a MOVE that
        // isn't part of an armed press inside the bounds, and for any action not listed.
        boolean handleFlag = false;
        int curPosX ;
        int curPosY ;
        
        switch (event.getAction()) {
        // Returning true for the press is what makes the framework deliver the following MOVE and
        // UP events to this view.
        case MotionEvent.ACTION_DOWN:
            curPosX = (int) event.getX();
            curPosY = (int) event.getY();
            handleFlag = true;
            mPressFlag = true;
            mPressDownPosX = curPosX;
            mPressDownPosY = curPosY;
            mPressLastPosX = curPosX;
            mPressLastPosY = curPosY;
            break;
        case MotionEvent.ACTION_UP:
            handleFlag = true;
            if( mPressFlag ){
                mPressFlag = false;
                curPosX = (int) event.getX();
                curPosY = (int) event.getY();
                if( isOutside(event) ){
                    Log.d(LOG_TAG, "press ACTION_UP outside view !!!" );
                    handleFlag = false;
                }else if( Math.abs(curPosX - mPressDownPosX) <= CLICK_MAX_DISTANSE
                        && Math.abs(curPosY - mPressDownPosY) <= CLICK_MAX_DISTANSE ){
                    Log.d(LOG_TAG, " on click  !" );
                    if( mListener != null ){
                        mListener.onTouchClick();
                    }
                }else{
                    if( mListener != null ){
                        // Example: press at (100,100), release at (130,110): dx 30 exceeds the
                        // click limit, moveSpace is 30, and checkMoveWay finds 30 > 10
                        // horizontally with x increasing, so TOWARD_RIGHT is reported with 30.
                        // Reaching this branch means one axis moved more than 10 px, so isMove
                        // inside checkMoveWay is true and MOTIONLESS never reaches the listener
                        // from here.
                        Integer moveSpace = Math.max(Math.abs(curPosX - mPressDownPosX),
                                Math.abs(curPosY - mPressDownPosY));
                        MoveWay moveWay = checkMoveWay(mPressDownPosX, mPressDownPosY, 
                                curPosX, curPosY,moveSpace);
                        mListener.onTouchMove(moveWay, moveSpace);
                    }
                }
            }

            break;
        case MotionEvent.ACTION_MOVE:
            handleFlag = true;
            curPosX = (int) event.getX();
            curPosY = (int) event.getY();
            if( mPressFlag && ( ! isOutside(event) ) ){
                isMove(mPressLastPosX, mPressLastPosY ,curPosX, curPosY);
                // The last position is updated only while the finger is inside; once outside, the
                // last inside point is kept.
                mPressLastPosX = curPosX;
                mPressLastPosY = curPosY;
            }else{
                handleFlag = false;
            }
            break;
        case MotionEvent.ACTION_OUTSIDE:
            handleFlag = true;
            // Disarming the press means a later ACTION_UP produces neither a click nor a swipe.
            mPressFlag = false;
            mPressDownPosX = 0;
            mPressDownPosY = 0;
            Log.d(LOG_TAG, "ACTION_OUTSIDE" );
            break;
        default:
            
            break;
            
        }
        
        
        return handleFlag;
        
    }
    /**
     *  检测移动方向，忽略小于 MOVE_MAX_DISTANSE 的滑动
     */
    private MoveWay checkMoveWay( int oldPosX ,int oldPosY , int curPosX ,int curPosY , Integer space ){
        // The direction comes from the axis with the larger distance; equal distances fall to the
        // vertical branch, so a 20 by 20 move up and to the left is TOWARD_UP. The size sent to
        // the listener is the moveSpace the caller computed.
        MoveWay moveWay = MoveWay.MOTIONLESS;
        space = 0;
        if( isMove( oldPosX ,oldPosY ,curPosX , curPosY) ){
            int distanceh = Math.abs(oldPosY - curPosY); 
            int distancew = Math.abs(oldPosX - curPosX);
            if( distancew > distanceh ){
                if( oldPosX > curPosX ){
                    moveWay = MoveWay.TOWARD_LEFT;
                }else{
                    moveWay = MoveWay.TOWARD_RIGHT;
                }
                space = distancew;
                
            }else{
                // Screen y grows downward, so a smaller current y means the finger went up.
                if( oldPosY > curPosY ){
                    moveWay = MoveWay.TOWARD_UP;
                }else{
                    moveWay = MoveWay.TOWARD_DOWN;
                }
                space = distanceh;
            }
            
        }
        return moveWay;
        
    }
    private boolean isMove( int oldPosX ,int oldPosY , int curPosX ,int curPosY ){
        boolean flag = false;
        if( Math.abs(curPosX - oldPosX) > MOVE_MAX_DISTANSE 
                || Math.abs(curPosY - oldPosY) > MOVE_MAX_DISTANSE ){
            flag = true;
        }
        
        return flag;
    }
    
    private boolean isOutside( MotionEvent event ){
        boolean flag = false;
        // A null event counts as inside.
        if( event != null ){
            int curPosX = (int)event.getX();
            int curPosY = (int)event.getY();
            // Edges are inclusive, so a point exactly on the left or bottom edge is inside.
            if( curPosY > getHeight() || curPosY < 0 
                    ||curPosX > getWidth() ||curPosX < 0 ){
                flag = true;
            }
        }
        
        return flag;
    }
    
    public interface TouchZoomListener {
        public void onTouchClick();
        public void onTouchMove( MoveWay way ,int space );
    }
    
    public enum MoveWay{
        MOTIONLESS,
        TOWARD_LEFT,
        TOWARD_RIGHT,
        TOWARD_UP,
        TOWARD_DOWN
        
    }
    
}
