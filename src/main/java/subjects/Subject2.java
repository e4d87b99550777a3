package subjects;

import reactive.EventSubject;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Event bus for one kind of value: a value pushed with onNext reaches only the subscribers present
 * at that moment (an RxJava 1 PublishSubject). It can stand wherever a {@link Subject},
 * {@link EventSubject} or xn.b_2 is expected, and offers their factories as well.
 */
public class Subject2<T> extends EventSubject<T> {

    protected Subject2(rx.subjects.Subject<T, T> subject) {
        super(subject);
    }

    public static <T> Subject2<T> create() {
        return new Subject2<T>(PublishSubject.<T>create());
    }

    /**
     * Holds initialValue until the first onNext; each new subscriber first receives the latest
     * value.
     */
    public static <T> Subject2<T> create(T initialValue) {
        return new Subject2<T>(BehaviorSubject.create(initialValue));
    }

    /** Same as {@link #create()}; callers that only start the bus do not keep the result. */
    public static <T> Subject2<T> init() {
        return new Subject2<T>(PublishSubject.<T>create());
    }

    /** Same as {@link #create()}. */
    public static <T> Subject2<T> P() {
        return new Subject2<T>(PublishSubject.<T>create());
    }
}
