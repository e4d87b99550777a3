/*
 * Maps one branch's information to a floating-point score.
 */
package app.cyvora

import com.selveno.domain.models.branchInformation.DataBranchInformation

interface BranchScoreCalculator {
    fun calculateScore(branchInformation: DataBranchInformation): Float
}
