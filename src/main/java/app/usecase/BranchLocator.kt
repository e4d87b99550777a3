package app.usecase

import app.branch.BranchInfo
import io.reactivex.rxjava3.core.Single

/** Finds nearby branches by coordinates (null coordinates fall back to the repository's values). */
interface BranchLocator {
    /**
     * Radius is passed to the repository unchanged, in whatever units it expects.
     */
    fun findBranches(longitude: Double?, latitude: Double?, radius: Int): Single<BranchInfo>
}
