// Stand-in for a renamed HTTP client library copy (d8): the client and its builder, holding the
// timeouts in milliseconds and the response cache.
package d8;

public class u_2 {
    public final int readTimeoutMillis;
    public final int writeTimeoutMillis;
    public final c_2 cache;

    public u_2(Builder builder) {
        this.readTimeoutMillis = builder.readTimeoutMillis;
        this.writeTimeoutMillis = builder.writeTimeoutMillis;
        this.cache = builder.cache;
    }

    public static final class Builder {
        public int readTimeoutMillis = 10_000;
        public int writeTimeoutMillis = 10_000;
        public c_2 cache;
    }
}
