package functions;

/**
 * Callback that receives one value; usable wherever an RxJava 3
 * {@link io.reactivex.rxjava3.functions.Consumer} is taken.
 */
public interface Consumer<T> extends io.reactivex.rxjava3.functions.Consumer<T> {
}
