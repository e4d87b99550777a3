package xj;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;

/**
 * RxJava 3 {@link CompositeDisposable} under its shortened name; a hands on to add and d to
 * clear (the container takes new work after it, as the fragments that clear it on pause need).
 */
public final class a_2 implements Disposable, DisposableContainer {

    private final CompositeDisposable disposables = new CompositeDisposable();

    /** add */
    public boolean a(Disposable disposable) {
        return disposables.add(disposable);
    }

    /** clear */
    public void d() {
        disposables.clear();
    }

    @Override
    public boolean add(Disposable disposable) {
        return disposables.add(disposable);
    }

    @Override
    public boolean remove(Disposable disposable) {
        return disposables.remove(disposable);
    }

    @Override
    public boolean delete(Disposable disposable) {
        return disposables.delete(disposable);
    }

    public void clear() {
        disposables.clear();
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
