package links

import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.view.View

/**
 * Shows a text's links as usual but hands a tapped link's URL to [onLink] instead of opening it.
 */
class LinkTransformationMethod(private val onLink: (String) -> Unit) : TransformationMethod {

    override fun getTransformation(source: CharSequence?, view: View?): CharSequence? {
        if (source !is Spanned) return source
        val spannable: Spannable = SpannableString(source)
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val flags = spannable.getSpanFlags(span)
            spannable.removeSpan(span)
            spannable.setSpan(CallbackUrlSpan(span.url, onLink), start, end, flags)
        }
        return spannable
    }

    override fun onFocusChanged(
        view: View?,
        sourceText: CharSequence?,
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
    }

    /** A link span that reports its URL instead of opening it. */
    private class CallbackUrlSpan(url: String, private val onLink: (String) -> Unit) : URLSpan(url) {
        override fun onClick(widget: View) {
            onLink(url)
        }
    }
}
