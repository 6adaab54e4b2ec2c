/*
 * Main-thread repeating timer. With period 1000, the task runs at 1 s; if it calls updataTime() it
 * runs again at 2 s, and so on. stopTime() clears the task first, so a later updataTime() posts
 * nothing.
 */
package com.mobile.testDemo;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread one period after startTime(); the task calls updataTime() to run
 * again one period later, until stopTime().
 */
public class Timer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a stop made on another thread is seen by the next updataTime().
     */
    private volatile Runnable mTask = null;
    private long mPeriod = 0;

    public void startTime(Runnable task, long period) {
        mTask = task;
        mPeriod = period;
        mHandler.postDelayed(task, period);
    }

    public void updataTime() {
        Runnable task = mTask;
        if (task != null) {
            mHandler.postDelayed(task, mPeriod);
        }
    }

    public void stopTime() {
        Runnable task = mTask;
        mTask = null;
        if (task != null) {
            // Removes only runs still pending; a run already under way finishes.
            mHandler.removeCallbacks(task);
        }
    }
}
