/*
 * Rejects every action: canAccept always returns false, so doAction logs errors and returns false
 * without changing anything.
 */
package com.rennevik.client.ui_v2;

import android.util.Log;

/**
 * A state machine that accepts no action.
 */
public class StateMachineDefault extends StateMachineSmartVideo {
    private static final String LOG_TAG = "StateMachineDefault";

    @Override
    public boolean doAction(Action action) {
        boolean result = false;
        Log.e(LOG_TAG, "default state machine !!!");
        if (!canAccept(action)) {
            Log.e(LOG_TAG, "not accept this action: " + action.toString() + "because is default machine");
            result = false;
        }
        return result;
    }

    @Override
    public boolean canAccept(Action action) {
        return false;
    }

}
