/*
 * Guards the shared pendingTests queue by locking on the queue itself, so code adding tasks and
 * the worker taking them never touch it at the same time. isBusy does not use the queue; it looks
 * at live threads by name.
 */
package app.qos;

/**
 * The network queue: named tasks wait in {@link TestQueue#pendingTests} and one
 * {@link NetworkQueueWorker} thread runs them in order. Queueing a task starts the worker.
 */
public class BackgroundRunner {

    public static void enqueue(Runnable task, String name) {
        // The task is added under the lock before ensureWorkerRunning is called, so a worker
        // started at this point finds it.
        synchronized (TestQueue.pendingTests) {
            TestQueue.pendingTests.add(new NamedTask(task, name));
        }
        NetworkQueueWorker.ensureWorkerRunning();
    }

    public static void start(Runnable task, String name) {
        enqueue(task, name);
    }

    public static NamedTask nextTask() {
        synchronized (TestQueue.pendingTests) {
            // poll returns null on an empty queue, which tells the caller nothing is left.
            return TestQueue.pendingTests.poll();
        }
    }

    public static int queueSize() {
        synchronized (TestQueue.pendingTests) {
            return TestQueue.pendingTests.size();
        }
    }

    public static void clearQueue() {
        synchronized (TestQueue.pendingTests) {
            TestQueue.pendingTests.clear();
        }
    }

    /** True while a worker thread is alive. */
    public static boolean isBusy() {
        // Threads are matched by name, so any live thread named TUNetQ counts, including one this
        // class did not start.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("TUNetQ".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
