package app.azure

import config.AppConstants

/**
 * Addresses of the Azure-hosted authentication service.
 */
object AzureConstants {

    /** Base URL of the Azure authentication service: the app's configured back end. */
    @JvmField
    val AZURE_CURRENT_BASE_URL: String = AppConstants.backendUrl()
}
