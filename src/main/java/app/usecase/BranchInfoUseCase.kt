/*
 * Exposes branch information through value() rather than invoke.
 */
package app.usecase

import com.selveno.domain.models.branchInformation.DataBranchInformation

interface BranchInfoUseCase {
    fun value(): DataBranchInformation
}
