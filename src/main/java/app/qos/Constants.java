package app.qos;

/** Values the database code shares. */
public final class Constants {
    /** Log tag of the connection database. */
    public static final String TAG = "TNAT_DB";
}
