/*
 * Holds local dockside state: contractor id, session token, notification settings and branch
 * selection, and reads branch information back. Each write except saveNotificationSettings takes a
 * Context, and getBranchInformation returns a non-null DataBranchInformation.
 */
package app.cyvora

import android.content.Context
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.notification.NotificationSettings

interface DalratroStore {
    fun saveContractorId(context: Context, contractorId: String)
    fun saveSessionToken(context: Context, sessionToken: String)
    fun saveNotificationSettings(settings: NotificationSettings)
    fun clearSessionToken(context: Context, sessionToken: String)
    fun saveBranchSelection(context: Context, branchId: String)
    fun getBranchInformation(): DataBranchInformation
}
