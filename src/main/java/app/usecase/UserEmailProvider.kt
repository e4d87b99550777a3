package app.usecase

import app.repository.UserRepository
import java.util.Locale
import app.reactive.EmailValidationObservable

class UserEmailProvider(private val userRepository: UserRepository) : CachedRegionSource {

    private fun getUserEmailFromIdToken(): String? = userRepository.getEmail()

    private fun toLowercaseEmail(email: String): String = email.lowercase(Locale.getDefault())

    /**
     * A blank country becomes null, so the fallback chains move on.
     */
    override fun getCachedEmail(): String? =
        userRepository.country?.takeIf(String::isNotBlank)?.lowercase(Locale.getDefault())

    /**
     * First non-null source wins: customer email, then cached region, then the session's email
     * (saved, else the token's email claim); errors only when all are null.
     */
    override fun invoke(): EmailValidationObservable<String> = (userRepository.customerInfo?.email?.let {
        EmailValidationObservable.just(it)
    } ?: getCachedEmail()?.let {
        EmailValidationObservable.just(it)
    } ?: getUserEmailFromIdToken()?.let {
        EmailValidationObservable.just(it)
    } ?: EmailValidationObservable.error(Throwable("The email was null"))).map(::toLowercaseEmail)

    /**
     * Same order as invoke, but yields an empty string instead of failing.
     */
    override fun value(): String =
        (userRepository.customerInfo?.email ?: getCachedEmail() ?: getUserEmailFromIdToken() ?: "")
            .lowercase(Locale.getDefault())
}
