/*
 * Supplies the configured commerce base URL and a login path whose referer value is left for the
 * caller to append.
 */
package app.contractor.web

import config.AppConstants

class CommerceUrls {

    companion object {

        fun currentCommerceUrl(): String = AppConstants.BU_SPECIFIC_CURRENT_COMMERCE_URL

        fun loginPath() = "/customer/account/login/?referer="
    }
}
