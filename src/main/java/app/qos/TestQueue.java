/*
 * Shared static state: pending named tasks and a running flag initially true.
 */
package app.qos;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TestQueue {
	public static final LinkedList<NamedTask> pendingTests = new LinkedList<NamedTask>();
	public static AtomicBoolean running = new AtomicBoolean(true);
}
