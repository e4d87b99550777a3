package rx;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

/**
 * RxJava 1 {@link Observable} under its shortened name; each one-letter method hands on to the
 * Observable operator of the same place in the alphabet and returns a d_2 again.
 */
public class d_2<T> extends Observable<T> {

    protected d_2(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    /**
     * Wraps any Observable; a d_2 is returned as it is.
     */
    public static <T> d_2<T> wrap(final Observable<T> source) {
        if (source instanceof d_2) {
            return (d_2<T>) source;
        }
        return new d_2<T>(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                source.unsafeSubscribe(subscriber);
            }
        });
    }

    /** combineLatest over a list of sources. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R> d_2<R> a(List<? extends Observable<?>> sources, FuncN<? extends R> combineFunction) {
        return wrap(Observable.combineLatest((List) sources, combineFunction));
    }

    /** combineLatest of two sources. */
    public static <T1, T2, R> d_2<R> b(Observable<? extends T1> first, Observable<? extends T2> second,
                                       Func2<? super T1, ? super T2, ? extends R> combineFunction) {
        return wrap(Observable.combineLatest(first, second, combineFunction));
    }

    /** defer: the factory runs again for each subscriber. */
    @SuppressWarnings("unchecked")
    public static <T> d_2<T> i(final Func0<? extends Observable<? extends T>> observableFactory) {
        return wrap(Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                return (Observable<T>) observableFactory.call();
            }
        }));
    }

    /** just */
    public static <T> d_2<T> t(T value) {
        return wrap(Observable.just(value));
    }

    /** skip */
    public final d_2<T> B(int count) {
        return wrap(skip(count));
    }

    /** subscribe with an onNext action. */
    public final k_2 E(Action1<? super T> onNext) {
        return k_2.of(subscribe(onNext));
    }

    /** subscribe with onNext and onError actions. */
    public final k_2 F(Action1<? super T> onNext, Action1<Throwable> onError) {
        return k_2.of(subscribe(onNext, onError));
    }

    /** subscribe with a Subscriber. */
    public final k_2 H(Subscriber<? super T> subscriber) {
        return k_2.of(subscribe(subscriber));
    }

    /** subscribeOn */
    public final d_2<T> J(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }

    /** debounce */
    public final d_2<T> g(long timeout, TimeUnit unit) {
        return wrap(debounce(timeout, unit));
    }

    /** distinct */
    public final d_2<T> j() {
        return wrap(distinct());
    }

    /** distinctUntilChanged */
    public final d_2<T> k() {
        return wrap(distinctUntilChanged());
    }

    /** filter */
    public final d_2<T> q(Func1<? super T, Boolean> predicate) {
        return wrap(filter(predicate));
    }

    /** map */
    public final <R> d_2<R> w(Func1<? super T, ? extends R> mapper) {
        return wrap(map(mapper));
    }

    /** observeOn */
    public final d_2<T> y(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }
}
