package mainthread;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * RxJava 3 scheduler that runs work on the Android main thread.
 */
public final class MainSchedulers {

    private MainSchedulers() {
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler main() {
        return AndroidSchedulers.mainThread();
    }
}
