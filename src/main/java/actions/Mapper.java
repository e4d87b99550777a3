package actions;

import rx.functions.Func1;

/**
 * Turns each value of a stream into another value; an RxJava 1 {@link Func1}.
 */
public interface Mapper<T, R> extends Func1<T, R> {
}
