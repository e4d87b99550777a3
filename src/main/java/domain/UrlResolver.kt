package domain

import android.net.Uri
import config.AppConstants

/**
 * Turns a web-shop path into the address to open: absolute URLs stay as they are, paths are
 * resolved against the web shop of the configured back end.
 */
class UrlResolver {

    fun resolve(url: String): String {
        val parsed = Uri.parse(url)
        if (!parsed.scheme.isNullOrEmpty()) return url
        val base = AppConstants.BU_SPECIFIC_CURRENT_COMMERCE_URL.trimEnd('/')
        return if (url.startsWith("/")) base + url else "$base/$url"
    }
}
