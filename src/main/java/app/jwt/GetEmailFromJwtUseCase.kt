package app.jwt

import android.util.Base64
import io.reactivex.rxjava3.core.Single
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * Reads the user's email from the claims of a JWT (the "email" claim of its payload). The token
 * is only decoded, not verified; it comes from the sign-in service.
 */
class GetEmailFromJwtUseCase {

    /** The email, or an error when the token is malformed or has no email claim. */
    operator fun invoke(jwt: String): Single<String> = Single.fromCallable {
        val parts = jwt.split(".")
        require(parts.size >= 2) { "Not a JWT" }
        val payload = String(
            Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
            StandardCharsets.UTF_8
        )
        val email = JSONObject(payload).optString("email")
        require(email.isNotEmpty()) { "The token has no email claim" }
        email
    }
}
