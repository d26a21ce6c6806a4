/*
 * Drives the playback state for a video that must first show its details, fetch its source and
 * parse a stream URL before it plays. doAction asks canAccept whether the action is allowed in the
 * current state. If it is not, doAction logs and returns false; otherwise it maps the action to a
 * target state through the inherited updateState, which stores the state and notifies any
 * listener. canAccept holds the whole transition table, while the mapping in doAction depends only
 * on the action and not on the state being left.
 */
package com.rennevik.client.ui_v2;

import android.util.Log;

public class StateMachineOnlineVideo extends StateMachineSmartVideo { 
    private static final String LOG_TAG = "StateMachineOnlineVideo";

    @Override
    public boolean doAction(StateMachineSmartVideo.Action action) {       
        boolean isSuccess = true;
        // The check has to run before the switch because updateState sets any state without
        // checking; without it, for example, EPlayComplete could jump straight from EInit to EEnd.
        if (!canAccept(action)) { 
            Log.e(LOG_TAG, "not accept this action: " + action.toString() + "  cur state: " + getCurState().toString()); 
            return false;
        }
        
        switch (action) {
        case ESetVideoInfor:
            isSuccess = updateState(PlayState.EShowDetail);
            break;
        case EGetVideoSource:
            isSuccess = updateState(PlayState.EGettingSource);
            break;
        case EGotVideoSource:
            isSuccess = updateState(PlayState.EParsing);
            break;
        case EParse:
            isSuccess = updateState(PlayState.EParsing);
            break;
        case EGotStreamUrl:
            isSuccess = updateState(PlayState.EPreparing);            
            break;
        // A parse failure, a timeout and a play error all lead back to EParsing rather than to an
        // end, so parsing can be tried again; EParsing accepts EParseFail itself, so repeated
        // failures keep the machine there.
        case EParseFail:
            isSuccess = updateState(PlayState.EParsing);
            break;
        case EPlayTimeout:
            isSuccess = updateState(PlayState.EParsing);
            break;
        case EPlayError:
            isSuccess = updateState(PlayState.EParsing);
            break;
        // This is the only action that reaches EEnd, and from EEnd only ESetVideoInfor or EParse
        // are accepted.
        case EPlayComplete:
            isSuccess = updateState(PlayState.EEnd);
            break;
        case EPlay:
            isSuccess = updateState(PlayState.EPlaying);
            break;
        case EPause:
            isSuccess = updateState(PlayState.EPaused);
            break;
        case EBufferStart:
            isSuccess = updateState(PlayState.EBuffering);
            break;
        case EBufferEnd:
            isSuccess = updateState(PlayState.EPlaying);
            break;
            
        default:
            isSuccess = false;
            break;
        }
        
        // updateState returns true, so isSuccess is false here only when the default branch ran.
        if (!isSuccess) { 
            Log.e(LOG_TAG, "do this action failed: " + action.toString());
        }
        return isSuccess;
    }

    @Override
    public boolean canAccept(StateMachineSmartVideo.Action action) {        
        boolean isAction_accepable = false;  
        // First stage: this list names all thirteen Action constants, so for this class the real
        // filtering is done by the per-state switch below.
        if    (    action == Action.ESetVideoInfor
                || action == Action.EGetVideoSource
                || action == Action.EGotVideoSource
                || action == Action.EParse
                || action == Action.EGotStreamUrl
                || action == Action.EParseFail
                || action == Action.EPlayTimeout
                || action == Action.EPlayError
                || action == Action.EPlayComplete
                || action == Action.EPlay
                || action == Action.EPause
                || action == Action.EBufferStart
                || action == Action.EBufferEnd
            ) {
            isAction_accepable = true;
        }
        
        if (!isAction_accepable) {
            return false;
        }
        
        // Reset before the switch so that any state without its own case falls to default and is
        // refused.
        isAction_accepable = false;
        
        PlayState curState = getCurState();
        // Second stage: the actions allowed in each current state. For instance, EPaused accepts
        // EPlay, which doAction turns into EPlaying, but refuses EPause because EPause is not
        // listed for it.
        switch (curState) {
        case EInit:       
            isAction_accepable = action == Action.ESetVideoInfor;            
            break;  
        case EPreparing:       
            isAction_accepable =      action == Action.ESetVideoInfor            
                                   || action == Action.EParse
                                   || action == Action.EPlayError                                   
                                   || action == Action.EBufferStart
                                   || action == Action.EPlayComplete
                                   || action == Action.EPlayTimeout
                                   || action == Action.EGotStreamUrl
                                   || action == Action.EBufferEnd;             
            break; 
        case EPlaying:       
            isAction_accepable =      action == Action.ESetVideoInfor            
                                   || action == Action.EParse
                                   || action == Action.EPlayError
                                   || action == Action.EPause
                                   || action == Action.EBufferStart
                                   || action == Action.EBufferEnd 
                                   || action == Action.EPlayComplete
                                   || action == Action.EPlayTimeout
                                   || action == Action.EGotStreamUrl;
            break;   
        case EPaused:  
            isAction_accepable =     action == Action.ESetVideoInfor            
                                   || action == Action.EGotStreamUrl
                                   || action == Action.EParse
                                   || action == Action.EPlay
                                   || action == Action.EPlayError
                                   || action == Action.EPlayComplete
                                   || action == Action.EBufferStart;
            break;  
        case EBuffering:  
            isAction_accepable =      action == Action.ESetVideoInfor            
                                   || action == Action.EParse
                                   || action == Action.EPlayError
                                   || action == Action.EPlayComplete
                                   || action == Action.EBufferEnd
                                   || action == Action.EGotStreamUrl;
            break;  
        case EEnd:   
            isAction_accepable =      action == Action.ESetVideoInfor            
                                   || action == Action.EParse;
            break;  
             
        // EShowDetail also accepts EGotVideoSource and EGotStreamUrl, so a caller can skip
        // fetching and go straight to EParsing or EPreparing.
        case EShowDetail:
            isAction_accepable = action == Action.ESetVideoInfor
                    || action == Action.EGetVideoSource
                    || action == Action.EGotVideoSource
                    || action == Action.EGotStreamUrl;
            break;   
        // Playback events are accepted here too, so EPlay, EPause or EBufferStart move the machine
        // out of source fetching into EPlaying, EPaused or EBuffering.
        case EGettingSource:
            isAction_accepable =    action == Action.ESetVideoInfor           
                                    || action == Action.EGotVideoSource
                                    || action == Action.EPlay
                                    || action == Action.EPause
                                    || action == Action.EBufferStart;
            break; 
        // EParsing is the only state that accepts EParseFail, and EGotStreamUrl moves it on to
        // EPreparing.
        case EParsing:
            isAction_accepable =    action == Action.ESetVideoInfor            
                                    || action == Action.EParse
                                    || action == Action.EGotStreamUrl
                                    || action == Action.EParseFail
                                    || action == Action.EPause
                                    || action == Action.EPlay
                                    || action == Action.EBufferStart;
            break;
        default: 
            isAction_accepable = false;
            break;
        }
                
        return isAction_accepable;
    }

}
