package app.usecase

import app.repository.UserRepository

/** Fetches the role for a customer, defaulting to a placeholder when unavailable. */
class UserRoleUseCaseImpl(
    private val userRepository: UserRepository,
    private val isUserAuthenticatedUseCase: UserAuthenticatedUseCase,
) : UserRoleUseCase {
    override fun invoke(): String {
        // Unauthenticated users skip the customer lookup entirely.
        val isAuth = isUserAuthenticatedUseCase.value()
        return if (isAuth) {
            // Missing customer info, role or name also falls back to "N/A".
            userRepository.customerInfo?.role?.name ?: "N/A"
        } else {
            "N/A"
        }
    }
}
