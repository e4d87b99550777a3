/*
 * Sets the text of a dialog's message TextView and can make links in it clickable. enableLinks
 * switches on HTML parsing, and setMessage reads that switch when it runs, so enableLinks must be
 * called first.
 */
package app.dialog

import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.StringRes
import dialogs.AlertDialogBuilder
import links.LinkTransformationMethod
import resources.MessageResources

class DialogMessageView(
    private val dialog: AlertDialogBuilder,
    private val messageTextView: TextView
) {
    // Once links are enabled, message text is rendered as HTML.
    private var linkified = false

    /**
     * Returns this so calls can be chained. A link handler, if one is given, is installed as a
     * transformation method.
     */
    fun enableLinks(onLink: ((String) -> Unit)? = null): DialogMessageView {
        linkified = true
        if (onLink != null) messageTextView.transformationMethod = LinkTransformationMethod(onLink)
        messageTextView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    private fun formatText(sequence: CharSequence?, html: Boolean): CharSequence? {
        if (sequence == null) return null
        return if (html) Html.fromHtml(sequence.toString()) else sequence
    }

    fun setMessage(@StringRes messageId: Int?, message: CharSequence?) {
        // A literal message takes priority; when it is null, the text is looked up by resource id
        // through MessageResources using the same HTML setting.
        messageTextView.text = formatText(message, linkified) ?: MessageResources.text(dialog, messageId, linkified = linkified)
    }
}
