package g.h;

import g.l;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.subjects.BehaviorSubject;

/**
 * RxJava 1 {@link BehaviorSubject} under its older shortened name: e creates one, a subscribes
 * an action (which first gets the latest value) and a_ emits a value.
 */
public class a_2<T> extends Observable<T> implements Observer<T> {

    private final BehaviorSubject<T> subject;

    private a_2(final BehaviorSubject<T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
    }

    /** create */
    public static <T> a_2<T> e() {
        return new a_2<T>(BehaviorSubject.<T>create());
    }

    /** subscribe with an onNext action. */
    public final l a(rx.functions.Action1<? super T> onNext) {
        return l.of(subscribe(onNext));
    }

    /** onNext */
    public final void a_(T value) {
        subject.onNext(value);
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
