/*
 * Holds power-of-two byte sizes (KB 1024, MB 1048576, GB 1073741824) and the decimal strings of
 * Integer.MAX_VALUE and 268435455.
 */
package app.qos;

public class SizeConstants {
    public static final int GB;
    public static final String MAX_28_BIT_STRING;
    public static final String MAX_INT_STRING;
    public static final int KB = (int) Math.pow(2.0d, 10.0d);
    public static final int MB = (int) Math.pow(2.0d, 20.0d);

    static {
        GB = (int) Math.pow(2.0d, 30.0d);
        MAX_INT_STRING = String.valueOf(Integer.MAX_VALUE);
        MAX_28_BIT_STRING = String.valueOf(268435455);
    }
}
