package io.reactivex.rxjava3.core;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * RxJava 3 {@link Completable} under its shortened name. It is a Completable itself; each
 * one-letter method hands on to the Completable operator of the same place in the alphabet.
 */
public class b_2 extends Completable {

    private final CompletableSource source;

    protected b_2(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }

    /**
     * Gives any Completable this type; a b_2 is returned as it is.
     */
    public static b_2 wrap(Completable completable) {
        if (completable instanceof b_2) {
            return (b_2) completable;
        }
        return new b_2(completable);
    }

    /** delay */
    public final b_2 f(long time, TimeUnit unit) {
        return wrap(delay(time, unit));
    }

    /** observeOn */
    public final b_2 o(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** retry */
    public final b_2 p(long times) {
        return wrap(retry(times));
    }

    /** subscribe with completion and error callbacks. */
    public final Disposable s(Action onComplete, Consumer<? super Throwable> onError) {
        return subscribe(onComplete, onError);
    }

    /** subscribeOn */
    public final b_2 u(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }
}
