/*
 * Builds a form label made of the given text, a space, and the required-field bullet string drawn
 * in the required-field color.
 */
package app.contractor.web

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import n3.ColorIds
import n3.StringIds

class RequiredFieldUtils {

    companion object {

        // Builds a label followed by the colored required-field bullet
        fun buildLabel(context: Context?, text: String?): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            builder.append(text)
            builder.append(" ")

            // Without a context the label is only the text and a trailing space, e.g. "Name ",
            // with no bullet.
            if (context != null) {
                val asterisk = context.getString(StringIds.required_field_bullet)
                val asterisInterrupter = SpannableStringBuilder(asterisk)
                // The color span covers the whole bullet string, from 0 to its length, with no
                // span flags.
                asterisInterrupter.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.required_field_bullet_color)),
                    0, asterisk.length,
                    0
                )
                builder.append(asterisInterrupter)
            }

            return builder
        }
    }
}
