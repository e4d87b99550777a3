package com.es.CEdev.customViews

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * One-button error dialog; the button (or back) runs the given action once and closes it.
 */
class ErrorDialogFragment : DialogFragment() {

    private var action: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        return AlertDialog.Builder(requireContext())
            .setMessage(args.getString(KEY_MESSAGE))
            .setPositiveButton(args.getString(KEY_BUTTON_TEXT)) { _, _ -> runAction() }
            .create()
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        runAction()
    }

    private fun runAction() {
        val pending = action
        action = null
        pending?.invoke()
    }

    companion object {
        private const val TAG = "ErrorDialogFragment"
        private const val KEY_MESSAGE = "error_dialog_message"
        private const val KEY_BUTTON_TEXT = "error_dialog_button_text"

        /**
         * Creates and shows the dialog.
         *
         * @param action run when the user closes the dialog; null closes it only
         */
        @JvmStatic
        fun newInstance(
            fragmentManager: FragmentManager,
            message: String,
            buttonText: String,
            action: (() -> Unit)?
        ): ErrorDialogFragment {
            val dialog = ErrorDialogFragment()
            dialog.arguments = Bundle().apply {
                putString(KEY_MESSAGE, message)
                putString(KEY_BUTTON_TEXT, buttonText)
            }
            dialog.action = action
            dialog.show(fragmentManager, TAG)
            return dialog
        }

        /** Creates and shows the dialog; the action runs when the user closes it. */
        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            message: String,
            buttonText: String,
            action: () -> Unit
        ): ErrorDialogFragment = newInstance(fragmentManager, message, buttonText, action)
    }
}
