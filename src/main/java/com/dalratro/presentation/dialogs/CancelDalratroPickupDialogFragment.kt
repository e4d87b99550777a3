/*
 * Asks the user to confirm cancelling a pickup and reports the answer through an RxJava
 * CompletableObserver. Confirming completes the observer, and declining sends it an error. The
 * message puts the stored title, lowercased, into a string resource. The dialog is shown first,
 * and its callback is attached after that.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.dalratro.R
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import java.util.Locale
import api.DialogCallback
import org.koin.java.KoinJavaComponent
import preferences.AppPreferences

class CancelDalratroPickupDialogFragment : BaseDialogFragment() {

  companion object {
    /**
     * The simple class name is the fragment manager tag, so a shown dialog can be found by it
     * later.
     */
    private val tag = CancelDalratroPickupDialogFragment::class.java.simpleName

    fun create(
      signIn: CompletableObserver,
      context: Context,
      fragmentManager: FragmentManager
    ): BaseDialogFragment {
      val fragment = CancelDalratroPickupDialogFragment()
      // A null stored title falls back to "dalratro pickup". A stored "Dalratro Pickup" becomes
      // "dalratro pickup" under the default locale.
      val title = KoinJavaComponent
        .get<AppPreferences>(AppPreferences::class.java)
        .getDalratroTitle(context)?.lowercase(Locale.getDefault()) ?: "dalratro pickup"
      val message = String.format(context.getString(R.string.dalratro_pickup_dialog_cancel_pickup_title), title)
      val actionText = context.getString(R.string.cancel_pickup_action)
      val highlightedText = context.getString(R.string.dalratro_pickup_dialog_cancel_pickup_action_highlighted)
      fragment.arguments = buildArguments(
        message,
        null,
        actionText,
        highlightedText
      )
      // show only commits a fragment transaction, so the dialog is normally not yet created when
      // setCallback runs just after it.
      fragment.show(fragmentManager, tag)
      fragment.setCallback(
        object: DialogCallback {
          override fun onConfirm() {
            signIn.onComplete()
          }
          override fun onCancel() {
            // Declining reaches the observer as an error, so a subscriber must read onError as the
            // user keeping the pickup, not as a failed request.
            signIn.onError(Throwable("User does not want to cancel"))
          }
        })
      return fragment
    }
  }
}
