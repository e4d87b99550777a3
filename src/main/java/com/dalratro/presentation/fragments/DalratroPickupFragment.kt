/*
 * Shows the orders waiting for pickup and lets the user check in for them. branch and pickupModels
 * from the shared DocksidePickupViewModel each update a cached field and call render, which
 * chooses between the list and an empty message. Check-in sends the cached models back to the view
 * model. A check-in result finishes the activity, and a check-in error re-enables the button.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dalratro.adapters.DalratroPickupAdapter
import app.dalratro.models.DalratroPickupModel
import com.elvevo.presentation.paymentsummary.PaymentSummaryActivity
import com.es.CEdev.R
import com.es.CEdev.framework.BaseFragment
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.orders.ExpressOrder
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import viewmodels.DocksidePickupViewModel

/**
 * The pickup check-in list: the orders waiting at the branch, the vehicle details and the check-in
 * button. The data comes from the host activity's [DocksidePickupViewModel].
 */
class DalratroPickupFragment : BaseFragment() {

    /**
     * sharedViewModel takes the view model from the host activity, so its state outlives this
     * fragment's view.
     */
    private val viewModel: DocksidePickupViewModel by sharedViewModel()

    private lateinit var list: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var checkInButton: Button
    /**
     * Cached so render can run whichever of models and branch arrives first; until the branch
     * arrives, its name and phone fall back to an empty string.
     */
    private var models: List<DalratroPickupModel> = emptyList()
    private var branch: DataBranchInformation? = null

    override fun getLayoutId(): Int = R.layout.fragment_dalratro_pickup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        list = view.findViewById(R.id.dalratro_pickup_list)
        emptyText = view.findViewById(R.id.dalratro_pickup_empty_text)
        checkInButton = view.findViewById(R.id.dalratro_pickup_check_in_button)
        list.layoutManager = LinearLayoutManager(requireContext())
        checkInButton.setOnClickListener {
            // Stays disabled until checkInError enables it again, so a second tap cannot send
            // another check-in while one is pending.
            checkInButton.isEnabled = false
            viewModel.checkIn(models)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are added here, after onCreateView has set the lateinit views they touch.
        viewModel.branch.observe(viewLifecycleOwner) { branch = it; render() }
        viewModel.pickupModels.observe(viewLifecycleOwner) { models = it; render() }
        // A load error hides the list and the check-in button behind the error text; a later
        // pickupModels value renders the list again.
        viewModel.loadError.observe(viewLifecycleOwner) { showEmpty(getString(R.string.dalratro_pickup_load_error)) }
        viewModel.checkInResult.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.dalratro_pickup_check_in_done, Toast.LENGTH_SHORT).show()
            activity?.finish()
        }
        viewModel.checkInError.observe(viewLifecycleOwner) {
            checkInButton.isEnabled = true
            Toast.makeText(requireContext(), R.string.dalratro_pickup_check_in_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun render() {
        // Skips rendering while the fragment is not attached to an activity.
        val activity = activity ?: return
        // This is also true for an empty list, so both no models and models without an express
        // order show the no-orders text.
        if (models.none { it.expressOrder != null }) {
            showEmpty(getString(R.string.dalratro_pickup_no_orders))
            return
        }
        emptyText.visibility = View.GONE
        list.visibility = View.VISIBLE
        checkInButton.visibility = View.VISIBLE
        // A new adapter is built on every render, so each branch or models update redraws the
        // whole list. The branch name falls back from name to branchName to an empty string.
        list.adapter = DalratroPickupAdapter(
            activity,
            models,
            branch?.name ?: branch?.branchName ?: "",
            branch?.phone ?: "",
            null,
            null,
            true,
            ::openPayment
        )
    }

    private fun showEmpty(message: String) {
        emptyText.text = message
        emptyText.visibility = View.VISIBLE
        list.visibility = View.GONE
        checkInButton.visibility = View.GONE
    }

    /** Opens the payment summary of the order, to pay it by QR code. */
    private fun openPayment(order: ExpressOrder) {
        // The order id is used before the order number; with neither, no screen opens.
        val id = order.orderId ?: order.orderNumber ?: return
        startActivity(PaymentSummaryActivity.newIntent(requireContext(), id, true))
    }

    companion object {
        @JvmStatic
        fun newInstance(): DalratroPickupFragment = DalratroPickupFragment()
    }
}
