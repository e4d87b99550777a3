/*
 * Callback for an email validation result, with one method for accepted results and one for
 * rejected results.
 */
package app.contractor.web

import com.selveno.domain.models.authentication.EmailValidation

interface EmailValidationCallback {
    fun onValidated(emailValidation: EmailValidation, success: Boolean)
    fun onRejected(emailValidation: EmailValidation, success: Boolean)
}
