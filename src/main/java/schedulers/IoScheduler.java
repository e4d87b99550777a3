package schedulers;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * RxJava 1 scheduler for blocking I/O such as network calls.
 */
public final class IoScheduler {

    private IoScheduler() {
    }

    public static Scheduler get() {
        return Schedulers.io();
    }

    public static Scheduler io() {
        return Schedulers.io();
    }
}
