/*
 * Minimal queue contract: clear, emptiness check, offer reporting success, and a poll that may
 * throw.
 */
package app.queue;

public interface Queue<T> {
    void clear();

    boolean isEmpty();

    boolean offer(T data);

    T poll() throws Exception;
}
