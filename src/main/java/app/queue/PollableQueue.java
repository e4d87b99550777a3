package app.queue;

/**
 * Narrows poll so callers need not handle the checked Exception declared in Queue.
 */
public interface PollableQueue<T> extends Queue<T> {
    /**
     * Polls without throwing a checked exception.
     */
    @Override
    T poll();
}
