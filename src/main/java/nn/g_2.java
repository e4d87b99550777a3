package nn;

import rx.functions.FuncN;

/**
 * RxJava 1 {@link FuncN} under its shortened name; implementations write call(Object...).
 */
public interface g_2<R> extends FuncN<R> {
}
