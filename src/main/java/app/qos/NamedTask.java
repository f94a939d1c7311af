/*
 * Pairs a Runnable with a name; both are fixed once the constructor has run.
 */
package app.qos;

public class NamedTask {
    public final Runnable task;
    public final String name;

    public NamedTask(Runnable task, String name) {
        this.task = task;
        this.name = name;
    }
}
