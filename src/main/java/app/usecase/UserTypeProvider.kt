/*
 * A contract that classifies the current user as an AccountType.
 */
package app.usecase

import model.AccountType

interface UserTypeProvider {
    operator fun invoke(): AccountType
}
