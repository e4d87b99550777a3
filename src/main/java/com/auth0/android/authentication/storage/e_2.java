package com.auth0.android.authentication.storage;

import androidx.annotation.NonNull;

import com.auth0.android.callback.Callback;
import com.auth0.android.result.Credentials;

/**
 * The Auth0 credentials manager under its shortened name; hands every call on to the SDK's
 * {@link BaseCredentialsManager} (in the app a {@link SecureCredentialsManager}).
 */
public class e_2 {

    private final BaseCredentialsManager manager;

    public e_2(@NonNull BaseCredentialsManager manager) {
        this.manager = manager;
    }

    /**
     * Whether stored credentials exist that are not expired or can be refreshed.
     */
    public boolean m() {
        return manager.hasValidCredentials();
    }

    /**
     * Removes the stored credentials.
     */
    public void i() {
        manager.clearCredentials();
    }

    /**
     * Stores the credentials.
     *
     * @throws CredentialsManagerException when they cannot be stored (e.g. no expiry or tokens).
     */
    public void o(@NonNull Credentials credentials) throws CredentialsManagerException {
        manager.saveCredentials(credentials);
    }

    /**
     * Gives the stored credentials to the callback, refreshing them first when they expired.
     */
    public void getCredentials(@NonNull Callback<Credentials, CredentialsManagerException> callback) {
        manager.getCredentials(callback);
    }
}
