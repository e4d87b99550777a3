/*
 * Finds nearby branches through the branch source and replaces each null coordinate with the
 * source's stored value, independently of the other.
 */
package app.usecase

import app.branch.BranchInfo
import app.repository.BranchSource
import io.reactivex.rxjava3.core.Single

class BranchLocatorImpl(
    private val branchInformationRepository: BranchSource
) : BranchLocator {
    override fun findBranches(longitude: Double?, latitude: Double?, radius: Int): Single<BranchInfo> =
        branchInformationRepository.getNearbyBranches(
            latitude ?: branchInformationRepository.latitude,
            longitude ?: branchInformationRepository.longitude,
            radius
        )
}
