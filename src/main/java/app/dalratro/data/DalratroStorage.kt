package app.dalratro.data

import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single
import session.Credentials

interface DalratroStorage {
    val isOrderPlaced: Boolean

    fun isPickupEnabled(): Boolean

    fun saveOrder(order: Credentials)

    fun saveTimestamp(key: String, time: Long)

    fun clearSelection()

    fun observePhoneNumber(): Single<String>

    fun observeAdditionalOrderSelected(): Single<Boolean>

    fun setAdditionalOrdersEnabled(enabled: Boolean)

    /**
     * Accepts null as well as a branch string.
     */
    fun setSelectedBranch(branch: String?)

    fun toJson(data: CognitoPassword): String?

    fun saveSettings(activity: GuestTokenData)

    /**
     * Joins a branch name and a distance string into one label.
     */
    fun buildBranchLabel(name: String, distance: String): String?

    fun formatDay(day: Long): String?

    fun formatHours(hours: Long): String?
}
