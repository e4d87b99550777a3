/*
 * Tracks whether an entitlement wait is in progress and toggles an overlay or splash on the
 * activity that started it. showWaiting remembers the activity, records the state in both the
 * waiting flag and waitingSubject, hides the soft keyboard and calls the show method that matches
 * the activity's type. dismissWaiting reverses the state and the visual, by default on the
 * remembered activity, which is what dismissCurrentWaiting relies on.
 */
package app.contractor

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.drawer.BaseMenuActivity
import app.drawer.BaseOverlayActivity
import com.es.CEdev.activities.OnboardActivity
import resources.R
import xn.b_2

class EntitlementPopUpController(context: Context) {
    private val waitingTitle: String
    private val waitingMessage: String
    private var waiting: Boolean
    val isWaiting: Boolean
        get() = waiting

    val waitingSubject: b_2<Boolean>
    /**
     * Set only by showWaiting and never cleared, so dismissCurrentWaiting after an earlier show
     * still targets that activity.
     */
    private var activity: Activity? = null

    init {
        waitingTitle = context.getString(R.string.entitlement_pop_up_waiting_for_title)
        waitingMessage = context.resources.getString(R.string.entitlement_pop_up_waiting_for_text)
        waiting = false
        waitingSubject = b_2.P()
    }

    fun showWaiting(activity: Activity?) {
        this.activity = activity
        waitingSubject.onNext(true)
        waiting = true
        // A null activity fails this cast before the window is touched
        val inputManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            activity!!.window.decorView.windowToken,
            0
        )
        // Only the first matching type is used; other activity types get no overlay but still have
        // the keyboard hidden.
        if (activity is BaseMenuActivity) {
            (activity as BaseMenuActivity).showOverlayImage(true)
        } else if (activity is BaseOverlayActivity) {
            activity.setOverlayVisible(true)
        } else if (activity is OnboardActivity) {
            activity.setSplashVisible(true)
        }
    }

    fun dismissWaiting(activity: Activity? = this.activity) {
        waitingSubject.onNext(false)
        waiting = false
        if (activity is BaseMenuActivity) {
            activity.showOverlayImage(false)
        } else if (activity is BaseOverlayActivity) {
            activity.setOverlayVisible(false)
        } else if (activity is OnboardActivity) {
            activity.setSplashVisible(false)
        }
    }

    fun dismissCurrentWaiting() {
        dismissWaiting()
    }
}
