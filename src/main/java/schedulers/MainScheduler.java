package schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * RxJava 1 scheduler that runs work on the Android main thread by posting it to the main looper.
 */
public final class MainScheduler {

    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    private MainScheduler() {
    }

    public static Scheduler get() {
        return MAIN_THREAD;
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }

    public static Scheduler scheduler() {
        return MAIN_THREAD;
    }
}
