/*
 * Prompts the user to sign in, with a title built from the stored feature title, and reports the
 * choice through a CompletableObserver: accepting completes it and declining signals an error.
 * onCreateView also sets accessibility content descriptions on both action buttons and the title
 * before handing view creation to BaseDialogFragment.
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
import preferences.AppPreferences
import app.locator.ServiceLocator
import dalratro.R
import io.reactivex.rxjava3.core.CompletableObserver
import java.util.Locale

class MustSignInDialogFragment : BaseDialogFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Each lookup uses null-safe calls, so if getContentView() or context is null at this
        // point the description stays unset and no exception is thrown.
        getContentView()
                ?.findViewById<Button>(R.id.btnDialogAction)
                ?.contentDescription = context?.getString(R.string.must_sign_in_action_content_description)
        getContentView()
                ?.findViewById<Button>(R.id.btnDialogActionHighlighted)
                ?.contentDescription = context?.getString(R.string.must_sign_in_action_highlighted_content_description)
        getContentView()
                ?.findViewById<TextView>(R.id.tvDialogTitle)
                ?.contentDescription = context?.getString(R.string.must_sign_in_title_content_description)

        // The returned view is whatever the base class builds; the lines above only change the
        // view that getContentView() returns.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Each outcome makes one terminal call on the observer, with a fixed message on decline.
     */
    private class MustSignInCallbackForwarder(private val signIn: CompletableObserver) : DialogCallback {
        override fun onDeclined() {
            signIn.onError(Throwable("User did not want to sign in"))
        }

        override fun onAccepted() {
            signIn.onComplete()
        }
    }

    companion object {
        private val TAG = MustSignInDialogFragment::class.java.simpleName

        fun newInstance(
            signIn: CompletableObserver,
            context: Context,
            fragmentManager: FragmentManager
        ) : BaseDialogFragment {
            val instance = MustSignInDialogFragment()
            val dockisde = ServiceLocator.get(AppPreferences::class.java)
            // Falls back to "dalratro pickup" when no title is stored. The title is lowercased
            // with the default locale to fit the sentence.
            val dalratroTitle = dockisde.getDalratroTitle(context)?.lowercase(Locale.getDefault()) ?: "dalratro pickup"

            // Only the title and the two action labels are passed; no message argument is given.
            instance.arguments = BaseDialogFragment.createArguments(
                title = String.format(context.getString(R.string.dalratro_pickup_dialog_must_sign_in_title), dalratroTitle),
                action = context.getString(R.string.dalratro_pickup_dialog_must_sign_in_action),
                highlightedAction = context.getString(R.string.dalratro_pickup_dialog_must_sign_in_action_highlighted)
            )

            instance.show(fragmentManager, TAG)

            val mustSignInCallbackForwarder = MustSignInCallbackForwarder(signIn)

            instance.attachCallback(mustSignInCallbackForwarder)

            return instance
        }
    }
}
