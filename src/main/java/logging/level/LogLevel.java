package logging.level;

/**
 * Severity of a log line sent to the server; the constant's name is the level sent.
 */
public enum LogLevel {
    error
}
