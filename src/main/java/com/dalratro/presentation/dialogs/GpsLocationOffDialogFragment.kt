/*
 * BaseDialogFragment subclass that adds only a TAG constant and no behavior.
 */
package com.dalratro.presentation.dialogs

import com.es.CEdev.customViews.BaseDialogFragment

class GpsLocationOffDialogFragment : BaseDialogFragment() {
    companion object {
        private val TAG = GpsLocationOffDialogFragment::class.java.simpleName
    }
}
