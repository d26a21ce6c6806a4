package com.rennevik.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 使用Handler实现的周期性任务
 */
public class HandlerTask extends AbsPeriodTask {
    private static final String LOG_TAG = "HandlerTask";

    private Looper mLooper;
    private Handler mHandler;
    /**
     * One message code for all ticks, so removeMessages cancels whichever tick is pending.
     */
    private final int MSG_WHAT_TIMER_TASK = 0;
    private long mTimerDelay = 0;
    private long mTimerPeriod = 0;
    /**
     * Changed by every start and stop, so a run that overlaps them does not queue another tick.
     */
    private volatile int mGeneration = 0;

    public HandlerTask(Looper looper) {
        mLooper = looper;
        mHandler = new TaskHandler(mLooper);
    }

    @Override
    public synchronized void start(long delay, long period){
        Log.i(LOG_TAG, "start");
        mTimerDelay = delay;
        mTimerPeriod = period;
        mGeneration++;
        // Clearing first keeps a repeated start from running two tick chains at once.
        mHandler.removeMessages(MSG_WHAT_TIMER_TASK);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMER_TASK, mTimerDelay);
    }

    @Override
    public synchronized void stop() {
        Log.i(LOG_TAG, "stop");
        mGeneration++;
        mHandler.removeMessages(MSG_WHAT_TIMER_TASK);
    }

    private class TaskHandler extends Handler{

        public TaskHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the looper's thread. The next tick is queued only after work() returns, so
         * period is measured from the end of one run to the start of the next. No tick is queued
         * if start or stop was called while work() ran.
         */
        @Override
        public void handleMessage(Message msg) {
            final int generation = mGeneration;
            if (mOnWorkListener != null) {
                mOnWorkListener.work();
            }
            synchronized (HandlerTask.this) {
                if (generation == mGeneration) {
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMER_TASK, mTimerPeriod);
                }
            }
        }
    }
}
