// Stand-in for a renamed library copy (d6): a JSON adapter registry built from its builder.
package d6;

public final class w_2 {
    public final a_2 builder;

    public w_2(a_2 builder) {
        this.builder = builder;
    }

    public static final class a_2 {
    }
}
