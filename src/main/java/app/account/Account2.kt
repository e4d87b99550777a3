package app.account

import android.content.Context
import com.auth0.android.Auth0
import com.es.CEdev.R
import config.AppConstants

/**
 * The app's Auth0 account: its client id (string resource com_auth0_client_id) on the sign-in
 * service at the app's configured address (AppConstants.signInUrl; the Auth0 SDK takes only
 * HTTPS domains), so sign-in stays on this machine in runs and tests.
 */
class Account2(ctx: Context) : Auth0(
    ctx.getString(R.string.com_auth0_client_id),
    AppConstants.signInUrl()
)
