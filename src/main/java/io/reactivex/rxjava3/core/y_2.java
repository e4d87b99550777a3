package io.reactivex.rxjava3.core;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Cancellable;

/**
 * RxJava 3 {@link SingleEmitter} under its shortened name; a hands on to onSuccess.
 */
public final class y_2<T> implements SingleEmitter<T> {

    private final SingleEmitter<T> emitter;

    y_2(SingleEmitter<T> emitter) {
        this.emitter = emitter;
    }

    /** onSuccess */
    public void a(T value) {
        emitter.onSuccess(value);
    }

    @Override
    public void onSuccess(T value) {
        emitter.onSuccess(value);
    }

    @Override
    public void onError(Throwable error) {
        emitter.onError(error);
    }

    @Override
    public void setDisposable(Disposable disposable) {
        emitter.setDisposable(disposable);
    }

    @Override
    public void setCancellable(Cancellable cancellable) {
        emitter.setCancellable(cancellable);
    }

    @Override
    public boolean isDisposed() {
        return emitter.isDisposed();
    }

    @Override
    public boolean tryOnError(Throwable error) {
        return emitter.tryOnError(error);
    }
}
