package reactive;

import rx.subjects.BehaviorSubject;
import subjects.Subject;

/**
 * Shared state of a group of rows: a new subscriber first receives the last state pushed with
 * onNext (an RxJava 1 BehaviorSubject).
 */
public class StateSubject<T> extends Subject<T> {

    protected StateSubject(rx.subjects.Subject<T, T> subject) {
        super(subject);
    }

    public static <T> StateSubject<T> create() {
        return new StateSubject<T>(BehaviorSubject.<T>create());
    }
}
