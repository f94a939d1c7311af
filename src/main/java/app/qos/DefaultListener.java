package app.qos;

/**
 * The listener that {@link ReportLogger} passes its lines on for; set at the SDK's start.
 */
public class DefaultListener extends DefaultLogger {
}
