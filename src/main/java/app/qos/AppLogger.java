package app.qos;

/**
 * The SDK's logger under the name most of its files use; it is {@link ReportLogger}.
 */
public class AppLogger extends ReportLogger {
}
