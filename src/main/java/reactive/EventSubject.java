package reactive;

import rx.subjects.PublishSubject;
import subjects.Subject;

/**
 * Relay for one-off events: each value pushed with onNext reaches only the subscribers present at
 * that moment (an RxJava 1 PublishSubject).
 */
public class EventSubject<T> extends Subject<T> {

    protected EventSubject(rx.subjects.Subject<T, T> subject) {
        super(subject);
    }

    public static <T> EventSubject<T> create() {
        return new EventSubject<T>(PublishSubject.<T>create());
    }
}
