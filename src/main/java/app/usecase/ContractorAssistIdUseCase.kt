/*
 * Supplies the identifier by returning the token source's observeToken Single unchanged, adding no
 * mapping or error handling.
 */
package app.usecase

import app.repository.TokenSource
import io.reactivex.rxjava3.core.Single

class ContractorAssistIdUseCase(
    private val contractorAssistController: TokenSource
) : ContractorAssistIdSource {
    override operator fun invoke(): Single<String> {
        return contractorAssistController.observeToken()
    }
}
