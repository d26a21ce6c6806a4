/*
 * Lets an object write itself as JSON and rebuild itself from JSON.
 */
package com.rennevik.client.protocol;

import org.json.JSONObject;

public interface ProtocolJson {
	String toJsonString();
	boolean initFromJson(JSONObject jsonObj);
	boolean initFromJsonStr(String jsonStr);
}
