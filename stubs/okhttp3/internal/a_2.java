// Stand-in for a renamed HTTP client library copy (okhttp3.internal): duration checks.
package okhttp3.internal;

import java.util.concurrent.TimeUnit;

public final class a_2 {
    /** Returns the duration in milliseconds; it must be zero or more and fit an int. */
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        if (duration < 0) throw new IllegalArgumentException(name + " < 0");
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException(name + " too large.");
        if (millis == 0 && duration > 0) throw new IllegalArgumentException(name + " too small.");
        return (int) millis;
    }
}
