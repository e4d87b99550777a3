package app.account

import android.content.Context
import com.auth0.android.Auth0
import com.es.CEdev.R
import config.AppConstants

/**
 * The app's Auth0 account: its client id (string resource com_auth0_client_id) on the sign-in
 * service at the app's configured back-end address, so sign-in stays on this machine in runs and
 * tests.
 */
/** The sign-in account on the back end's host; the Auth0 SDK takes only HTTPS domains. */
class Account2(ctx: Context) : Auth0(
    ctx.getString(R.string.com_auth0_client_id),
    AppConstants.backendUrl().replaceFirst("http://", "https://")
)
