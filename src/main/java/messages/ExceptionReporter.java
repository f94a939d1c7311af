package messages;

/** The same as {@link logging.ErrorLogger}. */
public class ExceptionReporter extends logging.ErrorLogger {
}
