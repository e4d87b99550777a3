package schedulers;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * RxJava 3 scheduler for blocking I/O such as network calls.
 */
public final class IoSchedulers {

    private IoSchedulers() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }
}
