/*
 * Reads customer info straight from the user repository on each call; the result is null when the
 * repository holds none.
 */
package app.usecase

import app.repository.UserRepository
import com.selveno.domain.models.userInfo.CustomerInfoData

class CustomerInfoLoader(
    private val userRepository: UserRepository
) : CustomerInfoProvider {
    override operator fun invoke(): CustomerInfoData? = userRepository.customerInfo
}
