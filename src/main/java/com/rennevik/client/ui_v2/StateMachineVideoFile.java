/*
 * Drives the play state for a video whose stream URL is already known, using only the playback
 * subset of actions. doAction logs and refuses anything that canAccept rejects, then maps the
 * action to a state through updateState. canAccept first drops the six source and parsing actions
 * and then checks the remaining ones against the current state. EInit and EEnd accept only
 * EGotStreamUrl, so every run, including a replay after the end, starts by moving to EPreparing.
 */
package com.rennevik.client.ui_v2;

import android.util.Log;

public class StateMachineVideoFile extends StateMachineSmartVideo{

    private static final String LOG_TAG = "StateMachineVideoFile";

    @Override
    public boolean doAction(StateMachineSmartVideo.Action action) {       
        boolean isSuccess = true;
        
        if (!canAccept(action)) { 
            Log.e(LOG_TAG, "not accept this action: " + action.toString() + "  cur state: " + getCurState().toString()); 
            return false;
        }
        
        // Example: EGotStreamUrl from EInit gives EPreparing, EBufferEnd gives EPlaying, EPause
        // gives EPaused, EPlay gives EPlaying again and EPlayComplete gives EEnd. Unlike the
        // online machine, errors end in EEnd rather than going back to parsing.
        switch (action) {
        case EGotStreamUrl:
            isSuccess = updateState(PlayState.EPreparing);            
            break;
        case EPlayError:
            updateState(PlayState.EEnd);
            // falls through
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
        // Accepted only in EPreparing and EBuffering; EPlaying refuses it here, although the
        // online machine accepts it there.
        case EBufferEnd:
            isSuccess = updateState(PlayState.EPlaying);
            break;
            
        default:
            isSuccess = false;
            break;
        }
        
        if (!isSuccess) { 
            Log.e(LOG_TAG, "do this action failed:  " + action.toString());
        }
        return isSuccess;

    }

    @Override
    public boolean canAccept(StateMachineSmartVideo.Action action) {
        boolean isAction_accepable = false;  
        // First stage: only these seven playback actions can ever pass, so the source and parsing
        // actions are refused in every state.
        if    (      action == Action.EGotStreamUrl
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
        
        isAction_accepable = false;
        
        PlayState curState = getCurState();
        switch (curState) {
        case EInit:       
            isAction_accepable = action == Action.EGotStreamUrl;            
            break;  
        // EPlay is not accepted while preparing, so this machine leaves EPreparing for EPlaying
        // through EBufferEnd.
        case EPreparing:       
            isAction_accepable =      action == Action.EGotStreamUrl 
                                   || action == Action.EPlayError                                   
                                   || action == Action.EBufferStart
                                   || action == Action.EPlayComplete
                                   || action == Action.EBufferEnd;             
            break; 
        case EPlaying:       
            isAction_accepable =      action == Action.EGotStreamUrl 
                                   || action == Action.EPlayError
                                   || action == Action.EPause
                                   || action == Action.EBufferStart
                                   || action == Action.EPlayComplete;
            break;   
        // EPaused is the only state that accepts EPlay.
        case EPaused:  
            isAction_accepable =      action == Action.EGotStreamUrl                                   
                                   || action == Action.EPlay
                                   || action == Action.EPlayError
                                   || action == Action.EPlayComplete
                                   || action == Action.EBufferStart;
            break;  
        case EBuffering:  
            isAction_accepable =      action == Action.EGotStreamUrl                               
                                   || action == Action.EPlayError
                                   || action == Action.EPlayComplete
                                   || action == Action.EBufferEnd;
            break;  
        // After the end only a new stream URL is accepted, and it restarts the machine at
        // EPreparing.
        case EEnd:   
            isAction_accepable =      action == Action.EGotStreamUrl;
            break;  
             
       
        // EShowDetail, EGettingSource and EParsing land here, so this machine refuses every action
        // in those states.
        default:
            isAction_accepable = false;
            break;
        }
                
        return isAction_accepable;
    }
}
