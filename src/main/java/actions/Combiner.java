package actions;

import rx.functions.Func2;

/**
 * Combines the latest values of two streams into one result; usable as an RxJava 1
 * {@link Func2}.
 */
public interface Combiner<T1, T2, R> extends Func2<T1, T2, R> {

    R combine(T1 first, T2 second);

    @Override
    default R call(T1 first, T2 second) {
        return combine(first, second);
    }
}
