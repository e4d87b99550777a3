package validation

import android.content.Context
import com.es.CEdev.R
import com.google.android.material.textfield.TextInputLayout

/**
 * Checks form fields and shows the problem on the field.
 */
object FieldValidator {

    /**
     * Whether the field's text (trimmed) has between min and max characters. Otherwise the field
     * shows an error naming the bound it misses; a valid field's error is cleared.
     */
    @JvmStatic
    fun validateLength(context: Context, layout: TextInputLayout, min: Int, max: Int): Boolean {
        val length = layout.editText?.text?.toString()?.trim()?.length ?: 0
        val valid = length in min..max
        layout.error = when {
            length < min -> context.getString(R.string.form_min_length_message, min)
            length > max -> context.getString(R.string.form_max_length_message, max)
            else -> null
        }
        layout.isErrorEnabled = !valid
        return valid
    }
}
