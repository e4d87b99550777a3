package uk;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * RxJava 3 {@link Schedulers} under its shortened name; b hands on to io.
 */
public final class a_2 {

    private a_2() {
    }

    /** io */
    public static Scheduler b() {
        return Schedulers.io();
    }
}
