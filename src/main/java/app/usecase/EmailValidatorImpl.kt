/*
 * Checks an email address remotely with the "full" validation type and bridges the repository's
 * rx.Observable result into an EmailValidationObservable.
 */
package app.usecase

import app.reactive.EmailValidationObservable
import app.repository.UserRepository
import app.request.ValidateEmailBody
import rx.Observable
import java.util.Locale

class EmailValidatorImpl(
    private val userRepository: UserRepository
) : EmailValidator {
    /**
     * Any verdict except "invalid", compared case-insensitively, counts as valid: "VALID" gives
     * true and "Invalid" gives false. A null response or verdict is reported as an error.
     */
    override fun validateEmail(email: String): EmailValidationObservable<Boolean> =
        EmailValidationObservable.create { emitter ->
            userRepository.validateEmailAddress(ValidateEmailBody(email, VALIDATION_TYPE_FULL)).flatMap { emailValidation ->
                emailValidation?.verdict?.let { verdict ->
                    Observable.just(verdict.lowercase(Locale.ROOT) != EMAIL_INVALID)
                } ?: Observable.error(Throwable("Email Validation or verdict is null"))
            }.subscribe({ isEmailValid -> emitter.onSuccess(isEmailValid) }, { error -> emitter.onError(error) })
        }

    companion object {
        private const val VALIDATION_TYPE_FULL = "full"
        private const val EMAIL_INVALID = "invalid"
    }
}
