package common;

/**
 * String resources shared by several screens.
 */
public final class CommonStrings {

    /** Message shown when the session could not be checked. */
    public static final int session_error_message = com.es.CEdev.R.string.sessionErrorMessage;

    /** Button that retries the session check. */
    public static final int session_error_action = com.es.CEdev.R.string.sessionErrorRetry;

    private CommonStrings() {
    }
}
