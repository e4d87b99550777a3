/*
 * Passes the logout area unchanged to the repository's setLogoutArea.
 */
package app.usecase

import app.repository.UserRepository

class UserLogoutAreaSaver(
    private val repository: UserRepository
) : LogoutAreaSaver {
    override fun saveLogoutArea(logoutArea: String) {
        repository.setLogoutArea(logoutArea)
    }
}
