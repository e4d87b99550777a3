package app.usecase

import io.reactivex.rxjava3.core.Single
import app.repository.UserRepository

/** Verifies whether a user is authenticated or a guest. */
class UserAuthenticatedUseCaseImpl(
    private val userRepository: UserRepository,
) : UserAuthenticatedUseCase {
    /**
     * The asynchronous result comes from the repository's connected-state stream.
     */
    override fun invoke(): Single<Boolean> = userRepository.observeConnected()
    override fun value(): Boolean = userRepository.isFirstLaunch()
}
