package app.usecase

import io.reactivex.rxjava3.core.Single
import app.repository.UserRepository
import model.AccountType

class UserECommerceUseCaseImpl(
    private val userRepository: UserRepository,
) : UserECommerceUseCase {
    /**
     * The async form answers the same check as value when subscribed.
     */
    override fun invoke(): Single<Boolean> = Single.fromCallable { value() }
    override fun value(): Boolean = userRepository.cartSession == AccountType.E_COMMERCE
}
