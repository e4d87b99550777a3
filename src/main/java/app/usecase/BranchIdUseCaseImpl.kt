/*
 * Reads branchId from the branch source on every call; nothing is cached here.
 */
package app.usecase

import app.repository.BranchSource

class BranchIdUseCaseImpl(
    private val branchInformationRepository: BranchSource,
) : BranchIdUseCase {
    override fun invoke(): String = branchInformationRepository.branchId
}
