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
