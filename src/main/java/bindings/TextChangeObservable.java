/*
 * Turns a TextView's text into an RxJava 1 Observable<CharSequence>. Each subscription adds its
 * own TextWatcher and registers an unsubscribe action that removes that watcher through
 * removeOnMainThread. It then emits the current text.
 */
package bindings;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import rx.Subscriber;
import rx.Observable;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Text of a TextView as an RxJava 1 stream: the current text is emitted on subscribe, then the new
 * text after every change. Unsubscribing removes the watcher.
 */
public final class TextChangeObservable extends Observable<CharSequence> {

    private TextChangeObservable(final TextView view) {
        super(new OnSubscribe<CharSequence>() {
            @Override
            public void call(final Subscriber<? super CharSequence> subscriber) {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Only this callback emits, once per edit, sending the text handed to the
                    // watcher; e.g. typing "ab" yields "a" and then "ab" after the initial text.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(s);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // addTextChangedListener keeps a list of watchers, so several subscriptions on one
                // view each have their own watcher and each removes only its own.
                view.addTextChangedListener(watcher);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        removeOnMainThread(view, watcher);
                    }
                }));
                subscriber.onNext(view.getText());
            }
        });
    }

    /**
     * Removal has to happen on the main thread. From another thread it is posted to the main
     * looper, and the watcher stays attached until that post runs, with the isUnsubscribed check
     * dropping events in between.
     */
    private static void removeOnMainThread(final TextView view, final TextWatcher watcher) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.removeTextChangedListener(watcher);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.removeTextChangedListener(watcher);
                }
            });
        }
    }

    /**
     * from, textChanges, create, observe and changesOf each build a new observable over the given
     * view; none of them caches or shares state.
     */
    public static TextChangeObservable from(TextView view) {
        return new TextChangeObservable(view);
    }

    public static TextChangeObservable textChanges(TextView view) {
        return new TextChangeObservable(view);
    }

    public static TextChangeObservable create(TextView view) {
        return new TextChangeObservable(view);
    }

    public static TextChangeObservable observe(TextView view) {
        return new TextChangeObservable(view);
    }

    public static TextChangeObservable changesOf(TextView view) {
        return new TextChangeObservable(view);
    }
}
