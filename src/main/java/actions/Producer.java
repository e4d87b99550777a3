package actions;

import rx.functions.Func0;

/**
 * Produces a value when called; an RxJava 1 {@link Func0}.
 */
public interface Producer<R> extends Func0<R> {
}
