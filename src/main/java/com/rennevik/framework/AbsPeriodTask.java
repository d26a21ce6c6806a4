package com.rennevik.framework;

/**
 * Base for repeating work. Subclasses call mOnWorkListener at each tick, so the listener can be
 * set before or after start.
 */
public abstract class AbsPeriodTask {

   protected OnWorkListener mOnWorkListener;

    public interface OnWorkListener {
        void work();
    }

    /**
     * 启动周期性工作
     * @param delay 工作延时初始触发毫秒
     * @param period 工作周期间隔毫秒
     */
    public abstract void start(long delay, long period);

    /**
     * 停止周期性工作
     */
    public abstract void stop();

    /**
     * 为任务设置工作回调
     * @param onWorkListener
     */
    public void setOnWorkListener(OnWorkListener onWorkListener) {
        this.mOnWorkListener = onWorkListener;
    }
}
