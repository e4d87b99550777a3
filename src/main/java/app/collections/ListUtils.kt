package app.collections

import com.selveno.domain.models.userInfo.Account

/**
 * Helpers for the customer's lists.
 */
object ListUtils {

    /** The first account of the list that is set, or null. */
    @JvmStatic
    fun firstAccount(accounts: List<Account?>): Account? = accounts.firstOrNull { it != null }
}
