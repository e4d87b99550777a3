package o

import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import e.c_2

/**
 * lifecycleOwner of material-dialogs under its shortened name: the dialog is dismissed when
 * [owner] is destroyed.
 */
fun c_2.a(owner: LifecycleOwner): c_2 {
    dialog.lifecycleOwner(owner)
    return this
}
