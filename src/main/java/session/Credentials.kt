package session

/**
 * A user's sign-in result (access, id and refresh tokens and their expiry) is the Auth0 SDK's
 * credentials object, as the Auth0 login, credentials manager and their callbacks hand it over.
 */
typealias Credentials = com.auth0.android.result.Credentials
