package xn;

import rx.Observer;
import rx.Subscriber;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * RxJava 1 {@link PublishSubject} under its shortened name; P creates one. It is also the common
 * base of the app's subjects, each of which hands its values to the RxJava 1 subject it was made
 * with.
 */
public class b_2<T> extends Observable<T> implements Observer<T> {

    private final rx.subjects.Subject<T, T> subject;

    protected b_2(final rx.subjects.Subject<T, T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
    }

    /** create */
    public static <T> b_2<T> P() {
        return new b_2<T>(PublishSubject.<T>create());
    }

    /**
     * Whether anything is subscribed at the moment.
     */
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    @Override
    public void onNext(T value) {
        subject.onNext(value);
    }

    @Override
    public void onError(Throwable error) {
        subject.onError(error);
    }

    @Override
    public void onCompleted() {
        subject.onCompleted();
    }
}
