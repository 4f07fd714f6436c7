package com.jalrito.videocutter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread, one after another, each after its delay.
 */
public class BackgroundTasks {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public static void execute(final BackgroundTask task) {
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                task.doInBackground();
            }
        }, task.delay, TimeUnit.MILLISECONDS);
    }

    public static abstract class BackgroundTask {
        private final long delay;

        /**
         * Tasks share one worker thread, so tasks of the same serial never overlap.
         */
        public BackgroundTask(String id, long delay, String serial) {
            this.delay = delay;
        }

        public abstract void doInBackground();
    }
}
