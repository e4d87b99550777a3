package app.reactive;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import single.Emitter;

/**
 * Deferred single result (one value or one error), such as an email lookup or its validation.
 * Nothing runs until it is subscribed; it is a {@link SingleSource}, so RxJava 3 code can take it
 * directly.
 */
public final class EmailValidationObservable<T> implements SingleSource<T> {

    /**
     * Work run for each subscriber of a stream made by {@link #create(OnSubscribe)}.
     */
    public interface OnSubscribe<T> {
        void subscribe(Emitter<T> emitter) throws Exception;
    }

    private final Single<T> single;

    private EmailValidationObservable(Single<T> single) {
        this.single = single;
    }

    public static <T> EmailValidationObservable<T> just(T value) {
        return new EmailValidationObservable<T>(Single.just(value));
    }

    public static <T> EmailValidationObservable<T> error(Throwable error) {
        return new EmailValidationObservable<T>(Single.<T>error(error));
    }

    public static <T> EmailValidationObservable<T> create(final OnSubscribe<T> onSubscribe) {
        return new EmailValidationObservable<T>(Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) throws Throwable {
                onSubscribe.subscribe(new Emitter<T>() {
                    @Override
                    public void onSuccess(T value) {
                        emitter.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable error) {
                        emitter.onError(error);
                    }

                    @Override
                    public void setCancellable(io.reactivex.rxjava3.functions.Cancellable cancellable) {
                        emitter.setCancellable(cancellable);
                    }
                });
            }
        }));
    }

    public <R> EmailValidationObservable<R> map(Function<? super T, ? extends R> mapper) {
        return new EmailValidationObservable<R>(single.map(mapper));
    }

    @Override
    public void subscribe(SingleObserver<? super T> observer) {
        single.subscribe(observer);
    }
}
