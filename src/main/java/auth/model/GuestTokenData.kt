/*
 * Plain holder for guest token strings; only token and expire are public.
 */
package auth.model

data class GuestTokenData(
    private val authToken: String,
    private val authExpire: String,
    val token: String,
    val expire: String
)
