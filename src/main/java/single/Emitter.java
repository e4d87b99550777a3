package single;

/**
 * Receiver of the one result of a single-value request: either a value or an error.
 */
public interface Emitter<T> {

    void onSuccess(T value);

    void onError(Throwable error);

    /** The cancellable is run once the result is delivered or the receiver is disposed. */
    void setCancellable(io.reactivex.rxjava3.functions.Cancellable cancellable);
}
