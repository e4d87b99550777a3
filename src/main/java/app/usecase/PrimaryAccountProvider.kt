/*
 * A contract returning the account the user acts with, or null.
 */
package app.usecase

import com.selveno.domain.models.userInfo.Account

interface PrimaryAccountProvider {
    operator fun invoke(): Account?
}
