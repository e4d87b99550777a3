package app.auth2

import auth.model.GuestTokenData
import app.auth.model.GuestTokenResponse

/**
 * Returns null unless the response and all of its fields are present.
 */
fun GuestTokenResponse?.toGuestTokenData(): GuestTokenData? =
    if (this == null || scope == null || expiresIn == null || accessToken == null || tokenType == null) {
        null
    } else {
        // These properties can't be smart-cast, so the !! only restates the null checks above.
        GuestTokenData(accessToken!!, tokenType!!, scope!!, expiresIn!!)
    }
