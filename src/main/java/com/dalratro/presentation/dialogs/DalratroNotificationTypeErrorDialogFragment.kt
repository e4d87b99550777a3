/*
 * Shows a fixed notice that a notification type must be selected, with only a highlighted action
 * label. No callback is set, so dismissing it tells the caller nothing.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.dalratro.R
import com.es.CEdev.customViews.BaseDialogFragment

class DalratroNotificationTypeErrorDialogFragment : BaseDialogFragment() {

  companion object {
    private val tag = DalratroNotificationTypeErrorDialogFragment::class.java.simpleName

    fun create(
      context: Context,
      fragmentManager: FragmentManager
    ): BaseDialogFragment {
      val fragment = DalratroNotificationTypeErrorDialogFragment()
      val message = context.getString(R.string.dalratro_pickup_dialog_need_notification_selected_message)
      val actionText = context.getString(R.string.dalratro_pickup_need_notification_selected_message_action_highlighted)
      fragment.arguments = buildArguments(
        message,
        null,
        null,
        actionText
      )
      // The fragment is returned after show, so the caller can keep a handle on it or dismiss it
      // itself.
      fragment.show(fragmentManager, tag)
      return fragment
    }
  }
}
