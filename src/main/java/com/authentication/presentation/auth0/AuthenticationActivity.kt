/*
 * Starts sign-in on launch and closes once an outcome arrives. onCreate subscribes to six view
 * model LiveData fields before choosing a flow, so a result posted during launch still has an
 * observer. Links whose query contains type=employee get an e_2 from the view model and start the
 * activity its f call returns. All other launches go through the view model's authenticate.
 * Success, cancellation or a passwordless error finishes the activity; an error from the regular
 * flow shows a dialog and leaves it open.
 */
package com.authentication.presentation.auth0

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import gm.ViewModelResolver
import res.Strings
import app.contractor.web.DialogHelper
import z.e_2

class AuthenticationActivity : AppCompatActivity() {

    private var passwordlessLock: e_2? = null
    /**
     * Resolved on first use in onCreate; NONE skips locking because only the main thread reads it.
     */
    private val viewModel: AuthenticationViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelResolver.getViewModel(this, AuthenticationViewModel::class, null, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the view model receive this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        viewModel.userAuthenticated.observe(this, this::finishIfAuthenticated)
        viewModel.userNotAuthenticated.observe(this, this::showAuthenticationError)
        viewModel.userCanceled.observe(this, this::finishIfCanceled)
        viewModel.passwordlessLockResponse.observe(this, this::finishIfLoggedIn)
        viewModel.passwordlessLockError.observe(this, this::finishIfPasswordlessError)
        viewModel.passwordlessLockCancelled.observe(this, this::finishIfPasswordlessCanceled)

        // Employee links log in through the passwordless lock, everyone else through the regular flow.
        val deepLinkUri: Uri? = intent.data
        if (deepLinkUri?.query != null && deepLinkUri.query.toString().contains("type=employee")) {
            passwordlessLock = viewModel.createPasswordlessLock(this)
            startActivity(passwordlessLock?.f(this))
        } else {
            viewModel.authenticate(this)
        }
    }

    private fun finishIfAuthenticated(isUserAuthenticated: Boolean) {
        if (isUserAuthenticated) finish()
    }

    private fun showAuthenticationError(error: Throwable?) {
        DialogHelper.showDialog(this, Strings.ERROR, Strings.RELOAD)
    }

    private fun finishIfCanceled(userCanceled: Boolean) {
        if (userCanceled) finish()
    }

    private fun finishIfLoggedIn(didUserLogIn: Boolean) {
        if (didUserLogIn) finish()
    }

    private fun finishIfPasswordlessError(error: Throwable?) {
        if (error != null) finish()
    }

    /**
     * Finishes on any emission, whatever its value, including null.
     */
    private fun finishIfPasswordlessCanceled(ignored: Boolean?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field is set only on the employee path, so the safe call does nothing for regular
        // launches; nulling it drops the reference along with the activity.
        passwordlessLock?.g(this)
        passwordlessLock = null
    }
}
