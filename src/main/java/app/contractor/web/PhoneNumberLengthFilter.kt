package app.contractor.web

import android.text.InputFilter
import android.text.Spanned

class PhoneNumberLengthFilter : InputFilter {
    private val maxLength = 10

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        val inputString = dest?.toString()?.replaceRange(dstart, dend, source?.subSequence(start, end) ?: "")
        // Brackets, spaces and dashes are ignored, so "(123) 456-7890" counts as 10 characters.
        val actualLength = inputString?.replace("(", "")?.replace(")", "")?.replace(" ", "")?.replace("-", "")?.length
        // Returning "" rejects the typed text when the result would exceed the limit; null accepts it
        // unchanged.
        return if (actualLength != null && actualLength > maxLength) "" else null
    }
}
