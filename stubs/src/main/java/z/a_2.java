// Stand-in for the Auth0 Lock library (passwordless login screen), which no registry serves in a
// version that works with the Auth0 SDK 2.x.
package z;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

/**
 * Stand-in for the Auth0 Lock library's AuthenticationCallback under its shortened name (the Lock
 * library is not served in a version that works with the Auth0 SDK 2.x): told of the credentials
 * of a completed login, or of its failure.
 */
public abstract class a_2 {

    /** onError: the login failed, or was canceled ({@link AuthenticationException#isCanceled()}). */
    public abstract void b(AuthenticationException error);

    /** onAuthentication: the user logged in with these credentials. */
    public abstract void d(Credentials credentials);
}
