package app.qos;

/** Names in the connection database. */
public final class TableNames {
    /** The database itself. */
    public static final String DEFAULT = "TNData";
}
