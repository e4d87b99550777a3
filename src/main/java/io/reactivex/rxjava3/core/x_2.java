package io.reactivex.rxjava3.core;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

/**
 * RxJava 3 {@link Single} under its shortened name. It is a Single itself; each one-letter
 * method hands on to the Single operator of the same place in the alphabet and returns an x_2.
 */
public class x_2<T> extends Single<T> {

    /**
     * Work run for each subscriber of a stream made by {@link #d(OnSubscribe)}.
     */
    public interface OnSubscribe<T> {
        void subscribe(y_2<T> emitter) throws Throwable;
    }

    private final SingleSource<T> source;

    protected x_2(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /**
     * Gives any Single this type; an x_2 is returned as it is.
     */
    public static <T> x_2<T> wrap(Single<T> single) {
        if (single instanceof x_2) {
            return (x_2<T>) single;
        }
        return new x_2<T>(single);
    }

    /** create */
    public static <T> x_2<T> d(final OnSubscribe<T> onSubscribe) {
        return wrap(Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) throws Throwable {
                onSubscribe.subscribe(new y_2<T>(emitter));
            }
        }));
    }

    /** error */
    public static <T> x_2<T> h(Throwable error) {
        return wrap(Single.<T>error(error));
    }

    /** fromCallable */
    public static <T> x_2<T> l(Callable<? extends T> callable) {
        return wrap(Single.<T>fromCallable(callable));
    }

    public static <T> x_2<T> fromCallable(Callable<? extends T> callable) {
        return wrap(Single.<T>fromCallable(callable));
    }

    /** just */
    public static <T> x_2<T> m(T value) {
        return wrap(Single.just(value));
    }

    /** doOnError */
    public final x_2<T> f(Consumer<? super Throwable> onError) {
        return wrap(doOnError(onError));
    }

    /** doOnSuccess */
    public final x_2<T> g(Consumer<? super T> onSuccess) {
        return wrap(doOnSuccess(onSuccess));
    }

    /** map */
    public final <R> x_2<R> n(Function<? super T, ? extends R> mapper) {
        return wrap(map(mapper));
    }

    /** observeOn */
    public final x_2<T> o(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** subscribe with success and error consumers. */
    public final Disposable q(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return subscribe(onSuccess, onError);
    }

    /** subscribeOn */
    public final x_2<T> s(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }
}
