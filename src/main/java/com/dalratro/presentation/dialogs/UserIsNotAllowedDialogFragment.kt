/*
 * Tells the user they cannot check in for a pickup, shows the branch hours as the message and
 * reports their choice to a CompletableObserver. create picks a title with or without the branch
 * name and passes the title, hours and two button labels to the base dialog. It then shows the
 * dialog and attaches a callback that completes the observer on confirm and signals an error on
 * decline. onCreateView then adds accessibility descriptions to the views the base class inflated.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import api.DialogCallback
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import resources.ResourceIds
import resources.Strings

internal class UserIsNotAllowedDialogFragment : BaseDialogFragment() {

    companion object {

        private val tag = UserIsNotAllowedDialogFragment::class.java.simpleName

        fun create(
            branchName: String,
            branchHours: String,
            positiveAction: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ): BaseDialogFragment {

            val dialog = UserIsNotAllowedDialogFragment()

            // An empty branch name selects the generic title. A name such as "Main St" selects the
            // branch variant and fills its format argument.
            val title =
                if (branchName.isNotEmpty()) context.getString(
                    Strings.dalratro_pickup_order_no_check_in_allowed_with_branch,
                    branchName
                ) else context.getString(
                    Strings.dalratro_pickup_order_no_check_in_allowed
                )

            dialog.arguments = BaseDialogFragment.createArguments(
                title, branchHours,
                context.getString(Strings.dalratro_pickup_dialog_user_not_allowed_action),
                context.getString(Strings.dalratro_pickup_dialog_user_not_allowed_action_highlighted)
            )

            dialog.show(fragmentManager, tag)

            dialog.setDialogCallback(object : DialogCallback {

                override fun onDeclined() {
                    // Declining ends the observer through onError with this message, so any
                    // onError handler runs for this choice too.
                    positiveAction.onError(Throwable("User decided to call branch."))
                }

                override fun onConfirmed() {
                    positiveAction.onComplete()
                }
            })

            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The base class has to build its view first, because the lookups below go through
        // dialogView and not through the returned view.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Accessibility descriptions for the base dialog's buttons and texts
        val cancelButton = dialogView?.findViewById<Button>(ResourceIds.btnHighlightedAction)
        cancelButton?.contentDescription = context?.getString(Strings.accessibility_dialog_highlighted_action)

        // The regular action button gets the general action description, and the highlighted one
        // above gets its own.
        val goToShopButton = dialogView?.findViewById<Button>(ResourceIds.btnRegularAction)
        goToShopButton?.contentDescription = context?.getString(Strings.accessibility_dialog_action)

        val infoTitleText = dialogView?.findViewById<TextView>(ResourceIds.tvTitle)
        infoTitleText?.contentDescription = context?.getString(Strings.accessibility_dialog_title)

        val infoSubtitleText = dialogView?.findViewById<TextView>(ResourceIds.tvSubtitle)
        infoSubtitleText?.contentDescription = context?.getString(Strings.accessibility_dialog_subtitle)

        // Descriptions are set through safe calls on dialogView after the base class builds its
        // view. Any lookup that returns null is skipped without error.
        return view
    }
}
