package wj;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * RxJava 3 {@link AndroidSchedulers} under its shortened name; c hands on to mainThread.
 */
public final class b_2 {

    private b_2() {
    }

    /** mainThread */
    public static Scheduler c() {
        return AndroidSchedulers.mainThread();
    }
}
