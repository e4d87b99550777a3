/*
 * Exposes AppConstants.BU_SPECIFIC_CURRENT_API as a top-level string for this package.
 */
package app.cyvora

import config.AppConstants

val buSpecificCurrentApi: String = AppConstants.BU_SPECIFIC_CURRENT_API
