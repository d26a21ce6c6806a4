/*
 * Tracks playback state for reviewing online TV and differs from the live machine in one mapping:
 * EPlayComplete leads to EEnd. doAction gates each action through canAccept, which checks it
 * against the eleven mapped actions and then against the subset allowed in the state from
 * getCurState. If accepted, the action is translated into a target state and passed to
 * updateState. The boolean from updateState, or false on refusal, is returned after logging any
 * failure under LOG_TAG.
 */
package com.rennevik.client.ui_v2;

import android.util.Log;

public class StateMachineOnlineTVreview extends StateMachineSmartVideo {

    private static final String LOG_TAG = "StateMachineOnlineTVreview";

    @Override
    public boolean doAction(Action action){
        boolean ret = true;
        // An action refused by canAccept is logged with the current state and never passed to
        // updateState.
        if (!canAccept(action)) {
            ret = false;
            Log.e(LOG_TAG, "not accept this action: " + action.toString() + "  cur state: " + getCurState().toString());
        } else {
            // Starts at false so that only a successful updateState call yields true. Every
            // accepted action has a case below.
            ret = false;
            switch(action){
                // ESetVideoInfor, EParse, EParseFail, EPlayTimeout and EPlayError all send the
                // machine to EParsing to obtain a stream again.
                case ESetVideoInfor:ret = updateState(PlayState.EParsing); break;
                case EParse:ret = updateState(PlayState.EParsing);break;
                case EGotStreamUrl:ret = updateState(PlayState.EPreparing);break;
                case EParseFail:ret = updateState(PlayState.EParsing);break;
                case EPlayTimeout:ret = updateState(PlayState.EParsing);break;
                case EPlayError:ret = updateState(PlayState.EParsing);break;
                // Completion moves to EEnd. From there, canAccept only lets ESetVideoInfor or
                // EParse through, so playback ends until new input arrives.
                case EPlayComplete:ret = updateState(PlayState.EEnd);break;

                case EPlay:ret = updateState(PlayState.EPlaying);break;
                case EPause:ret = updateState(PlayState.EPaused);break;
                case EBufferStart:ret = updateState(PlayState.EBuffering);break;
                case EBufferEnd:ret = updateState(PlayState.EPlaying);break;
            }
            // A failed updateState is logged here, and false is returned to the caller.
            if (!ret){
                Log.e(LOG_TAG, "do this action failed: " + action.toString());
            }
        }
        return ret;
    }

    @Override
    public boolean canAccept(Action action){

        // Actions outside this list are refused before the state is examined.
        boolean ret = (action == Action.ESetVideoInfor) || (action == Action.EParse)
                || (action == Action.EGotStreamUrl)
                 || (action == Action.EParseFail) || (action == Action.EPlayTimeout)
                 || (action == Action.EPlayError)
                 || (action == Action.EPlayComplete) || (action == Action.EPlay)
                 || (action == Action.EPause) || (action == Action.EBufferStart) || (action == Action.EBufferEnd);
        if (ret) {
            ret = false;
            // States without a case reach default and leave ret false, rejecting every action.
            switch (getCurState()){
                // Only ESetVideoInfor starts the machine. For example, EParse in EInit is refused
                // and logged.
                case EInit: ret = (action==Action.ESetVideoInfor); break;
                // Only this state accepts EParseFail. Pausing or playing during parsing goes
                // directly to EPaused or EPlaying.
                case EParsing:
                    ret = (action==Action.ESetVideoInfor)
                            || (action==Action.EParse)
                            || (action==Action.EGotStreamUrl)
                            || (action==Action.EParseFail)

                            || (action== Action.EPause)
                            || (action== Action.EPlay)
                            || (action == Action.EBufferStart)
                    ;
                    break;
                // EPlayComplete while preparing moves straight to EEnd. EPlay and EPause are not
                // accepted in this state.
                case EPreparing:
                    ret = (action==Action.ESetVideoInfor)
                            || (action==Action.EParse)
                            || (action== Action.EPlayError)
                            || (action== Action.EBufferStart)
                            || (action == Action.EPlayComplete)
                            || (action == Action.EPlayTimeout)
                            || (action == Action.EGotStreamUrl)
                            || (action == Action.EBufferEnd)
                    ;
                    break;
                // From EPlaying, EPlayComplete leads to EEnd. A second EPlay is refused.
                case EPlaying:
                    ret = (action==Action.ESetVideoInfor)
                            ||(action==Action.EParse)
                            || (action== Action.EPlayError)
                            || (action== Action.EPlayTimeout)
                            || (action== Action.EPause)
                            || (action == Action.EBufferStart) || (action == Action.EBufferEnd)
                            || (action == Action.EPlayComplete)
                            || (action == Action.EGotStreamUrl)
                    ;
                    break;
                // EPlayComplete is accepted while paused and leads to EEnd. EPause and EBufferEnd
                // are refused.
                case EPaused:
                    ret = (action==Action.ESetVideoInfor)
                            ||(action==Action.EParse)
                            ||(action== Action.EPlay)

                            || (action== Action.EPlayError)
                            || (action== Action.EPlayComplete)
                            || (action == Action.EBufferStart)
                            || (action == Action.EGotStreamUrl)

                    ;
                    break;
                // EBufferEnd returns to EPlaying, while EPlay, EPause and EPlayTimeout are refused
                // here.
                case EBuffering:
                    ret = (action==Action.ESetVideoInfor)
                            ||(action==Action.EParse)
                            || (action== Action.EPlayError) || (action== Action.EPlayComplete)
                            || (action == Action.EBufferEnd)
                            || (action == Action.EGotStreamUrl)

                    ;
                    break;
                // From EEnd, both accepted actions lead back to EParsing. For example, EParse
                // moves EEnd to EParsing.
                case EEnd:
                    ret = (action==Action.ESetVideoInfor) || (action==Action.EParse);
                    break;
                default:break;
            }
        }
        return ret;
    }

}
