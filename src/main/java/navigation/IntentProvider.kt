package navigation

import android.content.Intent

/**
 * Supplies the intent of a screen chosen by the app's configuration.
 */
interface IntentProvider {

    fun createIntent(): Intent
}
