package util;

/**
 * Helps to get instance of RuntimeException with original exception message and stack trace.
 */
public class ExceptionWrapper {
    public static RuntimeException wrap(String message, Throwable exception) {
        RuntimeException rte = new RuntimeException(message + ": " + exception.getMessage());
        // Keeps the original as cause, so its stack trace stays attached.
        rte.initCause(exception);
        return rte;
    }
}
