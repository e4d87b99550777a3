package app.contractor.web

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telephony.PhoneNumberUtils
import java.util.Locale

fun formatPhone(phone: String): String {
    // Any exception returns the input unchanged.
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Formats using the default locale's country as the region.
            PhoneNumberUtils.formatNumber(phone, Locale.getDefault().country)
        } else {
            PhoneNumberUtils.formatNumber(phone)
        }
    } catch (ex: Exception) {
        phone
    }
}

fun stripSeparators(phone: String): String {
    val result =
        try {
            // A null result falls back to the original input.
            PhoneNumberUtils.stripSeparators(phone) ?: phone
        } catch (ex: Exception) {
            phone
        }
    return result
}

fun dialIntent(phoneNumber: String): Intent =
    Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))

/**
 * The phone helpers above under the names their callers use (HtmlTextUtils.x from Kotlin and Java),
 * plus the intent that opens a web address.
 */
object HtmlTextUtils {

    /** Same as [formatPhone]. */
    @JvmStatic
    fun format(phone: String): String = formatPhone(phone)

    /** Same as [stripSeparators]. */
    @JvmStatic
    fun strip(phone: String): String = stripSeparators(phone)

    /** Same as [stripSeparators]. */
    @JvmStatic
    fun stripSeparatorsFromNumber(phone: String): String = stripSeparators(phone)

    /** Same as the top-level dialIntent: opens the dialer with the number filled in. */
    @JvmStatic
    fun dialIntent(phoneNumber: String): Intent = app.contractor.web.dialIntent(phoneNumber)

    /** Opens [url] in whatever app handles web addresses. */
    @JvmStatic
    fun openUrlIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
}
