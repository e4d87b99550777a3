/*
 * A Boolean check, answered by calling the instance directly.
 */
package app.usecase

interface AccountRegistrationRequired {
    operator fun invoke(): Boolean
}
