/*
 * Shows the payment summary for one order inside the app's menu-drawer activity. A caller builds
 * the launch intent with newIntent, whose two extra keys must match the ones onCreate reads back
 * into orderId and standaloneFlow before the fragment is created from them. onCreate sets up the
 * toolbar and drawer, then adds the summary fragment only on a fresh start. Back handling splits
 * on standaloneFlow: a standalone visit pops normally and asks the view model to delete the QR
 * payment for the order, while any other visit starts the navigator's intent with a QR_PAYMENTS
 * landing type and clears every activity in the task.
 */
package com.elvevo.presentation.paymentsummary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.drawer.BaseMenuActivity
import common.R
import com.es.CEdev.framework.BaseFragment
import landing.LandingType
import api.ValidationListener
import analytics.Analytics
import navigation.MapIntentFactory
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PaymentSummaryActivity : BaseMenuActivity(), ValidationListener {

    private lateinit var orderId: String
    private var standaloneFlow: Boolean = false
    /**
     * Resolved from Koin on first access; LazyThreadSafetyMode.NONE skips locking, so this and the
     * view model lazy should only be touched from the main thread.
     */
    private val navigator: MapIntentFactory by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get(MapIntentFactory::class, null, null)
    }

    override fun onSuccess(value: String) {
    }

    override fun onFailure(value: String) {
    }

    override fun onAuthChanged(loggedIn: Boolean?) {
    }

    override fun getToolbarId(): Int = R.id.toolbar

    companion object Launcher {
        private val TAG = PaymentSummaryActivity::class.java.simpleName

        fun newIntent(
            context: Context,
            orderId: String,
            standaloneFlow: Boolean = false
        ): Intent {
            return Intent(context, PaymentSummaryActivity::class.java).apply {
                putExtra("payment_summary_id", orderId)
                putExtra("payment_standalone_flow", standaloneFlow)
            }
        }
    }

    private val viewModel: PaymentSummaryViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            PaymentSummaryViewModel::class,
            null,
            null
        )
    }

    private fun showSummaryFragment() {
        showShareItem = false
        replaceFragment(
            supportFragmentManager.beginTransaction(),
            createFragment(),
            true,
            TAG,
            R.id.fragment_container
        )
    }

    private fun createFragment(): BaseFragment {
        return PaymentSummaryFragment.newInstance(orderId, standaloneFlow)

    }

    override fun onBackPressed() {
        if(standaloneFlow){
            super.onBackPressed()
            viewModel.deleteQrPay(orderId)
        } else{
            val intent = navigator.createIntent().apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val bundle = Bundle().apply {
                putSerializable("landingTypeKey", LandingType.QR_PAYMENTS)
            }

            // The landing type travels nested inside a bundle under bundleKey rather than as a
            // direct extra on the intent.
            intent.putExtra("bundleKey", bundle)
            startActivity(intent)
            finishAffinity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        menuCreated = false
        toolbar3 = findViewById<Toolbar>(getToolbarId())
        setToolbar(toolbar3)
        showTitle(resources.getString(R.string.payment_summary_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        setHomeDescription(getString(R.string.back_description))
        setupDrawer(false)
        // Throws when the extras are absent or the id key is missing, so the activity cannot start
        // without an order.
        orderId = intent.extras?.getString("payment_summary_id") ?: throw IllegalArgumentException("payment_summary_id not passed")
        // getBoolean falls back to false for a missing key, so this throws only when the intent
        // carries no extras at all.
        standaloneFlow = intent.extras?.getBoolean("payment_standalone_flow") ?: throw IllegalArgumentException("payment_standalone_flow not passed")
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) showSummaryFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("Pay Details")
    }

}
