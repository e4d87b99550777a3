/*
 * Shows a payment summary and drives its checkout and order-list flows from the LiveData events of
 * PaymentSummaryViewModel. The summary id and standalone flag are read from the arguments in
 * onViewCreated, and the summary is reloaded on every resume. Continue either validates a guest's
 * typed email or asks the view model to check the guest email. A valid email leads to a hosted
 * form token, whose URL opens WebViewActivity. Loaded orders are cached, then an e-commerce check
 * decides how the list adapter renders them, and tapping an order loads and opens its detail. One
 * shared waiting indicator is shown before each request and dismissed by most result observers.
 */
package com.elvevo.presentation.paymentsummary

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.contractor.EntitlementPopUpController
import app.contractor.web.AppUtils
import com.es.CEdev.customViews.ErrorDialogFragment
import app.drawer.BaseMenuActivity
import com.es.CEdev.framework.BaseFragment
import com.elvevo.presentation.webpage.WebViewActivity
import com.selveno.domain.models.orders.ExpressOrder
import databinding.PaymentSummaryBinding
import payments.R
import adapters.OrderListAdapter
import ui.AppNavigator
import paymentmodel.OrderInfo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PaymentSummaryFragment : BaseFragment() {

    private lateinit var rootView: View
    private lateinit var paymentSummaryId: String
    /**
     * Passed on to WebViewActivity when the hosted form URL arrives.
     */
    private var isStandaloneFlow = false

    private lateinit var binding: PaymentSummaryBinding

    /**
     * Set by the onGuestUser observer, and read by the Continue click to decide whether the typed
     * email is validated first.
     */
    private var isGuestUser = false

    private val viewModel: PaymentSummaryViewModel by viewModel()
    private val progressHandler: EntitlementPopUpController by inject()
    private val navigator: AppNavigator by inject()

    /**
     * Holds the orders between onOrdersLoaded and the e-commerce answer; while it is null, both
     * e-commerce observers draw nothing.
     */
    private var orderList: List<OrderInfo>? = null

    override fun getLayoutId(): Int =
        R.layout.payment_summary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is a lifecycle observer, so it receives this fragment's lifecycle events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PaymentSummaryBinding.inflate(inflater, container, false)
        rootView = binding.root
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated, so paymentSummaryId is already set, and the summary reloads
        // each time the fragment comes back to the front, for example after the web page closes.
        viewModel.loadPaymentSummary(paymentSummaryId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing id throws during view creation; newInstance always puts both keys.
        paymentSummaryId = arguments?.getString(PAYMENT_SUMMARY_ID_ARG)
            ?: throw IllegalArgumentException("payment_summary_id not passed")

        // getBoolean returns false for a missing key, so this only throws when the whole arguments
        // bundle is null.
        isStandaloneFlow = arguments?.getBoolean(PAYMENT_STANDALONE_FLOW_ARG)
            ?: throw IllegalArgumentException("payment_standalone_flow not passed")

        // Requires the host activity to be a BaseMenuActivity; the indicator stays up until a load
        // observer dismisses it.
        progressHandler.showWaiting(activity as BaseMenuActivity)

        addEmailTextWatcher()

        binding.paymentSummaryContinue.setOnClickListener {
            progressHandler.showWaiting(activity as BaseMenuActivity)
            if (isGuestUser && !binding.etPaymentSummaryEmail.text.isNullOrBlank()) {
                viewModel.validateEmail(binding.etPaymentSummaryEmail.text.toString())
            } else {
                viewModel.checkGuestEmail()
            }
        }
        binding.paymentSummaryBackArrow.setOnClickListener {
            (activity as BaseMenuActivity).onBackPressed()
        }

        //payments link observers
        viewModel.onHostedFormTokenLoaded.observe(viewLifecycleOwner) { url ->
            if (url != null) {
                // Only a non-null URL is acted on; a null value leaves the indicator and screen
                // unchanged.
                progressHandler.dismissWaiting()
                context?.let {
                    startActivity(WebViewActivity.newIntent(it, url, isStandaloneFlow))
                }
                viewModel.clearHostedFormToken()
            }
        }
        viewModel.onHostedFormTokenNotLoaded.observe(viewLifecycleOwner) { error ->
            progressHandler.dismissWaiting()
            showGenericError()
        }
        viewModel.onRegionCodeMissing.observe(viewLifecycleOwner) { showError ->
            if (!showError) {
                progressHandler.dismissWaiting()
                showBranchNotSetDialog()
            }
        }
        //order detail observers
        viewModel.onOrderLoaded.observe(viewLifecycleOwner) { order ->
            progressHandler.dismissWaiting()
            openOrder(order)
        }
        viewModel.onOrderNotLoaded.observe(viewLifecycleOwner) { error ->
            progressHandler.dismissWaiting()
            showGenericError()
        }
        //qr code observers
        viewModel.onOrdersLoaded.observe(viewLifecycleOwner) { orders ->
            orderList = orders
            // The waiting indicator stays up here and is dismissed by whichever e-commerce
            // observer answers.
            viewModel.checkECommerce()
        }
        viewModel.onIsUserECommerceResponse.observe(viewLifecycleOwner) { isECommerce ->
            progressHandler.dismissWaiting()
            orderList?.let {
                showOrderList(it, isECommerce)
            }
        }
        viewModel.onIsUserECommerceError.observe(viewLifecycleOwner) { error ->
            progressHandler.dismissWaiting()
            orderList?.let {
                // On a failed check the cached orders are still shown, rendered as for a
                // non-e-commerce user.
                showOrderList(it, false)
            }
        }
        viewModel.onTotalAmountLoaded.observe(viewLifecycleOwner) { qrCode ->
            progressHandler.dismissWaiting()
            qrCode?.let {
                // A non-null value is written as text into ivPaymentSummaryQr; null leaves the
                // view as it was.
                binding.ivPaymentSummaryQr.text = qrCode
            }
        }
        viewModel.onOrdersNotLoaded.observe(viewLifecycleOwner) { error ->
            progressHandler.dismissWaiting()
            showQrCodeError()
        }

        //guest user observers
        viewModel.onGuestUser.observe(viewLifecycleOwner) { isUserGuest ->
            isGuestUser = isUserGuest

            // The order-list group is visible only for guest users and hidden for everyone else.
            binding.paymentSummaryViewOrderListGroup.visibility = if (isUserGuest) View.VISIBLE else View.GONE
        }
        viewModel.lastUsedEmail2.observe(viewLifecycleOwner) {
            binding.etPaymentSummaryEmail.setText(it)
        }
        viewModel.onIsEmailValid.observe(viewLifecycleOwner) { valid ->
            if (valid) {
                clearEmailError()
                // The waiting indicator stays up until one of the hosted form token observers
                // fires.
                viewModel.fetchHostedFormToken(binding.etPaymentSummaryEmail.text.toString())
            } else {
                progressHandler.dismissWaiting()
                showEmailInvalidError()
            }
        }
        viewModel.emailValidationError.observe(viewLifecycleOwner) {
            progressHandler.dismissWaiting()
            showEmailRequiredError()
        }
    }

    private fun addEmailTextWatcher() {
        binding.etPaymentSummaryEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /* no-op */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /* no-op */
            }

            override fun afterTextChanged(s: Editable?) {
                val emailValue = s.toString()
                // An empty or blank field counts as acceptable and keeps Continue enabled.
                // Non-blank text that AppUtils rejects, such as "a@", disables Continue and shows
                // the invalid error.
                if (emailValue.isNotBlank() && !AppUtils.isValidEmail(emailValue)) {
                    binding.paymentSummaryContinue.isEnabled = false
                    showEmailInvalidError()
                } else {
                    clearEmailError()
                    binding.paymentSummaryContinue.isEnabled = true
                }
            }
        })
    }

    private fun showEmailInvalidError() {
        binding.etPaymentSummaryEmail.error = getString(R.string.payment_summary_email_invalid_error)
    }

    private fun showEmailRequiredError() {
        binding.etPaymentSummaryEmail.error = getString(R.string.payment_summary_email_validation_error)
    }

    /**
     * Its button is wired to finish the host activity. If the context or the fragment manager is
     * null, no dialog is shown.
     */
    private fun showErrorDialog(msg: String) {
        context?.let { context ->
            fragmentManager?.let { fragmentManager ->
                ErrorDialogFragment.newInstance(
                    fragmentManager,
                    msg,
                    context.getString(R.string.fragment_scan_qr_payment_error_dialog_button_text),
                    activity?.let { it::finish }
                )
            }
        }
    }

    private fun showGenericError() {
        showErrorDialog(getString(R.string.error_generic))
    }

    private fun showQrCodeError() {
        showErrorDialog(getString(R.string.payment_summary_qr_code_api_error_dialog_title))
    }

    /**
     * Same dialog as showErrorDialog, but its button opens branch lookup instead of finishing the
     * activity.
     */
    private fun showBranchNotSetDialog() {
        context?.let { context ->
            fragmentManager?.let { fragmentManager ->
                ErrorDialogFragment.newInstance(
                    fragmentManager,
                    getString(R.string.payment_summary_branch_not_set_error_dialog_title),
                    context.getString(R.string.fragment_scan_qr_payment_error_dialog_button_text),
                    ::launchStoreLookupActivity
                )
            }
        }
    }

    private fun clearEmailError() {
        binding.etPaymentSummaryEmail.error = null
    }

    private fun launchStoreLookupActivity() {
        // The extras ask the launched screen to open branch lookup in change-branch mode and to
        // close once it returns a result.
        val intent = navigator.getLaunchIntent(requireContext())
        intent.putExtra(
            "currentFragment",
            "branchLookup"
        )
        intent.putExtra(
            "branchLookupModeKey",
            "branchLookupChangeBranch"
        )
        intent.putExtra("closeOnResultKey", true)
        startActivity(intent)
    }

    private fun showOrderList(orders: List<OrderInfo>, isECommerceUser: Boolean) {
        binding.paymentSummaryItemList.let {
            it.layoutManager = LinearLayoutManager(activity)
            // A new layout manager and adapter are set on each call, so a repeated e-commerce
            // answer replaces the list. The adapter gets onOrderInfoClicked as its item click
            // callback.
            it.adapter = OrderListAdapter(orders, ::onOrderInfoClicked, isECommerceUser)
        }
    }

    private fun onOrderInfoClicked(orderInfo: OrderInfo) {
        progressHandler.showWaiting(activity as BaseMenuActivity)
        // The result comes back through onOrderLoaded, which opens the detail, or through
        // onOrderNotLoaded, which shows the generic error.
        viewModel.loadOrder(orderInfo.orderNumber, orderInfo.orderId)
    }

    private fun openOrder(order: ExpressOrder) {
        // Does nothing if the fragment is no longer attached to a context.
        context?.let { navigator.orderDetail(it, order) }
    }

    companion object {
        private val TAG = PaymentSummaryFragment::class.java.simpleName
        internal const val PAYMENT_SUMMARY_ID_ARG = "payment_summary_id"
        internal const val PAYMENT_STANDALONE_FLOW_ARG = "payment_standalone_flow"
        /**
         * Puts both arguments that onViewCreated requires, so fragments built here never hit its
         * missing-argument exceptions.
         */
        fun newInstance(paymentSummaryId: String, isStandaloneFlow: Boolean) =
            PaymentSummaryFragment().apply {
                val bundleArgs = Bundle().apply {
                    putString(PAYMENT_SUMMARY_ID_ARG, paymentSummaryId)
                    putBoolean(PAYMENT_STANDALONE_FLOW_ARG, isStandaloneFlow)
                }
                arguments = bundleArgs
            }
    }
}
