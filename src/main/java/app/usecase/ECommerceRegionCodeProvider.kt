/*
 * Returns the repository's region code, requested with a true argument, only when the build's
 * brand code equals BrandCode.CE ignoring case. Any other brand gets null, which
 * RegionCodeValidator accepts.
 */
package app.usecase

import app.repository.UserRepository
import app.deeplink.BrandCode
import config.AppConstants

class ECommerceRegionCodeProvider(
    private val userRepository: UserRepository
) : RegionCodeProvider {
    override operator fun invoke(): String? {
        return if (AppConstants.BRAND_CODE.equals(
                BrandCode.CE.toString(),
                ignoreCase = true
            )
        ) {
            userRepository.getRegionCode(true)
        } else {
            null
        }
    }
}
