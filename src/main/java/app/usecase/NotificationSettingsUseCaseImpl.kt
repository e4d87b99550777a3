/*
 * Wraps the repository's nullable notification settings in a Single.
 */
package app.usecase

import com.selveno.domain.models.notification.NotificationSettings
import io.reactivex.rxjava3.core.Single
import app.repository.UserRepository

/** Loads the user's notification settings. */
class NotificationSettingsUseCaseImpl(
    private val userRepository: UserRepository,
) : NotificationSettingsUseCase {
    /**
     * The property is read when invoke runs, not at subscription, so later changes are not seen by
     * an already-built Single. A null value becomes an error Single, with no value emitted.
     */
    override fun invoke(): Single<NotificationSettings> =
        userRepository.notificationSettings
            ?.let { Single.just(it) }
            ?: Single.error(Throwable("User Notification settings are null"))
}
