/*
 * Returns the token source's isAuthenticated flag, read again on every call, as the enabled state.
 */
package app.usecase

import app.repository.TokenSource

class ContractorAssistEnabledUseCase(
    private val contractorAssistRepository: TokenSource
) : ContractorAssistEnabled {
    override operator fun invoke(): Boolean {
        return contractorAssistRepository.isAuthenticated
    }
}
