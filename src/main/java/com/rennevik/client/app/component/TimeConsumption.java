/*
 * Measures wall-clock time between paired start and end calls and logs it at warning level. Timing
 * is kept either per thread, through a ThreadLocal node, or per integer id, through a shared
 * ConcurrentHashMap, so an id can start on one thread and end on another. Each node is reused
 * across rounds and enforces strict alternation: a second start before end, or an end without a
 * start, throws IllegalStateException. Nodes are never removed, so every distinct id stays in the
 * map.
 */
package com.rennevik.client.app.component;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeConsumption
{
	private final static String LOG_TAG = "TimeConsumption";

	private static ThreadLocal<TimeNode> mTimeNodeThreadLocal = new ThreadLocal<TimeNode>();

	private static Map<Integer, TimeNode> mTimeNodesMapWithId = new ConcurrentHashMap<Integer, TimeNode>();

	private TimeConsumption() {}

	public static void start()
	{
		// The node is created on this thread's first call and kept for all later rounds on that
		// thread.
		TimeNode node = mTimeNodeThreadLocal.get();
		if (node == null) {
			node = new TimeNode();
			mTimeNodeThreadLocal.set(node);
		}

		if (node.m_IsHasStart) {
			throw new IllegalStateException("Did you forgot to call end() ?");
		}

		node.m_IsHasStart = true;
		node.m_Start = System.currentTimeMillis();
	}

	public static void end(String tag, String event_name)
	{
		TimeNode node = mTimeNodeThreadLocal.get();
		if (node == null) {
			throw new IllegalStateException("Never has not start()! do you want to end() ?");
		}

		if (! node.m_IsHasStart) {
			throw new IllegalStateException("Did you forgot to call start() ?");
		}

		node.m_IsHasStart = false;
		node.m_End = System.currentTimeMillis();
		
		// E.g. a start at 1000 and an end at 1250 logs "event_name consume: 250 ms".
		long consume = node.m_End - node.m_Start;
		// A null tag falls back to this class's own log tag.
		if (tag == null) {
			Log.w(LOG_TAG, event_name + " consume: " + consume + " ms");	
		} else {
			Log.w(tag, event_name + " consume: " + consume + " ms");
		}
	}

	/**
	 * @param event_id
	 *            唯一ID号
	 */
	public static void start(int event_id)
	{
		// Ids are independent of the calling thread, so any thread may end an id that another
		// thread started.
		TimeNode node = mTimeNodesMapWithId.get(event_id);
		if (node == null) {
			node = new TimeNode();
			mTimeNodesMapWithId.put(event_id, node);
		}

		if (node.m_IsHasStart) {
			throw new IllegalStateException("Did you forgot to call end(" + event_id + ") ?");
		}

		node.m_IsHasStart = true;
		node.m_Start = System.currentTimeMillis();
	}

	public static void end(int event_id, String tag, String event_name)
	{
		TimeNode node = mTimeNodesMapWithId.get(event_id);
		if (node == null) {
			throw new IllegalStateException("Never has not start(" + event_id + ")! do you want to end() ?");
		}

		if (! node.m_IsHasStart) {
			throw new IllegalStateException("Did you forgot to call start(" + event_id + ") ?");
		}

		node.m_IsHasStart = false;
		node.m_End = System.currentTimeMillis();
		
		long consume = node.m_End - node.m_Start;
		if (tag == null) {
			Log.w(LOG_TAG, event_name + " consume: " + consume + " ms");
		} else {
			Log.w(tag, event_name + " consume: " + consume + " ms");
		}
	}

	private static class TimeNode
	{
		/**
		 * Only this flag enforces the start and end order. m_End is used only to compute the last
		 * duration.
		 */
		boolean m_IsHasStart;
		private long m_Start;
		private long m_End;
	}
}
