// Stand-in for a renamed library copy (d6): a JSON adapter registry built from its builder.
package d6;

public final class w_2 {
    public final Builder builder;

    public w_2(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
    }
}
