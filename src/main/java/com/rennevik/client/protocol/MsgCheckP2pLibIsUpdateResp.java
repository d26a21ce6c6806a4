/*
 * Parses the reply to the update check by reading the boolean "updated" field of the JSON object.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCheckP2pLibIsUpdateResp extends AbstrResp {
    private final static String LOG_TAG = "MsgCheckP2pLibIsUpdateResp";
    private boolean isUpdated;
    @Override
    protected boolean parseBody(String respStr) {
        Log.i(LOG_TAG, "resp: " + respStr);
        // A malformed body, or an "updated" field that is missing or not boolean, throws. Parsing
        // then reports false, and isUpdated keeps its previous value, which is false unless an
        // earlier parse set it.
        try {
            JSONObject jsonObject = new JSONObject(respStr);
            isUpdated = jsonObject.getBoolean("updated");
            Log.i(LOG_TAG, "is update : " + isUpdated);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    public boolean isUpdated() {
        return isUpdated;
    }

}
