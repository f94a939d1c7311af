/*
 * Holds the SDK's two execution contexts as statics. The first is a HandlerThread, started when
 * first needed, whose looper the handlers bind to. The second is a single-threaded scheduled
 * executor that runs tasks one at a time in the order they were queued. submit, both schedule
 * forms and execute all queue work on that one executor.
 */
package app.qos;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The QoS SDK's threads: one looper thread for broadcasts and callbacks, and one worker thread
 * that runs submitted tasks in order.
 */
public class TaskScheduler {
    public static HandlerThread thread;
    public static Handler backgroundHandler;
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static synchronized void startThread() {
        // A thread that has quit is replaced, and backgroundHandler is bound again to the new
        // looper.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("TUSdkThread");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
    }

    public static Looper getLooper() {
        // Because this starts the thread, callers need not call startThread first;
        // HandlerThread.getLooper waits until the looper exists.
        startThread();
        return thread.getLooper();
    }

    public static Looper getBackgroundLooper() {
        return getLooper();
    }

    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public static void schedule(Runnable task) {
        // Same as submit, but the Future is dropped, so the caller gets no result or exception
        // back.
        submit(task);
    }

    /** Runs the task on the worker thread once the delay has passed. */
    public static void schedule(Runnable task, long delayMs) {
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void execute(Runnable task) {
        submit(task);
    }
}
