/*
 * Fills the screen shown while pickup check-in is not yet allowed, from the activity-scoped
 * DocksideUnauthorizedViewModel. branch fills the name, the address and the call button, and
 * reason fills the explanation. The refresh button asks the view model to check again. When
 * canCheckIn turns true, the fragment opens the pickup activity and finishes its own.
 */
package com.dalratro.presentation.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dalratro.presentation.activities.DalratroPickupActivity
import com.es.CEdev.R
import com.es.CEdev.framework.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import viewmodels.DocksideUnauthorizedViewModel

/**
 * Says why the user cannot check in for the pickup yet, with the branch's name, address and a
 * call button. When check-in becomes possible the pickup screen replaces this one.
 */
class DalratroUnauthorizedPickupFragment : BaseFragment() {

    private val viewModel: DocksideUnauthorizedViewModel by sharedViewModel()

    private lateinit var reasonText: TextView
    private lateinit var branchNameText: TextView
    private lateinit var branchAddressText: TextView
    private lateinit var callButton: Button

    override fun getLayoutId(): Int = R.layout.fragment_dalratro_unauthorized_pickup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        reasonText = view.findViewById(R.id.dalratro_unauthorized_reason)
        branchNameText = view.findViewById(R.id.dalratro_unauthorized_branch_name)
        branchAddressText = view.findViewById(R.id.dalratro_unauthorized_branch_address)
        callButton = view.findViewById(R.id.dalratro_unauthorized_call_button)
        // The safe call keeps the screen working when the layout has no refresh button.
        view.findViewById<Button>(R.id.dalratro_unauthorized_refresh_button)?.setOnClickListener { viewModel.refresh() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.branch.observe(viewLifecycleOwner) { branch ->
            branchNameText.text = branch.name ?: branch.branchName
            // Joins the parts that are neither null nor blank with commas; e.g. parts A, B, a
            // blank state code and D give "A, B, D". With no address the text is empty.
            branchAddressText.text = branch.address?.let { address ->
                listOfNotNull(address.addressLine1, address.city, address.stateCode, address.postalCode)
                    .filter { it.isNotBlank() }
                    .joinToString(", ")
            } ?: ""
            val phone = branch.phone
            // Hidden when there is no phone number; the click listener below is still set but
            // cannot be reached.
            callButton.visibility = if (phone.isNullOrBlank()) View.GONE else View.VISIBLE
            callButton.setOnClickListener {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
        viewModel.reason.observe(viewLifecycleOwner) { reasonText.setText(it) }
        // A false value does nothing, so the screen stays until a later refresh reports true.
        viewModel.canCheckIn.observe(viewLifecycleOwner) { canCheckIn ->
            if (canCheckIn) {
                // Skips the switch if the fragment has already left its activity.
                val context = context ?: return@observe
                startActivity(DalratroPickupActivity.createIntent(context))
                activity?.finish()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): DalratroUnauthorizedPickupFragment = DalratroUnauthorizedPickupFragment()
    }
}
