package dto

/**
 * The DWT response is the body returned by the auth0_get_dwt call.
 */
typealias DwtResponse = app.auth.model.Auth0DwtResponse
