/*
 * Decides from one branch's information whether that branch qualifies.
 */
package app.cyvora

import com.selveno.domain.models.branchInformation.DataBranchInformation

interface BranchPredicate {
    fun isEligibleBranch(branchInformation: DataBranchInformation): Boolean
}
