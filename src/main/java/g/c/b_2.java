package g.c;

import rx.functions.Action1;

/**
 * RxJava 1 {@link Action1} under its older shortened name: implementations write a(T), which
 * call hands on to.
 */
public interface b_2<T> extends Action1<T> {

    void a(T value);

    @Override
    default void call(T value) {
        a(value);
    }
}
