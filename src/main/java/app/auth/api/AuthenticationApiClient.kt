package app.auth.api

/**
 * The authentication service on the lambda base URL: the RSA public key and guest tokens.
 */
interface AuthenticationApiClient : RsaKeyApi, GuestTokenApi
