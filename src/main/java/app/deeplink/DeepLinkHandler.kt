package app.deeplink

import android.content.Context
import android.net.Uri

/**
 * Opens the app screen a deeplink names.
 */
interface DeepLinkHandler {

    /**
     * Opens what [uri] points at; nothing is opened when [context] or [uri] is null.
     */
    fun route(context: Context?, uri: Uri?)
}
