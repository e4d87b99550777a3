package resources

import android.text.Html
import androidx.annotation.StringRes
import dialogs.AlertDialogBuilder

/** Reads a dialog's message text from the app's string resources. */
object MessageResources {

    /**
     * The text of [messageId] read through the dialog's context, parsed as HTML when [linkified]
     * (as DialogMessageView renders messages once links are on). A null id gives null.
     */
    fun text(dialog: AlertDialogBuilder, @StringRes messageId: Int?, linkified: Boolean = false): CharSequence? {
        if (messageId == null) return null
        val context = dialog.context
        return if (linkified) Html.fromHtml(context.getString(messageId)) else context.getText(messageId)
    }
}
