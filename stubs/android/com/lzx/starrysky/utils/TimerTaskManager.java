/*
 * Stand-in for StarrySky's TimerTaskManager (com.lzx.starrysky.utils): runs one task on the main
 * thread every period, the first run one period after the start.
 */
package com.lzx.starrysky.utils;

import android.os.Handler;
import android.os.Looper;

public class TimerTaskManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private long period;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (task == null) return;
            task.run();
            handler.postDelayed(this, period);
        }
    };

    public void setUpdateProgressTask(Runnable task) {
        this.task = task;
    }

    public void startToUpdateProgress(long period) {
        this.period = period;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, period);
    }

    public void removeUpdateProgressTask() {
        handler.removeCallbacks(tick);
        task = null;
    }
}
