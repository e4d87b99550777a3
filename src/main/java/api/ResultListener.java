/*
 * Single-method callback that receives one String when an operation reports back.
 */
package api;

public interface ResultListener {
    void onResult(String error);
}
