package app.usecase

import io.reactivex.rxjava3.core.Single
import app.repository.UserRepository

class UserECommerceUseCaseImpl(
    private val userRepository: UserRepository,
) : UserECommerceUseCase {
    /**
     * The async form observes login state from the repository.
     */
    override fun invoke(): Single<Boolean> = userRepository.observeLoginState()
    override fun value(): Boolean = userRepository.isGuest
}
