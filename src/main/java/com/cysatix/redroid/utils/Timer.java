package com.cysatix.redroid.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * counter for setTimeout & setInterval
 * run in main thread
 */
public class Timer {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void setInterval(final Runnable runnable, final int time) {
        if (runnable == null) {
            return;
        }
        // A Timer holds at most one pending task; scheduling cancels any earlier timeout or
        // interval.
        cancel();
        setTimeout(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // Rescheduled after the runnable returns, so each period in milliseconds counts
                // from the end of the previous run; not when the runnable cancelled the timer or
                // scheduled another task.
                if (task == this) {
                    setTimeout(this, time);
                }
            }
        }, time);
    }

    public void setTimeout(Runnable runnable, int time) {
        if (runnable == null) {
            return;
        }
        cancel();
        task = runnable;
        handler.postDelayed(task, time);
    }

    public void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
