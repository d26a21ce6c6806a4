// Stand-in for Umeng feedback's Conversation (com.umeng.fb.model.Conversation): the user's replies are kept in
// SharedPreferences on the phone and nothing goes over the network; sync marks them sent and brings no developer replies.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String LOG_TAG = "Conversation";
	private static final String PREFS = "umeng_fb";
	private static final String KEY_REPLIES = "default_conversation";

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private final SharedPreferences mPrefs;
	private final List<Reply> mReplies = new ArrayList<Reply>();

	public Conversation(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY_REPLIES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				mReplies.add(new Reply(item.getString("content"), item.getLong("time"), item.getBoolean("sent")));
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "bad stored conversation", e);
		}
	}

	public List<Reply> getReplyList() {
		return new ArrayList<Reply>(mReplies);
	}

	public void addUserReply(String content) {
		mReplies.add(new Reply(content, System.currentTimeMillis(), false));
		save();
	}

	/** Marks every unsent reply as sent and reports them (and no developer replies) on the main thread. */
	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : mReplies) {
			if (!reply.sent) {
				reply.sent = true;
				sent.add(reply);
			}
		}
		save();
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onReceiveDevReply(new ArrayList<DevReply>());
					listener.onSendUserReply(sent);
				}
			});
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : mReplies) {
				array.put(new JSONObject().put("content", reply.content).put("time", reply.time).put("sent", reply.sent));
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "can't store conversation", e);
		}
		mPrefs.edit().putString(KEY_REPLIES, array.toString()).apply();
	}
}
