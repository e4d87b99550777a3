/*
 * Base for headless fragments that run a short flow and report its outcome to a
 * CompletableObserver. The factory adds the fragment under a tag and then stores the observer and
 * the pause policy. Because a commit is scheduled rather than run at once, those fields are set
 * before onCreate runs. Subclasses report through validationObserver and then call dismiss, which
 * removes the fragment by the same tag. onPause also hides the loading indicator and dismisses
 * unless dismissOnPause is false.
 */
package com.dalratro.presentation.fragments

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.CompletableObserver
import org.koin.java.KoinJavaComponent
import app.contractor.EntitlementPopUpController
import io.reactivex.rxjava3.disposables.CompositeDisposable

open class BaseMessageFragment : Fragment() {
    protected var validationObserver: CompletableObserver?  = null
    protected var dismissOnPause = true
    /**
     * Holds subscriptions handed over by dialog observers in the subclasses; onDestroy clears it,
     * disposing them.
     */
    protected val disposables = CompositeDisposable()
    /**
     * Resolved from Koin on first use, so the lookup happens at most once per fragment.
     */
    protected val loadingIndicator: EntitlementPopUpController by lazy {
        KoinJavaComponent.get<EntitlementPopUpController>(EntitlementPopUpController::class.java)
    }
    /**
     * The fragment itself, so observers registered with it end when the fragment is destroyed.
     */
    protected val lifecycleOwner: LifecycleOwner by lazy { this }

    /**
     * Looks itself up by its own tag; if nothing is registered under it, for example after an
     * earlier dismiss, nothing happens.
     */
    fun dismiss() {
        parentFragmentManager.findFragmentByTag(tag)?.let {
            parentFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onPause() {
        super.onPause()
        loadingIndicator.dismissWaiting(activity)
        if (dismissOnPause){
            dismiss()
        }
    }

    /**
     * Two separate commits in this order, so at most one fragment stays registered under the tag.
     */
    protected open fun show(fragmentManager: FragmentManager, tag: String) {
        // remove any fragment already added under this tag
        fragmentManager.findFragmentByTag(tag)?.let {
            fragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
        fragmentManager
            .beginTransaction()
            .add(this, tag)
            .commit()
    }

    companion object BaseMessageFragmentFactory {
        fun create(
            fragment: BaseMessageFragment,
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager,
            tag: String,
            dismissOnPause: Boolean = true,
            extra: Boolean = true
        ) : BaseMessageFragment {
            fragment.show(fragmentManager, tag)
            fragment.validationObserver = validationObserver
            fragment.dismissOnPause = dismissOnPause
            return fragment
        }
    }
}
