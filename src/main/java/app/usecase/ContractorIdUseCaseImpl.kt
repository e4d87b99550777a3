/*
 * Serves the user id from a token source. invoke returns its observable token, and value reads the
 * current token directly.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single
import app.repository.TokenSource

/** Retrieves the current user's ID. */
class ContractorIdUseCaseImpl(
    private val contractorAssistRepository: TokenSource,
) : UserIdUseCase {
    override fun invoke(): Single<String> = contractorAssistRepository.observeToken()
    override fun value(): String = contractorAssistRepository.token
}
