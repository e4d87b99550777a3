/*
 * Wraps a view's focus listener in an Observable. Each subscription replaces whatever focus
 * listener the view had, so only the latest subscriber gets changes. On dispose,
 * MainThreadDisposable removes the listener on the main thread.
 */
package viewbindings;

import android.view.View;

import io.reactivex.rxjava3.android.MainThreadDisposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Focus of a view as an RxJava 3 stream: whether it has focus on subscribe, then every change.
 * Disposing removes the listener.
 */
public final class FocusChangeEvents {

    private FocusChangeEvents() {
    }

    public static Observable<Boolean> observe(final View view) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        emitter.onNext(hasFocus);
                    }
                });
                emitter.setDisposable(new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        view.setOnFocusChangeListener(null);
                    }
                });
                // The current focus is emitted once, after the listener and its disposal are in
                // place, giving a subscriber a starting value.
                emitter.onNext(view.hasFocus());
            }
        });
    }
}
