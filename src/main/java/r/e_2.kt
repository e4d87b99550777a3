package r

import android.widget.EditText
import com.afollestad.materialdialogs.utils.MDUtil

/**
 * material-dialogs MDUtil under its shortened name; v is its textChanged listener extension.
 */
object e_2 {
    /** textChanged: [callback] gets the new text after each change. */
    fun EditText.v(callback: (CharSequence) -> Unit) {
        val editText = this
        with(MDUtil) {
            editText.textChanged(callback)
        }
    }
}
