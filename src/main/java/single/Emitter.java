package single;

/**
 * Receiver of the one result of a single-value request: either a value or an error.
 */
public interface Emitter<T> {

    void onSuccess(T value);

    void onError(Throwable error);
}
