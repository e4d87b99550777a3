/*
 * Declares branch data: a branch's id, coordinates and information, a single-emission lookup of
 * the branches within a radius of a point, and a distance computation.
 */
package app.repository

import com.selveno.domain.models.branchInformation.DataBranchInformation
import app.branch.BranchInfo
import io.reactivex.rxjava3.core.Single

interface BranchSource {
    val branchId: String
    val latitude: Double
    val longitude: Double
    val branchInformation: DataBranchInformation

    fun getNearbyBranches(
        latitude: Double,
        longitude: Double,
        radius: Int
    ): Single<BranchInfo>

    fun distanceTo(other: Float?): Double
}
