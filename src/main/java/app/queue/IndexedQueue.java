/*
 * Extends the basic queue contract with a mode request that returns an int.
 */
package app.queue;

public interface IndexedQueue<T> extends Queue<T> {
    int requestMode(int mode);
}
