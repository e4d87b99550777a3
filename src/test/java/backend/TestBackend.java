package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The stand-in back end of a test class, with the app pointed at it (the app reads the address
 * when it starts, so the back end comes up first), and the waits the app's background work needs.
 */
public final class TestBackend {

    private static StandInBackend backend;

    private TestBackend() {
    }

    /** Starts the back end on the port (0: any free one) and points the app at it. */
    public static StandInBackend start(int port) throws IOException {
        backend = StandInBackend.start(port);
        String url = backend.url();
        System.setProperty("app.backend.url", url.substring(0, url.length() - 1));
        System.setProperty("app.signin.url", backend.signInUrl());
        return backend;
    }

    public static void stop() {
        backend.stop();
        System.clearProperty("app.backend.url");
        System.clearProperty("app.signin.url");
    }

    /** Runs the main looper while background work goes on, for about millis. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Settles until the condition holds (at most 6 s); whether it came to hold. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle(20);
        }
        return condition.getAsBoolean();
    }

    /** Settles until the activity starts another one (at most 6 s); null when it starts none. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            settle(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
