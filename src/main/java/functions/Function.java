package functions;

/**
 * Maps one value to another; usable wherever an RxJava 3
 * {@link io.reactivex.rxjava3.functions.Function} is taken.
 */
public interface Function<T, R> extends io.reactivex.rxjava3.functions.Function<T, R> {

    @Override
    R apply(T value) throws Exception;
}
