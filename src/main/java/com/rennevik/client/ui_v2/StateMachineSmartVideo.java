/*
 * Holds the current play state and the listener shared by the video state machines. Subclasses
 * decide in canAccept which actions are legal and in doAction which state each action leads to,
 * then call updateState. The machine starts in EInit, and updateState assigns the new state before
 * notifying the listener, so a listener that calls getCurState sees the new value.
 */
package com.rennevik.client.ui_v2;

public abstract class StateMachineSmartVideo {    
    private static final String LOG_TAG = "StateMachineSmartVideo";
    
    public enum PlayState {
        EInit,
        EPreparing,
        EPlaying,
        EPaused,
        EBuffering,
        EEnd,
        // for online video
        EShowDetail,
        EGettingSource,
        EParsing
    };
    
    public enum Action {
        ESetVideoInfor,
        EGetVideoSource,
        EGotVideoSource,
        EParse,        
        EGotStreamUrl,        
        EParseFail,
        EPlayTimeout,
        EPlayError,
        EPlayComplete,        
        EPlay,
        EPause,        
        EBufferStart,
        EBufferEnd
    };   
    
    private PlayState mState = PlayState.EInit;
    private OnDoneListener mListener;
    
    public abstract boolean doAction(StateMachineSmartVideo.Action action);
    
    protected abstract boolean canAccept (StateMachineSmartVideo.Action action);
    
    public void setListener(OnDoneListener listener) {
        mListener = listener;
    }
    
    public PlayState getCurState() {
        return mState;
    }
        
    /**
     * Always returns true and performs no checks, so callers must validate the transition first.
     */
    protected boolean updateState(PlayState newState) {
        mState = newState;
        if (mListener != null) {
            mListener.gotoNewState(mState);
        }
        
        return true;
    }
    
    public interface OnDoneListener {
        public void gotoNewState(PlayState newState);
    }
}
