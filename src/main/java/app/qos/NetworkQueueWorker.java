/*
 * Runs queued background tasks one at a time on a single thread named TUNetQ. ensureWorkerRunning
 * starts that thread when the BackgroundRunner queue has work and currentRequestId is null. The
 * worker then takes tasks until the pending list empties, the running flag clears or no task is
 * returned, and it resets currentRequestId whenever it stops.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.LogLevel;

public class NetworkQueueWorker {
    public static String currentRequestId = null;

    public static synchronized void ensureWorkerRunning() {
        // With nothing queued, the id is cleared only when the runner is also idle.
        if (BackgroundRunner.queueSize() == 0) {
            if (!BackgroundRunner.isBusy()) {
                currentRequestId = null;
                return;
            }
            return;
        }
        if (currentRequestId == null) {
            // The id is set before the thread starts, so a later call, serialized by the class
            // lock, sees a worker and does not start a second one; each failure path below clears
            // it so that a later call can retry.
            currentRequestId = "temp";
            try {
                Thread workerThread = new Thread(workerTask);
                workerThread.setName("TUNetQ");
                workerThread.setUncaughtExceptionHandler(UncaughtHandlerProvider.get());
                workerThread.start();
            } catch (OutOfMemoryError e) {
                ReportLogger.log(LogLevel.ERROR.priority, "TUNetworkQueueExecutor", "OOM while creating NetQueue thread.", null);
                currentRequestId = null;
            } catch (Exception e) {
                ReportLogger.log(LogLevel.ERROR.priority, "TUNetworkQueueExecutor", "Exception while creating NetQueue thread.", e);
                currentRequestId = null;
            } catch (InternalError e) {
                ReportLogger.log(LogLevel.ERROR.priority, "TUNetworkQueueExecutor", "InternalError while creating NetQueue thread.", null);
                currentRequestId = null;
            }
        }
    }

    public static Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            // Locks the Runnable instance, which is a different lock from the class lock held by
            // ensureWorkerRunning.
            synchronized (this) {
                try {
                    while (TestQueue.pendingTests.size() != 0) {
                        if (!TestQueue.running.get()) {
                            return;
                        }
                        NamedTask currentNamedTask = BackgroundRunner.nextTask();
                        if (currentNamedTask == null) {
                            return;
                        }
                        NetworkQueueWorker.currentRequestId = currentNamedTask.name;
                        ReportLogger.log(LogLevel.INFO.severity, "TUNetworkQueueExecutor", "NETWORK Q: RUN " + NetworkQueueWorker.currentRequestId, null);
                        Runnable taskRunnable = currentNamedTask.task;
                        if (taskRunnable != null) {
                            taskRunnable.run();
                        }
                        // If more than 6 tasks remain after a run, the whole queue is dropped
                        // rather than worked through.
                        if (BackgroundRunner.queueSize() > 6) {
                            BackgroundRunner.clearQueue();
                        }
                        Log2.debug("TUNetworkQueueExecutor", "COMPLETED FOR: " + NetworkQueueWorker.currentRequestId);
                        // An interrupt during this 500 ms pause is caught below like any other
                        // exception, which clears the queue.
                        Thread.sleep(500L);
                    }
                } catch (Exception e) {
                    ReportLogger.log(LogLevel.WARNING.severity, "TUNetworkQueueExecutor", "Error while processing network object. " + e.getMessage(), e);
                    BackgroundRunner.clearQueue();
                } finally {
                    // Clearing the id on every exit lets ensureWorkerRunning start a new thread
                    // later.
                    NetworkQueueWorker.currentRequestId = null;
                }
            }
        }
    };
}
