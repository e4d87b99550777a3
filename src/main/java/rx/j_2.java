package rx;

/**
 * RxJava 1 {@link Subscriber} under its shortened name; implementations write onNext, onError
 * and onCompleted.
 */
public abstract class j_2<T> extends Subscriber<T> {
}
