// Stand-in for the Auth0 Lock library (passwordless login screen), which no registry serves in a
// version that works with the Auth0 SDK 2.x.
package z;

import android.app.Activity;
import android.os.Bundle;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;

/**
 * The login screen of a {@link e_2} lock: runs the passwordless "email" login on the account's
 * hosted login page and hands the credentials, or the failure, to the lock's callback. Leaving it
 * before the login ends counts as a cancel when the lock is closable.
 */
public class PasswordlessLockActivity extends Activity {

    private static final String CONNECTION = "email";
    private static final String CANCELED = "a0.authentication_canceled";

    private e_2 lock;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lock = e_2.find(getIntent().getStringExtra(e_2.EXTRA_LOCK_ID));
        if (lock == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            String scope = (String) lock.parameters.get("scope");
            String audience = (String) lock.parameters.get("audience");
            WebAuthProvider.Builder login = WebAuthProvider.login(lock.account)
                    .withConnection(CONNECTION)
                    .withParameters(lock.parameters);
            if (scope != null) {
                login = login.withScope(scope);
            }
            if (audience != null && !audience.isEmpty()) {
                login = login.withAudience(audience);
            }
            login.start(this, new Callback<Credentials, AuthenticationException>() {
                @Override
                public void onSuccess(Credentials result) {
                    done = true;
                    lock.callback.d(result);
                    finish();
                }

                @Override
                public void onFailure(AuthenticationException error) {
                    done = true;
                    lock.callback.b(error);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (lock != null && !lock.options.isClosable()) {
            return;
        }
        if (lock != null && !done) {
            done = true;
            lock.callback.b(new AuthenticationException(CANCELED, "The user closed the login screen"));
        }
        super.onBackPressed();
    }
}
