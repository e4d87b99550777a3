package nn;

import rx.functions.Func1;

/**
 * RxJava 1 {@link Func1} under its shortened name; implementations write call(T).
 */
public interface e_2<T, R> extends Func1<T, R> {
}
