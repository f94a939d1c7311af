package app.qos;

/** The telephony service failed while a monitor was using it. */
public class TelephonyServiceException extends RuntimeException {
}
