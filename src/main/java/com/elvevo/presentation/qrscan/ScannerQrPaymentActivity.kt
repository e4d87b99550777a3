package com.elvevo.presentation.qrscan

import app.usecase.AnalyticsTracker
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.es.CEdev.framework.BaseFragment
import com.es.CEdev.framework.Frame
import org.koin.androidx.viewmodel.ext.android.viewModel
import payments.R
import api.ValidationListener

/**
 * ScannerQrPaymentActivity is responsible for hosting the QR code scanning experience within the app.
 * It extends [Frame] and implements [ValidationListener].
 */
class ScannerQrPaymentActivity : Frame(), ValidationListener {

    // ViewModel for QR scanning functionality
    private val viewModel: ScanQrViewModel by viewModel()

    /**
     * Creates the fragment responsible for scanning the QR code.
     *
     * @return [BaseFragment] A new instance of [ScanQrPaymentFragment].
     */
    private fun createScannerFragment(): BaseFragment {
        return ScanQrPaymentFragment.createInstance()
    }

    /**
     * Updates the menu icon tint based on the torch state (on or off).
     *
     */
    private fun updateTorchIcon(isTorchOn: Boolean) {
        // The !! throws if the item has no icon, so setupTorchMenuItem must have run first.
        // Wrapping lets the tint apply to this icon.
        val wrappedIcon: Drawable = DrawableCompat.wrap(printItem.icon!!)
        if (isTorchOn) {
            // When the torch is on, set the icon to white
            DrawableCompat.setTint(wrappedIcon, Color.WHITE)
        } else {
            // When the torch is off, set the icon to the default tint
            DrawableCompat.setTint(wrappedIcon, ContextCompat.getColor(this, R.color.black))
        }
        // Reassigned so the menu item shows the wrapped, tinted drawable.
        printItem.icon = wrappedIcon
    }

    /**
     * Sets up the torch toggle menu item.
     * This method shows the torch toggle menu item and sets the initial icon and tint based on the default state.
     */
    fun setupTorchMenuItem() {
        // The torch item starts black, matching the torch-off tint in updateTorchIcon.
        printItem.isVisible = true
        printItem.title = getString(R.string.torch)
        printItem.setIcon(R.drawable.ic_torch)
        // Apply default tint
        val wrappedIcon: Drawable = DrawableCompat.wrap(printItem.icon!!)
        DrawableCompat.setTint(wrappedIcon, ContextCompat.getColor(this, R.color.black))
        printItem.icon = wrappedIcon

        printItem.setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener onTorchMenuClick(item)
        }
    }

    /**
     * Handles the torch menu item click.
     * @param item The clicked menu item.
     * @return `false`, so the click is not consumed here.
     */
    private fun onTorchMenuClick(item: MenuItem): Boolean {
        // Toggle the torch state
        viewModel.torchToggle.postValue(true)
        // Always posts true; returning false leaves the click unconsumed, so onOptionsItemSelected
        // still receives it.
        return false
    }

    /**
     * Displays the QR code scanner fragment.
     */
    private fun showScannerFragment() {
        // Hides the share item while the scanner is shown.
        showShareItem = false
        beginTransaction(
            supportFragmentManager.beginTransaction(), createScannerFragment(),
            true, TAG, R.id.fragment_container
        )
    }

    /**
     * Called when the activity is created. Sets up UI elements and listeners.
     *
     * @param savedInstanceState [Bundle] containing the saved state of the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this
        // getLayoutId returns the toolbar view id here, not a layout resource, so findViewById
        // finds the toolbar.
        toolbar3 = findViewById(getLayoutId())
        setupToolbar(toolbar3)
        setToolbarTitle(resources.getString(R.string.qr_scan_container))

        supportActionBar?.setDisplayHomeAsUpEnabled(true) // Enable up button
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow) // Set custom back arrow icon

        setBackButtonText(getString(R.string.action_back))
        setMenuEnabled(false)
        if (savedInstanceState == null) showScannerFragment()

        // Observed with the activity as owner, so icon updates stop after destroy.
        viewModel.torchState.observe(this) { isTorchOn: Boolean ->
            updateTorchIcon(
                isTorchOn
            )
        }

    }

    /**
     * Shows the torch menu item once the options menu is created.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The base menu is built before the torch item is configured.
        super.onCreateOptionsMenu(menu)
        setupTorchMenuItem()
        return true
    }

    /**
     * Returns the id of the toolbar view.
     */
    override fun getLayoutId(): Int {
        return R.id.toolbar
    }

    /**
     * Called when the activity is resumed. Tracks the analytics event.
     */
    override fun onResume() {
        super.onResume()
        // Tracked on every resume, including returns from the payment summary.
        AnalyticsTracker.trackScreen("Pay Scan")
    }

    override fun onSuccess(info: String?) {
    }

    override fun onFailure(errorCode: String?) {
    }


    /**
     * Called when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    override fun onResult(result: Boolean?) {
    }

    companion object {
        private val TAG = ScannerQrPaymentActivity::class.java.simpleName
    }
}
