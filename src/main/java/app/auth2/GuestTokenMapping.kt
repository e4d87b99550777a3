package app.auth2

import auth.model.GuestTokenData
import dto.GuestTokenPayload

/**
 * The guest token of a guest token answer, in the order toGuestTokenData keeps it (access token,
 * token type, scope, expiry). Throws when the payload or one of its fields is missing, which
 * inside a Single's map becomes its error.
 */
fun map(payload: GuestTokenPayload?): GuestTokenData {
    requireNotNull(payload) { "Guest token payload is missing" }
    return GuestTokenData(
        requireNotNull(payload.accessToken) { "Guest token has no access token" },
        requireNotNull(payload.tokenType) { "Guest token has no token type" },
        requireNotNull(payload.scope) { "Guest token has no scope" },
        requireNotNull(payload.expiresIn) { "Guest token has no expiry" }
    )
}
