package app.qos;

/**
 * Pairs a runnable with its name; both are fixed at construction.
 */
public class NamedTask {
    public final Runnable task;
    public final String name;

    public NamedTask(Runnable t, String n) {
        task = t;
        name = n;
    }
}
