package nn;

import rx.functions.Action1;

/**
 * RxJava 1 {@link Action1} under its shortened name; implementations write call(T).
 */
public interface b_2<T> extends Action1<T> {
}
