/*
 * A contract returning the current customer info or null, used by both account resolvers.
 */
package app.usecase

import com.selveno.domain.models.userInfo.CustomerInfoData

interface CustomerInfoProvider {
    operator fun invoke(): CustomerInfoData?
}
