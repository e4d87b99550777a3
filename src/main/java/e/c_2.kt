package e

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog

/**
 * material-dialogs MaterialDialog under its shortened name: D sets the message, z the positive
 * button, d the corner radius; show and dismiss as usual.
 */
class c_2(context: Context) {

    /** The material-dialogs dialog this one hands on to. */
    val dialog: MaterialDialog = MaterialDialog(context)

    /** message */
    fun D(messageRes: Int): c_2 {
        dialog.message(messageRes)
        return this
    }

    /** positiveButton; [click] receives this dialog. */
    fun z(textRes: Int, click: (c_2) -> Unit): c_2 {
        dialog.positiveButton(textRes) { click(this) }
        return this
    }

    /**
     * cornerRadius, from [literalDp] or a dimension resource; a resource of another type leaves
     * the theme's radius in place.
     */
    fun d(literalDp: Float?, res: Int?): c_2 {
        val isDimension = res != null &&
            dialog.context.resources.getResourceTypeName(res) == "dimen"
        if (literalDp != null || isDimension) {
            dialog.cornerRadius(literalDp, if (isDimension) res else null)
        }
        return this
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
