package subjects;

import rx.subjects.BehaviorSubject;

/**
 * Holder of the latest value: a new subscriber first receives the last value pushed with onNext,
 * or the initial value when one was given (an RxJava 1 BehaviorSubject).
 */
public class Subject<T> extends xn.b_2<T> {

    protected Subject(rx.subjects.Subject<T, T> subject) {
        super(subject);
    }

    public static <T> Subject<T> create() {
        return new Subject<T>(BehaviorSubject.<T>create());
    }

    public static <T> Subject<T> create(T initialValue) {
        return new Subject<T>(BehaviorSubject.create(initialValue));
    }
}
