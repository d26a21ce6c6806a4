/*
 * Reads a banner-list reply like the sample JSON below only far enough to tell whether it holds
 * any banners. initFromJsonStr parses the text into a JSONObject and passes it to initFromJson.
 * That succeeds only when the top-level "count" is present and non-zero. toJsonString returns
 * null.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerList implements ProtocolJson {
    
      /**
       * {
       * "count": 1,
       * "APP-BANNER": {
       * "max_index": 1,
       * "cmd_id": 2000,
       * "detail_type": 3053,
       * "count": 6,
       * "banner_entry_info_list": [
       * {
       * "index": 1,
       * "item_id": 231470,
       * "title": "",
       * "platform": "",
       * "intro": ""
       * }
       * ]
       * }
       * }
       */

      public static String LOG_TAG = "BannerList";
      
      // banner list
      private List<VideoListEle> mVideoInfors;
      
      /**
       * Null or empty text returns false without parsing; malformed JSON is logged and returns
       * false.
       */
      public boolean initFromJsonStr(String jstr) {
          boolean ret = false;
          if (!StringUtils.IsEmpty(jstr)) {
              JSONObject jobj = null;
              try {
                  jobj = new JSONObject(jstr);
              } catch (JSONException e) {
                  Log.w(LOG_TAG, "fail to initFromJsonStr by " + e.toString());
                  return ret;
              }
              ret = initFromJson(jobj);
          }

          return ret;
      }

      @Override
      public boolean initFromJson(JSONObject jsonObj) {
          boolean result = false;
          if (jsonObj != null) {
              try {
                  // A missing or non-integer count throws, is logged and leaves the result false;
                  // the nested entry list is not read here.
                  int count = jsonObj.getInt("count");
                  if (count != 0) {
                      result = true;
                  } 
              } catch (JSONException e) {
                  Log.w(LOG_TAG, "fail to initFromJson 1 by " + e.toString());
              }
              
          }
          return result;
      }

      @Override
      public String toJsonString() {
          return null;
      }

}
