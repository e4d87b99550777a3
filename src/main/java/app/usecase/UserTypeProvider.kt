package app.usecase

import app.types.AccountType

/**
 * Returns exactly one AccountType for the current user, never null.
 */
interface UserTypeProvider {
    operator fun invoke(): AccountType
}
