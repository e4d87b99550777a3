package u

/**
 * The Auth0 SDK's account (client id and domain) under its shortened name.
 */
typealias a_2 = com.auth0.android.Auth0
