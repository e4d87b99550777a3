package util

import android.content.Context
import app.contractor.web.RequiredFieldUtils as FieldLabels

/**
 * Marks form fields as required.
 */
object RequiredFieldUtils {

    /** The hint followed by the coloured required-field bullet (no bullet without a context). */
    @JvmStatic
    fun markRequired(context: Context?, hint: String?): CharSequence = FieldLabels.buildLabel(context, hint)
}
