/*
 * A contract for storing where the user logged out from.
 */
package app.usecase

interface LogoutAreaSaver {
    fun saveLogoutArea(logoutArea: String)
}
