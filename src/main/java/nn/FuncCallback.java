package nn;

import rx.functions.Func1;

/**
 * Function from one value to another, used as a map or filter step; an RxJava 1 {@link Func1}.
 */
public interface FuncCallback<T, R> extends Func1<T, R> {
}
