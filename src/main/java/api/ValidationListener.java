package api;

/**
 * Results and errors both arrive as plain strings, on separate callbacks.
 */
public interface ValidationListener {
    void onSuccess(String result);
    void onFailure(String error);
}
