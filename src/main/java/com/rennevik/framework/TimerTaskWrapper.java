/*
 * Runs a listener callback repeatedly on a java.util.Timer: start records the delay and period and
 * builds a fresh Timer and task, and stop cancels both. Each tick calls mOnWorkListener.work on
 * the Timer's own background thread.
 */
package com.rennevik.framework;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskWrapper extends AbsPeriodTask{
	
	public static final String LOG_TAG = "TimerTaskWrapper";
	private boolean mIsTimerRuning = false;
	private long mTimerDelay = 0;
	private long mTimerPeriod = 0;
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	@Override
	public void start(long delay, long interval) {
		Log.i(LOG_TAG, "start");
		mTimerDelay = delay;
		mTimerPeriod = interval;
		startTimer();
	}

	@Override
	public void stop() {
		Log.i(LOG_TAG, "stop");
		stopTimer();
	}

	/**
	 * A cancelled Timer cannot schedule again, so any running pair is cancelled and a new pair is
	 * built. Timer.schedule throws for a negative delay or for a period of zero or less.
	 */
	private void startTimer() {
		Log.i(LOG_TAG, "start timer.");
		if (mIsTimerRuning && mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
			mTimer.cancel();
			
		}
		
		mTimer = new Timer();
		mTimerTask = new MyTimerTask();
		
		mTimer.schedule(mTimerTask, mTimerDelay, mTimerPeriod);
		
		mIsTimerRuning = true;
	}

	public void stopTimer() {
		Log.i(LOG_TAG, "stop timer.");
		if (mIsTimerRuning && mTimer != null && mTimerTask != null) {
			Log.i(LOG_TAG, "timer is canceled.");
			
			mTimerTask.cancel();
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
			mIsTimerRuning = false;
		} else {
			Log.w(LOG_TAG, "time is stoped.");
		}
	}
	
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			if (mOnWorkListener != null)
				mOnWorkListener.work();
		}
	}


}
