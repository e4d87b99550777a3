package domain

import androidx.appcompat.app.AppCompatActivity
import app.dalratro.data.DalratroSessionManager
import io.reactivex.rxjava3.core.Completable

/**
 * Signs the user in from the activity (the web sign-in page of the auth service); completes when
 * the user is signed in.
 */
class AuthenticateUserUseCase(private val sessionManager: DalratroSessionManager) {

    operator fun invoke(activity: AppCompatActivity): Completable = sessionManager.login(activity)
}
