package xn;

import rx.subjects.BehaviorSubject;
import subjects.Subject2;

/**
 * RxJava 1 {@link BehaviorSubject} under its shortened name; P creates one, whose new subscribers
 * first receive the latest value.
 */
public class a_2<T> extends Subject2<T> {

    protected a_2(rx.subjects.Subject<T, T> subject) {
        super(subject);
    }

    /** create */
    public static <T> a_2<T> P() {
        return new a_2<T>(BehaviorSubject.<T>create());
    }
}
