package zi;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

/**
 * Single-value stream under its shortened name, handed on to the RxJava 3 {@link Single}: h is
 * just, c doOnError, d doOnSuccess and g flatMap.
 */
public class q_2<T> extends Single<T> {

    private final SingleSource<T> source;

    protected q_2(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /**
     * Gives any Single this type; a q_2 is returned as it is.
     */
    public static <T> q_2<T> wrap(Single<T> single) {
        if (single instanceof q_2) {
            return (q_2<T>) single;
        }
        return new q_2<T>(single);
    }

    /** just */
    public static <T> q_2<T> h(T value) {
        return wrap(Single.just(value));
    }

    /** doOnError */
    public final q_2<T> c(Consumer<? super Throwable> onError) {
        return wrap(doOnError(onError));
    }

    /** doOnSuccess */
    public final q_2<T> d(Consumer<? super T> onSuccess) {
        return wrap(doOnSuccess(onSuccess));
    }

    /** flatMap */
    public final <R> q_2<R> g(Function<? super T, ? extends SingleSource<? extends R>> mapper) {
        return wrap(flatMap(mapper));
    }
}
