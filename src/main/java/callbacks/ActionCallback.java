package callbacks;

import rx.functions.Action1;

/**
 * Callback that receives one value, usable wherever an RxJava 1 {@link Action1} is taken.
 */
public interface ActionCallback<T> extends Action1<T> {
}
