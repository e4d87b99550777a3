package g.h;

import g.l;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.subjects.PublishSubject;

/**
 * RxJava 1 {@link PublishSubject} under its older shortened name: e creates one, a subscribes
 * an action and a_ emits a value.
 */
public class b_2<T> extends Observable<T> implements Observer<T> {

    private final PublishSubject<T> subject;

    private b_2(final PublishSubject<T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
    }

    /** create */
    public static <T> b_2<T> e() {
        return new b_2<T>(PublishSubject.<T>create());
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
