package formatting

import android.content.Context
import app.contractor.web.Utility
import java.text.NumberFormat

/**
 * Formats amounts of money for display.
 */
object PriceFormatter {

    /** The amount as currency in the app's locale, for example "$1,234.50". */
    @JvmStatic
    fun format(amount: Float, context: Context): String =
        NumberFormat.getCurrencyInstance(Utility.resolveLocale(context)).format(amount.toDouble())
}
