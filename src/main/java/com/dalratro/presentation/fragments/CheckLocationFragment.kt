/*
 * Checks that location can be used, leading the user through permission and device-location
 * prompts before reporting to a validation CompletableObserver. Each permissionsGranted emission
 * picks the first step: if granted, checkLocationState tests whether location is on; otherwise a
 * dialog asks the user to enable it and, on agreement, requests ACCESS_FINE_LOCATION. A granted
 * request leads back to checkLocationState, and when location is off a second dialog opens the
 * system location settings. onResume asks the view model to refresh on every resume, including the
 * return from settings. Any refusal, denial, missing context or view model error fails the
 * observer and dismisses.
 */
package com.dalratro.presentation.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalratro.presentation.dialogs.EnableLocationDialogFragment
import gm.ViewModelResolver
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import usecase.CalendarProvider

class CheckLocationFragment : BaseMessageFragment() {
    private val viewModel: CalendarProvider by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelResolver.getViewModel(this, CalendarProvider::class, null, null)
    }

    companion object {
        private val TAG = CheckLocationFragment::class.java.simpleName

        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckLocationFragment {
            // dismissOnPause is turned off because the flow leaves the screen for the permission
            // prompt and location settings and still needs this fragment on return.
            return BaseMessageFragment.create(
                CheckLocationFragment(),
                validationObserver,
                fragmentManager,
                TAG,
                dismissOnPause = false
            ) as CheckLocationFragment
        }

        /**
         * A false value means permission is missing, so the user is asked before any system prompt
         * appears.
         */
        private fun CheckLocationFragment.handlePermissionResult(areEnabled: Boolean) {
            if (areEnabled) {
                checkLocationState()
            } else {
                showEnableLocationDialog()
            }
        }

        /**
         * The cause is dropped; observers always receive this fixed message.
         */
        private fun CheckLocationFragment.handleError(error: Throwable) {
            validationObserver?.onError(
                Throwable(
                    message = "There was an error getting if permission is enabled or not"
                )
            )
            dismiss()
        }
    }

    /**
     * Reached only once permission is granted, either from handlePermissionResult or from a
     * granted request. It completes validation when location is on and otherwise asks the user to
     * turn it on.
     */
    private fun checkLocationState() {
        if (viewModel.isLocationEnabled()) {
            validationObserver?.onComplete()
            dismiss()
        } else {
            showGpsOffDialog()
        }
    }

    private fun openLocationSettings() {
        // Started without a result callback, so nothing here reacts directly to what the user does
        // in settings.
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private fun showEnableLocationDialog() {
        if (context != null) {
            EnableLocationDialogFragment.newInstance(
                object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onError(userDidNotWantToEnable: Throwable) {
                        validationObserver?.onError(userDidNotWantToEnable)
                        dismiss()
                    }

                    override fun onComplete() {
                        // The waiting indicator covers the system prompt and is dismissed only on
                        // the granted branch of onRequestPermissionsResult.
                        activity?.let { loadingIndicator.showWaiting(it) }
                        // Request code 200 must match the check in onRequestPermissionsResult, or
                        // the result is treated as a denial.
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            200
                        )
                    }
                },
                requireContext(),
                parentFragmentManager
            )
        } else {
            validationObserver?.onError(
                Throwable(
                    message = "Context or FragmentManager is null"
                )
            )
            dismiss()
        }
    }

    private fun showGpsOffDialog() {
        if (context != null) {
            GpsLocationOffDialogFragment.newInstance(
                object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    // Declining to turn location on fails validation with the dialog's own error.
                    override fun onError(userDidNotWantToEnable: Throwable) {
                        validationObserver?.onError(userDidNotWantToEnable)
                        dismiss()
                    }

                    override fun onComplete() {
                        // Neither completes nor dismisses, so the fragment stays open while the
                        // user is in settings.
                        openLocationSettings()
                    }
                },
                requireContext(),
                parentFragmentManager
            )
        } else {
            validationObserver?.onError(
                Throwable(
                    message = "Context or FragmentManager is null"
                )
            )
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each emission restarts the flow from handlePermissionResult, so a refresh that emits
        // again reruns the whole check.
        viewModel.permissionsGranted.observe(lifecycleOwner, Observer { handlePermissionResult(it) })
        viewModel.error.observe(lifecycleOwner, Observer { handleError(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // All four conditions must hold. An empty grantResults, which Android delivers when the
        // request is interrupted, counts as a denial, and only the first entry is read because a
        // single permission is requested.
        if (requestCode == 200
            && permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
            && grantResults.isNotEmpty()
            && grantResults.first() == PackageManager.PERMISSION_GRANTED
        ) {
            // Closes the indicator opened before requestPermissions, then goes on to check whether
            // device location is on.
            loadingIndicator.dismissWaiting()
            checkLocationState()
        } else {
            // Any other outcome, including a different request code, fails validation and closes
            // the fragment.
            validationObserver?.onError(Throwable(message = "User denied permissions"))
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the permission prompt or settings.
        viewModel.refresh()
    }

    // Removes an existing fragment with the same tag, then adds this one.
    override fun show(fragmentManager: FragmentManager, tag: String) {
        fragmentManager.findFragmentByTag(tag)?.let {
            fragmentManager.beginTransaction().remove(it).commit()
        }
        // Both transactions use commit and run later in order; the removal is queued first, so
        // only this fragment is left under the tag.
        fragmentManager.beginTransaction().add(this, tag).commit()
    }

}
