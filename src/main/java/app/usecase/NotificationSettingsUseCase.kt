package app.usecase

import com.selveno.domain.models.notification.NotificationSettings
import io.reactivex.rxjava3.core.Single

/** Fetches notification settings, failing if they are unavailable. */
interface NotificationSettingsUseCase {
    /**
     * Emits once, so callers handle the error path instead of checking for null.
     */
    operator fun invoke(): Single<NotificationSettings>
}
