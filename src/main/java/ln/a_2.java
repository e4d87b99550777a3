package ln;

import rx.Scheduler;
import schedulers.MainScheduler;

/**
 * RxJava 1 Android schedulers under their shortened name; b hands on to the main-thread
 * scheduler.
 */
public final class a_2 {

    private a_2() {
    }

    /** mainThread */
    public static Scheduler b() {
        return MainScheduler.mainThread();
    }
}
