// Stand-in for a renamed HTTP client library copy (d8): the client and its builder, holding the
// timeouts in milliseconds and the response cache.
package d8;

public class u_2 {
    public final int readTimeoutMillis;
    public final int writeTimeoutMillis;
    public final c_2 cache;

    public u_2(b_2 builder) {
        this.readTimeoutMillis = builder.t;
        this.writeTimeoutMillis = builder.u;
        this.cache = builder.i;
    }

    public static final class b_2 {
        public int t = 10_000;
        public int u = 10_000;
        public c_2 i;
    }
}
