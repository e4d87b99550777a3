/*
 * Groups the check-in call with session-token and notification-setting storage. Saving and
 * clearing the token both take a Context and the token string. Notification settings are saved
 * without a Context.
 */
package app.cyvora

import android.content.Context
import com.selveno.domain.models.notification.NotificationSettings
import io.reactivex.rxjava3.core.Single
import model.DocksideCheckInRequest
import response.DocksideOrdersResponse

interface DalratroSessionRepository {
    fun checkInDalratro(request: DocksideCheckInRequest): Single<DocksideOrdersResponse>
    fun saveSessionToken(context: Context, sessionToken: String)
    fun saveNotificationSettings(settings: NotificationSettings)
    fun clearSessionToken(context: Context, sessionToken: String)
}
