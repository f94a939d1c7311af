package helpers;

/** The same as {@link logging.ErrorLogger}. */
public class ErrorLogger extends logging.ErrorLogger {
}
