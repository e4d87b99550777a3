package k

import android.view.View
import com.afollestad.materialdialogs.customview.customView
import e.c_2

/**
 * customView of material-dialogs under its shortened name: shows the layout [viewRes] or [view]
 * as the dialog body, in a scroll view when [scrollable].
 */
fun c_2.b(viewRes: Int?, view: View?, scrollable: Boolean): c_2 {
    dialog.customView(viewRes = viewRes, view = view, scrollable = scrollable)
    return this
}
