/*
 * Wraps a CompoundButton's checked state in an Observable: each subscription installs a
 * checked-change listener that forwards every change, registers a disposable that removes it, and
 * then emits the state the button has right now.
 */
package widgetbindings;

import android.widget.CompoundButton;

import io.reactivex.rxjava3.android.MainThreadDisposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Checked state of a CompoundButton (switch, check box) as an RxJava 3 stream: the current state
 * on subscribe, then every change. Disposing removes the listener.
 */
public final class CheckedChangeEvents {

    private CheckedChangeEvents() {
    }

    public static Observable<Boolean> observe(final CompoundButton view) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                // A CompoundButton holds a single such listener, so a newer subscription replaces
                // the listener of an older one.
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        emitter.onNext(isChecked);
                    }
                });
                emitter.setDisposable(new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        view.setOnCheckedChangeListener(null);
                    }
                });
                // Emitted after the listener is in place, so a change made in between still
                // reaches the subscriber.
                emitter.onNext(view.isChecked());
            }
        });
    }
}
