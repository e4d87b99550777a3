// Stand-in for the Auth0 Lock library (passwordless login screen), which no registry serves in a
// version that works with the Auth0 SDK 2.x.
package z;

import android.content.Context;
import android.content.Intent;

import com.auth0.android.Auth0;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Auth0 Lock library's PasswordlessLock under its shortened name: a passwordless
 * (email code) login of an Auth0 account. Its intent opens {@link PasswordlessLockActivity}, which
 * runs the login on the account's hosted login page with the passwordless "email" connection and
 * hands the outcome to the lock's callback.
 */
public class e_2 {

    static final String EXTRA_LOCK_ID = "z.lock_id";

    /** The locks whose activity may be running, by id; {@link #g(Context)} removes one. */
    private static final Map<String, e_2> LOCKS = new ConcurrentHashMap<>();

    final String id = UUID.randomUUID().toString();
    final Auth0 account;
    final a_2 callback;
    final Map<String, Object> parameters;
    final Options options;

    private e_2(Auth0 account, a_2 callback, Map<String, Object> parameters, boolean closable) {
        this.account = account;
        this.callback = callback;
        this.parameters = parameters;
        this.options = new Options(closable);
    }

    /** newBuilder: a lock for the account that reports to the callback. */
    public static Builder e(Auth0 account, a_2 callback) {
        return new Builder(account, callback);
    }

    static e_2 find(String id) {
        return id == null ? null : LOCKS.get(id);
    }

    /** getOptions */
    public Options c() {
        return options;
    }

    /** newIntent: the intent that starts this lock's login screen. */
    public Intent f(Context context) {
        LOCKS.put(id, this);
        return new Intent(context, PasswordlessLockActivity.class).putExtra(EXTRA_LOCK_ID, id);
    }

    /** onDestroy: the host is gone, so the lock no longer reports to it. */
    public void g(Context context) {
        LOCKS.remove(id);
    }

    /** The lock's options. */
    public static class Options {

        private volatile boolean closable;

        Options(boolean closable) {
            this.closable = closable;
        }

        /** setClosable: whether the user may leave the login screen without logging in. */
        public void D(boolean closable) {
            this.closable = closable;
        }

        boolean isClosable() {
            return closable;
        }
    }

    /** Builds a {@link e_2}. */
    public static class Builder {

        private final Auth0 account;
        private final a_2 callback;
        private final Map<String, Object> parameters = new HashMap<>();
        private boolean closable;

        Builder(Auth0 account, a_2 callback) {
            this.account = account;
            this.callback = callback;
        }

        /** withAuthenticationParameters: extra parameters of the login request (audience, scope ...). */
        public Builder c(Map<String, ?> authenticationParameters) {
            parameters.putAll(authenticationParameters);
            return this;
        }

        /** closable */
        public Builder b(boolean closable) {
            this.closable = closable;
            return this;
        }

        /** build */
        public e_2 a(Context context) {
            return new e_2(account, callback, new HashMap<>(parameters), closable);
        }
    }
}
