/*
 * Implementations receive a Database or a cursor as a plain Object and must check its type
 * themselves.
 */
package util;

/** A step run against the app's database or one of its cursors; the caller casts the answer. */
public interface DatabaseFunction {
    Object apply(Object obj);
}
