/*
 * A contract that checks an email address and returns its result reactively.
 */
package app.usecase

import app.reactive.EmailValidationObservable

/** Validates email addresses. */
interface EmailValidator {
    fun validateEmail(email: String): EmailValidationObservable<Boolean>
}
