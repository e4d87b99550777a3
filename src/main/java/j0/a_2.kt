package j0

/**
 * The Auth0 SDK's credentials (access, id and refresh tokens) under their shortened name.
 */
typealias a_2 = com.auth0.android.result.Credentials
