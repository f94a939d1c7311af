/*
 * An empty interface that declares no methods.
 */
package app.qos;

public interface ServiceHook {
}
