/*
 * Returns the branch source's branchInformation on each value() call. Nothing is cached, so every
 * read goes back to the source.
 */
package app.usecase

import com.selveno.domain.models.branchInformation.DataBranchInformation
import app.repository.BranchSource

class BranchInfoUseCaseImpl(
    private val branchInformationRepository: BranchSource,
) : BranchInfoUseCase {
    override fun value(): DataBranchInformation = branchInformationRepository.branchInformation
}
