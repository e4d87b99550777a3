package domain

import app.dalratro.data.DalratroSessionManager
import session.Credentials

/**
 * Keeps the credentials of a completed sign-in.
 */
class SaveCredentialsUseCase(private val sessionManager: DalratroSessionManager) {

    operator fun invoke(credentials: Credentials) {
        sessionManager.saveCredentials(credentials)
    }
}
