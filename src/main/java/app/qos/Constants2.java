/*
 * Exposes one process-wide SdkStartable, an SdkManager built when the class initializes.
 */
package app.qos;

public final class Constants2 {

    public static final SdkStartable provider = new SdkManager();

}
