package zc;

import android.widget.TextView;

import bindings.TextChangeObservable;

/**
 * Text-change binding (RxTextView) under its shortened name; a hands on to
 * {@link TextChangeObservable#textChanges(TextView)}.
 */
public final class d_2 {

    private d_2() {
    }

    /** textChanges */
    public static rx.Observable<CharSequence> a(TextView view) {
        return TextChangeObservable.textChanges(view);
    }
}
