/*
 * Called as a function with no arguments, returning non-null branch information.
 */
package app.cyvora

import com.selveno.domain.models.branchInformation.DataBranchInformation

/** Supplies branch information. */
interface BranchInfoSupplier {
    operator fun invoke(): DataBranchInformation
}
