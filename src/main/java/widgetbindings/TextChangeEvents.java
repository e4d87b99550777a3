/*
 * Turns a TextView's text into an Observable: each subscription adds its own TextWatcher that
 * forwards the text on every change, registers a disposable that removes that watcher, and finally
 * emits the view's current text.
 */
package widgetbindings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.rxjava3.android.MainThreadDisposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Text of a TextView as an RxJava 3 stream: the current text on subscribe, then the new text after
 * every change. Disposing removes the watcher.
 */
public final class TextChangeEvents {

    private TextChangeEvents() {
    }

    public static Observable<CharSequence> observe(final TextView view) {
        return Observable.create(new ObservableOnSubscribe<CharSequence>() {
            @Override
            public void subscribe(final ObservableEmitter<CharSequence> emitter) {
                // Only onTextChanged emits; the before and after callbacks stay empty, so one edit
                // yields one value.
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        emitter.onNext(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // Watchers are added to a list rather than replacing one another, so several
                // subscriptions can observe the same view at once.
                view.addTextChangedListener(watcher);
                emitter.setDisposable(new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        // Removes exactly the watcher this subscription added, which is why it is
                        // held in a final local.
                        view.removeTextChangedListener(watcher);
                    }
                });
                emitter.onNext(view.getText());
            }
        });
    }
}
