package reactive;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Holder of the latest value shared between a list and its rows: a new subscriber first receives
 * the last value pushed with onNext, or the initial value (an RxJava 3 BehaviorSubject).
 */
public class ValueSubject<T> extends vk.a_2<T> {

    private ValueSubject(BehaviorSubject<T> subject) {
        super(subject);
    }

    public static <T> ValueSubject<T> create() {
        return new ValueSubject<T>(BehaviorSubject.<T>create());
    }

    public static <T> ValueSubject<T> createDefault(T initialValue) {
        return new ValueSubject<T>(BehaviorSubject.createDefault(initialValue));
    }
}
