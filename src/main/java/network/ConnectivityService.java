package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import subjects.Subject2;

/**
 * Answers whether the device has a usable network, and reports changes to it.
 *
 * <p>Changes are taken from the system's connectivity broadcast, registered once on the
 * application context at the first observe call. The current state is posted to the main thread
 * right after an observe call, so a subscriber attached in the same step still receives it.
 */
public class ConnectivityService {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Subject2<Boolean> connectionSubject = Subject2.create();
    private final Subject2<Boolean> waitingSubject = Subject2.create();
    private BroadcastReceiver receiver;

    public ConnectivityService() {
    }

    /** Whether a network is connected (or about to be). */
    public boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /** Same as {@link #isConnected(Context)}. */
    public boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** Same as {@link #isConnected(Context)}. */
    public boolean isOnline(Context context) {
        return isConnected(context);
    }

    /** Emits true when the network comes up and false when it goes away. */
    public Subject2<Boolean> observeConnection(Context context) {
        watch(context);
        final boolean connected = isConnected(context);
        mainHandler.post(() -> connectionSubject.onNext(connected));
        return connectionSubject;
    }

    /**
     * Emits true while the app waits for a network (no connection) and false once one is there;
     * screens show their progress view while it is true.
     */
    public Subject2<Boolean> observe(Context context) {
        watch(context);
        final boolean waiting = !isConnected(context);
        mainHandler.post(() -> waitingSubject.onNext(waiting));
        return waitingSubject;
    }

    private synchronized void watch(Context context) {
        if (receiver != null || context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                boolean connected = isConnected(appContext);
                connectionSubject.onNext(connected);
                waitingSubject.onNext(!connected);
            }
        };
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
