/*
 * Runs a camera QR scanner for payments and opens the payment summary screen when a decoded code
 * passes the view model's validation. Results from the scanner library reach barcodeCallback,
 * which pauses decoding, shows a waiting indicator and either launches PaymentSummaryActivity or
 * shows an error dialog that resumes scanning. Two tabs switch between decoding every frame and
 * decoding only when the scan-once button is pressed. Torch and debug codes come through the view
 * model's LiveData, which the view observes from onViewCreated.
 */
package com.elvevo.presentation.qrscan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.es.CEdev.customViews.ErrorDialogFragment
import com.es.CEdev.framework.BaseFragment
import com.es.CEdev.framework.Frame
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.elvevo.presentation.paymentsummary.PaymentSummaryActivity
import app.contractor.EntitlementPopUpController
import databinding.ScanQrPaymentBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import payments.R

/**
 * Fragment that handles QR code scanning functionality for payments.
 */
class ScanQrPaymentFragment : BaseFragment() {

    /**
     * Companion object for creating instances of [ScanQrPaymentFragment].
     */
    companion object {

        private val TAG = ScanQrPaymentFragment::class.java.getSimpleName()

        fun createInstance(): ScanQrPaymentFragment {
            return ScanQrPaymentFragment()
        }


    }

    /**
     * Injected through Koin and used only to show and dismiss the waiting indicator around
     * validation.
     */
    private val paymentSdk: EntitlementPopUpController by inject()

    // Declare binding globally
    private lateinit var binding: ScanQrPaymentBinding

    private val viewModel: ScanQrViewModel by viewModel()
    /**
     * Mirrors the scanner's real torch state; only the torch listener writes it, and toggleTorch
     * reads it to pick a direction.
     */
    private var torchOn = false
    private lateinit var rootView: View

    /**
     * Called to create the fragment's view hierarchy.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScanQrPaymentBinding.inflate(inflater, container, false)
        rootView = binding.getRoot()
        return rootView
    }

    /**
     * Called after the view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBarcodeScanner()
        setupScanOnceButton()
        setupClickListeners()
        // Any torchToggle emission flips the torch, so a menu click that always posts true still
        // turns it off when it is on.
        viewModel.torchToggle.observe(viewLifecycleOwner) { isTorchOn: Boolean -> this.toggleTorch(isTorchOn) }
        viewModel.qrCodeResult.observe(
            viewLifecycleOwner,
            Observer { qrCode: String -> this.onQrCodeScanned(qrCode) })
    }

    /**
     * Toggle the torch (flashlight) on or off.
     */
    private fun toggleTorch(isTorchOn: Boolean) {
        // The observed value is not consulted; the direction comes from torchOn, which the
        // listener in setupBarcodeScanner keeps in step with the hardware.
        if(torchOn) binding.barcodeScanner.setTorchOff() else binding.barcodeScanner.setTorchOn()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_scan_qr_payment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the view model a lifecycle observer so its ON_RESUME handler can post a
        // debug-panel code into qrCodeResult, which onQrCodeScanned then consumes.
        lifecycle.addObserver(viewModel)
    }

    /**
     * Called when the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        pauseScanner()
    }

    /**
     * Callback for requesting permissions.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 0 is the one requestCameraPermission uses; an empty grantResults means the request
        // was interrupted, so it is asked again. Any other outcome, granted or denied, resumes the
        // scanner.
        if (requestCode == 0 && grantResults.size == 0) {
            requestCameraPermission()
        } else {
            resumeScanner()
        }
    }

    /**
     * Called when the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        resumeScanner()
    }

    /**
     * Handle the scanned QR code.
     */
    private fun onQrCodeScanned(qrCode: String?) {
        // Skips validation and launches the summary directly, then closes the host activity so
        // returning does not land back on the scanner.
        startPaymentSummary(qrCode!!)
        activity?.finish()
    }

    /**
     * Pause the barcode scanner.
     */
    private fun pauseScanner() {
        binding.barcodeScanner.pause()
    }

    /**
     * Resume the barcode scanner.
     */
    private fun resumeScanner() {
        binding.barcodeScanner.resume()
    }

