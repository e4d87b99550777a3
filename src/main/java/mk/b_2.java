package mk;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * RxJava 3 background scheduler under its shortened name; its workers are those of the I/O
 * scheduler.
 */
public final class b_2 extends Scheduler {

    @Override
    public Worker createWorker() {
        return Schedulers.io().createWorker();
    }
}
