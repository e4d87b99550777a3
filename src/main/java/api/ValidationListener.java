package api;

/**
 * Results and errors both arrive as plain strings, on separate callbacks.
 */
public interface ValidationListener {
    void onSuccess(String result);
    void onFailure(String error);

    /** A fragment of the host, named by its tag, was paused; hosts that care override this. */
    default void onFragmentPaused(String tag) {
    }

    /** A fragment of the host, named by its tag, was resumed; hosts that care override this. */
    default void onFragmentResumed(String tag) {
    }
}
