package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import session.Credentials

interface DalratroSessionManager {
    val isUserAuthenticated: Boolean

    /**
     * Read once and non-null, while getToken and getUserEmail answer through a Single.
     */
    val cachedToken: String

    fun getToken(): Single<String>

    fun getUserEmail(): Single<String>

    /**
     * refresh, login and logOut report only completion or failure.
     */
    fun refresh(): Completable

    fun storeForceToGetFreshGuestToken(enabled: Boolean)

    fun login(activity: AppCompatActivity): Completable

    fun saveCredentials(credentials: Credentials)

    fun logOut(): Completable
}
