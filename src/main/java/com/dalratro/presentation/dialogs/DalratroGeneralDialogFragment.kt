/*
 * Shows a caller-supplied message whose only labelled button is the highlighted action, and turns
 * the user's choice into a CompletableObserver signal for a retry flow. No second text or action
 * text is passed, only the highlighted one.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.dalratro.R
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import api.DialogCallback

class DalratroGeneralDialogFragment : BaseDialogFragment() {

  companion object {
    private val tag = DalratroGeneralDialogFragment::class.java.simpleName

    fun create(
      context: Context,
      message: String,
      fragmentManager: FragmentManager,
      retry: CompletableObserver
    ): BaseDialogFragment {
      val fragment = DalratroGeneralDialogFragment()
      val actionText = context.getString(R.string.dalratro_ticket_number_action_highlighted)
      fragment.arguments = buildArguments(
        message,
        null,
        null,
        actionText
      )
      fragment.show(fragmentManager, tag)
      fragment.setCallback(
        object: DialogCallback {
          override fun onConfirm() {
            // Confirming signals an error and cancelling completes the observer, which is the
            // opposite of the cancel-pickup dialog's mapping.
            retry.onError(Throwable("No highlighted button shown to user."))
          }
          override fun onCancel() {
            retry.onComplete()
          }
        })
      return fragment
    }
  }
}
