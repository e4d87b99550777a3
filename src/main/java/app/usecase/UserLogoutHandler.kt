/*
 * Saves the logout area through the repository's saveLogoutArea, which differs from
 * UserLogoutAreaSaver's setLogoutArea.
 */
package app.usecase

import app.repository.UserRepository
import io.reactivex.rxjava3.core.Completable

class UserLogoutHandler(
    private val userRepository: UserRepository
) : LogoutHandler {

    override fun saveLogoutArea(logoutArea: String) {
        userRepository.saveLogoutArea(logoutArea)
    }

    /**
     * Logging out returns the Completable from logging a fixed message.
     */
    override operator fun invoke(): Completable {
        return userRepository.logMessage("USER LOG OUT.")
    }
}
