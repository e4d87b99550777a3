/*
 * A contract that records the logout area and performs logout as a Completable.
 */
package app.usecase

import io.reactivex.rxjava3.core.Completable

interface LogoutHandler {
    fun saveLogoutArea(logoutArea: String)
    operator fun invoke(): Completable
}
