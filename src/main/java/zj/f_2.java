package zj;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * RxJava 3 {@link Consumer} under its shortened name; implementations write accept(T).
 */
public interface f_2<T> extends Consumer<T> {
}
