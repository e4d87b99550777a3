package com.es.CEdev.customViews

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import api.DialogCallback
import com.es.CEdev.R

/**
 * Dialog with a title, an optional message and up to two buttons (a regular and a highlighted
 * one), reporting the user's answer to a [DialogCallback].
 */
open class BaseDialogFragment : DialogFragment() {

    /** The dialog's inflated view; null until [onCreateView] has run. */
    var dialogView: View? = null
        private set

    private var callback: DialogCallback? = null
    private var answered = false

    /** The dialog's inflated view; null until [onCreateView] has run. */
    fun getContentView(): View? = dialogView

    fun attachCallback(callback: DialogCallback) {
        this.callback = callback
    }

    fun setCallback(callback: DialogCallback) {
        this.callback = callback
    }

    fun setDialogCallback(callback: DialogCallback) {
        this.callback = callback
    }

    fun setButtonListener(callback: DialogCallback) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_base, container, false)
        dialogView = view
        val args = arguments ?: Bundle()

        bindText(view.findViewById(R.id.tvDialogTitle), args.getString(KEY_TITLE))
        bindText(view.findViewById(R.id.tvDialogMessage), args.getString(KEY_MESSAGE))

        val regular = view.findViewById<Button>(R.id.btnDialogAction)
        bindText(regular, args.getString(KEY_ACTION))
        regular?.setOnClickListener {
            notifyDeclined()
            dismissAllowingStateLoss()
        }

        val highlighted = view.findViewById<Button>(R.id.btnDialogActionHighlighted)
        bindText(highlighted, args.getString(KEY_HIGHLIGHTED_ACTION))
        highlighted?.setOnClickListener {
            notifyAccepted()
            dismissAllowingStateLoss()
        }
        return view
    }

    /** Back or a touch outside the dialog counts as declining. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        notifyDeclined()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialogView = null
    }

    private fun bindText(view: TextView?, text: String?) {
        if (view == null) return
        if (text.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    /** Reports the highlighted (positive) answer once, under each name callbacks listen to. */
    private fun notifyAccepted() {
        if (answered) return
        answered = true
        callback?.let {
            it.onAccepted()
            it.onConfirm()
            it.onConfirmed()
            it.onPositive()
        }
    }

    /** Reports the regular (negative) answer once, under each name callbacks listen to. */
    private fun notifyDeclined() {
        if (answered) return
        answered = true
        callback?.let {
            it.onDeclined()
            it.onCancel()
            it.onNegative()
        }
    }

    companion object {
        private const val KEY_TITLE = "dialog_title"
        private const val KEY_MESSAGE = "dialog_message"
        private const val KEY_ACTION = "dialog_action"
        private const val KEY_HIGHLIGHTED_ACTION = "dialog_highlighted_action"

        /**
         * Builds the dialog's arguments. [negativeAction] is another name for [action] and
         * [highlightedActionText] for [highlightedAction]; absent texts hide their views.
         */
        @JvmStatic
        fun createArguments(
            title: String? = null,
            message: String? = null,
            action: String? = null,
            highlightedAction: String? = null,
            negativeAction: String? = null,
            highlightedActionText: String? = null
        ): Bundle = Bundle().apply {
            putString(KEY_TITLE, title)
            putString(KEY_MESSAGE, message)
            putString(KEY_ACTION, action ?: negativeAction)
            putString(KEY_HIGHLIGHTED_ACTION, highlightedAction ?: highlightedActionText)
        }

        /** Positional form of [createArguments]. */
        @JvmStatic
        fun buildArguments(
            title: String?,
            message: String?,
            action: String?,
            highlightedAction: String?
        ): Bundle = createArguments(title, message, action, highlightedAction)
    }
}