    /**
     * Set up the barcode scanner and permissions.
     */
    private fun setupBarcodeScanner() {
        // Restricting the decoder to QR_CODE keeps other barcode formats from ever reaching the
        // callbacks.
        binding.barcodeScanner.barcodeView.setDecoderFactory(DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE)))

        binding.barcodeScanner.initializeFromIntent(activity?.intent)
        // Starts in continuous mode to match the tab that setupClickListeners selects by default.
        binding.barcodeScanner.decodeContinuous(barcodeCallback)

        // Posting keeps torchState correct even if the listener fires off the main thread; the
        // activity observes it to tint the menu icon.
        binding.barcodeScanner.setTorchListener(object : DecoratedBarcodeView.TorchListener {
            override fun onTorchOn() {
                torchOn = true
                viewModel.torchState.postValue(true)
            }

            override fun onTorchOff() {
                torchOn = false
                viewModel.torchState.postValue(false)
            }
        })

        // Runs only when permission is missing; the answer arrives in onRequestPermissionsResult.
        requestCameraPermission()
    }

    /**
     * Discards every result; manual mode decodes into this so frames keep flowing while nothing is
     * acted on until scan-once is pressed.
     */
    internal class ResultCallback : BarcodeCallback {
        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
            // No action required.
        }

        override fun barcodeResult(result: BarcodeResult) {
            // No action required.
        }
    }

    /**
     * Request camera permission if the activity and context are available.
     */
    private fun requestCameraPermission() {
        // Checking context and activity first keeps requireContext and requireActivity from
        // throwing when the fragment is detached.
        if (context != null && activity != null && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf<String>(
                    Manifest.permission.CAMERA
                ), 0
            )
        }
    }

    private fun onFirstButtonClick(view: View) {
        selectFirstOption()
        startScanning()
    }

    private fun onSecondButtonClick(view: View) {
        selectSecondOption()
        // Replaces the active callback with emptyCallback, so automatic decodes are ignored until
        // onScanOnceClick installs barcodeCallback.
        startScanningSilently()
    }

    private fun selectFirstOption() {
        binding.scanOnceButton.setVisibility(View.GONE)
        binding.continuousScanTab.setBackground(resources.getDrawable(R.drawable.continuous_tab_selected, context?.getTheme()))
        binding.continuousScanTab.setTextColor(Color.WHITE)
        binding.manualScanTab.setBackground(resources.getDrawable(R.drawable.manual_tab_unselected, context?.getTheme()))
        binding.manualScanTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.scan_tab_text))
    }

    private fun selectSecondOption() {
        binding.scanOnceButton.setVisibility(View.VISIBLE)
        binding.manualScanTab.setBackground(resources.getDrawable(R.drawable.manual_tab_selected, context?.getTheme()))
        binding.manualScanTab.setTextColor(Color.WHITE)
        binding.continuousScanTab.setBackground(resources.getDrawable(R.drawable.continuous_tab_unselected, context?.getTheme()))
        binding.continuousScanTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.scan_tab_text))
    }

    private fun setupScanOnceButton() {
        binding.scanOnceButton.setOnClickListener { view: View -> this.onScanOnceClick(view) }
    }

    private fun onScanOnceClick(view: View) {
        // decodeSingle delivers one result to barcodeCallback and then stops decoding.
        binding.barcodeScanner.decodeSingle(barcodeCallback)
    }

    private fun startScanning() {
        binding.barcodeScanner.decodeContinuous(barcodeCallback)
    }

    private fun startScanningSilently() {
        binding.barcodeScanner.decodeContinuous(emptyCallback)
    }

    /**
     * Both callbacks are initialised at construction, before onViewCreated first uses them.
     */
    private val emptyCallback: BarcodeCallback = ResultCallback()

    /**
     * Callback for handling barcode scanning.
     */
    private val barcodeCallback: BarcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            // Pausing first stops further frames from triggering a second validation or launch
            // while this code is handled.
            pauseScanner()
            handleQrCode(result.text)
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
            // No action required.
        }
    }

    /**
     * Handle the scanned QR code.
     */
    private fun handleQrCode(qrCodeData: String) {
        // The cast assumes the host activity is a Frame, as ScannerQrPaymentActivity is.
        paymentSdk.showWaiting(activity as Frame)
        val isQrCodeValid = viewModel.isQrCodeValid(qrCodeData)
        if (isQrCodeValid) {
            // The scanner stays paused after a valid code; the launched summary takes over and
            // onResume resumes scanning on return.
            startPaymentSummary(qrCodeData)
            paymentSdk.dismissWaiting()
        } else {
            paymentSdk.dismissWaiting()
            showErrorDialog()
        }
    }

    private fun showErrorDialog() {
        if (context != null) {
            // Hands resumeScanner to the dialog as its callback, the only path that restarts
            // decoding after an invalid code.
            ErrorDialogFragment.show(
                parentFragmentManager,
                context!!.getString(R.string.fragment_scan_qr_payment_error_dialog_title),
                context!!.getString(R.string.fragment_scan_qr_payment_error_dialog_button_text),
                this::resumeScanner
            )
        }
    }

    private fun setupClickListeners() {
        // Applies the continuous-tab styling and hides the scan-once button before any click,
        // matching the continuous decode started earlier.
        selectFirstOption()
        binding.continuousScanTab.setOnClickListener { view: View -> this.onFirstButtonClick(view) }
        binding.manualScanTab.setOnClickListener { view: View -> this.onSecondButtonClick(view) }
    }

    /**
     * Start the Payment Summary activity.
     */
    private fun startPaymentSummary(qrCode: String) {
        // When the fragment is detached nothing is launched, and the caller carries on regardless.
        if (context != null && getActivity() != null) {
            getActivity()!!.startActivity(
                PaymentSummaryActivity.Launcher.newIntent(
                    context!!,
                    qrCode
                )
            )
        }
    }
}
