/*
 * Turns a view's on/off state into an RxJava 1 Observable<Boolean> built by from(view). Each
 * subscription picks its listener by the view's type: a CompoundButton gets a checked-change
 * listener, any other view a focus-change listener. The listener is set before the current state
 * is emitted. An unsubscribe action registered on the subscriber clears the listener, going
 * through onMainThread when the unsubscribe happens on another thread.
 */
package bindings;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import rx.Subscriber;
import rx.Observable;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * On/off state of a view as an RxJava 1 stream: the checked state of a CompoundButton, or the
 * focus of any other view. The current state is emitted on subscribe, then every change.
 * Unsubscribing removes the listener.
 */
public final class CheckedChangeObservable extends Observable<Boolean> {

    private CheckedChangeObservable(final View view) {
        super(new OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // A CompoundButton holds one checked-change listener, so a second subscription on
                // the same button replaces the first one's listener, and either subscription's
                // unsubscribe sets it back to null.
                if (view instanceof CompoundButton) {
                    final CompoundButton button = (CompoundButton) view;
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Drops events that arrive after unsubscribing but before the main
                            // thread has cleared the listener.
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(isChecked);
                            }
                        }
                    });
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            onMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    button.setOnCheckedChangeListener(null);
                                }
                            });
                        }
                    }));
                    // Sent after the listener is set, so a subscriber first gets the state at
                    // subscribe time, e.g. true for a checked box, and then one value per change.
                    subscriber.onNext(button.isChecked());
                } else {
                    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(hasFocus);
                            }
                        }
                    });
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            onMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setOnFocusChangeListener(null);
                                }
                            });
                        }
                    }));
                    subscriber.onNext(view.hasFocus());
                }
            }
        });
    }

    /**
     * View listeners are changed on the main thread: the action runs at once when already there,
     * otherwise it is posted to the main looper and the listener stays until that post runs.
     */
    private static void onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public static CheckedChangeObservable from(View view) {
        return new CheckedChangeObservable(view);
    }
}
