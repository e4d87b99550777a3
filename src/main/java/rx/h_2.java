package rx;

import rx.functions.Action1;

/**
 * RxJava 1 {@link Single} under its shortened name; d and b hand on to subscribeOn and
 * subscribe.
 */
public class h_2<T> extends Single<T> {

    protected h_2(Single.OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    /**
     * Wraps any Single; an h_2 is returned as it is.
     */
    public static <T> h_2<T> wrap(final Single<T> source) {
        if (source instanceof h_2) {
            return (h_2<T>) source;
        }
        return new h_2<T>(new Single.OnSubscribe<T>() {
            @Override
            public void call(final SingleSubscriber<? super T> subscriber) {
                subscriber.add(source.subscribe(subscriber));
            }
        });
    }

    /** subscribe with success and error actions. */
    public final Subscription b(Action1<? super T> onSuccess, Action1<Throwable> onError) {
        return subscribe(onSuccess, onError);
    }

    /** subscribeOn */
    public final h_2<T> d(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }
}
