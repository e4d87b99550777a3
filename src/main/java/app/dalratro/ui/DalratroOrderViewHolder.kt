/*
 * Fills one pickup card in a RecyclerView from a DocksidePickupModel and writes the user's edits
 * back into that same model. Each call to bind first runs setupInputs, then the model's state
 * picks one of three layouts: status only, vehicle details with editable inputs, or a choice of
 * branch order. In the vehicle layout, text, focus and checkbox streams update the model and its
 * express order, and push values out through the three constructor streams. showCallDialog opens a
 * call dialog whose completion starts a dial intent, and the dialog's subscription goes into the
 * same disposables.
 */
package app.dalratro.ui

import analytics.Tracker
import android.app.Activity
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.dalratro.presentation.dialogs.MakeCallDialogFragment
import com.es.CEdev.customViews.InputText
import com.jakewharton.rxbinding4.view.focusChanges
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.textChangeEvents
import app.locator.ServiceLocator
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import model.DocksidePickupModel
import resources.R
import preferences.AppPreferences
import app.contractor.web.FormFieldHelper
import app.contractor.web.HtmlTextUtils
import app.contractor.web.Utility

/**
 * Binds one dalratro pickup card. The model's state picks one of three layouts. Every bind adds
 * subscriptions to disposables, and clearing it ends them all, including an open call dialog's.
 */
class DalratroOrderViewHolder(
    private val view: View,
    private val isAddAdditionalOrderSelected: vk.a_2<Boolean>,
    private val updatedAdditionalOrderPhoneNumber: vk.a_2<String>,
    private val updatedNotificationPhoneNumber: vk.a_2<String>,
    private val font: Typeface,
    private val boldFont: Typeface,
    private val branchDay: String?,
    private val branchHours: String?,
    private val showAdditionalOrders: Boolean
) : RecyclerView.ViewHolder(view) {
    /**
     * Visible and clickable only in the vehicle details layout, where a click opens the call
     * dialog for the branch.
     */
    private val missingOrderButton: Button = view.findViewById(R.id.dalratro_notify_missing_order_button)
    private val headerTitle: TextView = view.findViewById(R.id.dalratro_header_title)
    private val vehicleTypeInput: InputText = view.findViewById(R.id.dalratro_vehicle_type)
    private val vehicleLocationInput: InputText = view.findViewById(R.id.dalratro_vehicle_location)
    private val branchDayText: TextView = view.findViewById(R.id.dalratro_branch_day)
    private val branchHoursText: TextView = view.findViewById(R.id.dalratro_branch_hours)
    private val additionalItemsCheckbox: CheckBox = view.findViewById(R.id.dalratro_add_additional_items_checkbox)
    /**
     * The phone field for the express order. Its text is stored in contactId with separators
     * stripped, and the field is reformatted when it loses focus.
     */
    private val additionalOrdersPhoneInput: InputText = view.findViewById(R.id.dalratro_additional_orders_phone_number_input_text)
    private val additionalOrdersPhoneMessage: TextView = view.findViewById(R.id.dalratro_additional_orders_phone_number_message)
    /**
     * Becomes visible only while the additional items checkbox is checked in the vehicle details
     * layout, and every other path hides it.
     */
    private val additionalOrdersPhoneGroup: Group = view.findViewById(R.id.dalratro_additional_orders_phone_group)
    /**
     * Gives the fallback vehicle type, and the user phone number when the express order has none.
     */
    private val defaultsProvider = ServiceLocator.get(AppPreferences::class.java)
    /**
     * Holds every subscription made in bind and showCallDialog. Clearing it stops this holder from
     * writing to the model and drops a pending dialog result.
     */
    val disposables = CompositeDisposable()

    /**
     * Calls setupInputs before the branch, so fonts, the label and input types are set whatever
     * the state. The state is compared with string resource IDs, and any value other than the two
     * named IDs falls into the choose-order layout.
     */
    fun bind(context: Activity, dalratroPickupModel: DocksidePickupModel, branchName: String, branchPhoneNumber: String) {
        setupInputs(context)
        // The pickup state is the string resource of the header title to show.
        when (dalratroPickupModel.state) {
            // Each branch sets the visibility of every view itself, because a recycled holder
            // keeps whatever an earlier bind left.
            R.string.dalratro_pickup_status_header_title -> {
                headerTitle.setText(R.string.dalratro_pickup_status_header_title)
                headerTitle.visibility = View.VISIBLE
                headerTitle.contentDescription = context.getString(R.string.dalratro_pickup_status_header_description)
                missingOrderButton.isClickable = false
                missingOrderButton.visibility = View.GONE
                additionalItemsCheckbox.visibility = View.GONE
                additionalOrdersPhoneGroup.visibility = View.GONE
                vehicleLocationInput.visibility = View.GONE
                vehicleTypeInput.visibility = View.GONE
                branchDayText.visibility = View.GONE
                branchHoursText.visibility = View.GONE
            }
            R.string.dalratro_pickup_vehicle_details_header_title -> {
                headerTitle.setText(R.string.dalratro_pickup_vehicle_details_header_title)
                headerTitle.visibility = View.VISIBLE
                headerTitle.contentDescription = context.getString(R.string.dalratro_pickup_vehicle_details_header_description)
                missingOrderButton.isClickable = true
                // Replaces any earlier listener, so the dialog uses the branchPhoneNumber passed
                // to this bind.
                missingOrderButton.setOnClickListener { showCallDialog(context, branchPhoneNumber) }
                missingOrderButton.visibility = View.VISIBLE
                // Vehicle type
                val vehicleType = dalratroPickupModel.vehicleType ?: defaultsProvider.getVehicleType(context)
                // Writing the fallback back means the model holds a vehicle type even if the user
                // never edits the field. For example, a null vehicleType becomes the stored
                // preference.
                dalratroPickupModel.vehicleType = vehicleType
                vehicleTypeInput.editText.setText(vehicleType)
                vehicleLocationInput.editText.setText(dalratroPickupModel.vehicleLocation)
                // skipInitialValue keeps the current text from firing, so only later changes
                // overwrite the model. The setText calls above run before the subscription and are
                // not seen.
                vehicleTypeInput.editText
                    .textChangeEvents()
                    .skipInitialValue()
                    .subscribe { dalratroPickupModel.vehicleType = it.text.toString()}
                    .addTo(disposables)
                vehicleLocationInput.editText
                    .textChangeEvents()
                    .skipInitialValue()
                    .subscribe { dalratroPickupModel.vehicleLocation = it.text.toString()}
                    .addTo(disposables)
                // Additional order phone number
                if (showAdditionalOrders) {
                    additionalItemsCheckbox.visibility = View.VISIBLE
                    val expressOrder = dalratroPickupModel.expressOrder
                    Tracker.track(expressOrder, "place order", "")
                    // A blank or empty contactId is filled from the saved user phone number, but
                    // only when an express order exists.
                    if (expressOrder?.contactId.isNullOrBlank() && expressOrder != null) {
                        expressOrder.contactId = defaultsProvider.getUserPhoneNumber(context)
                    }
                    // The text listener below has no skipInitialValue, so it fires at once with
                    // this text and sets contactId and isPhoneNumberValid from it.
                    additionalOrdersPhoneInput.editText.setText(expressOrder?.contactId)
                    // Only ten-digit values from this stream replace the field's text, formatted.
                    // The text listener then derives contactId from the new text again.
                    updatedNotificationPhoneNumber
                        .filter { Utility.isTenDigitNumber(it) }
                        .subscribe { additionalOrdersPhoneInput.editText.setText(Utility.formatPhone(it)) }
                        .addTo(disposables)
                    this@DalratroOrderViewHolder.additionalOrdersPhoneInput.editText
                        .textChangeEvents()
                        .subscribe {
                            // The stripped number, not the displayed text, is what contactId
                            // stores and what the ten-digit check sees.
                            val phoneNumber = HtmlTextUtils.stripSeparatorsFromNumber(it.text.toString())
                            expressOrder?.isPhoneNumberValid = Utility.isTenDigitNumber(phoneNumber)
                            expressOrder?.contactId = phoneNumber
                        }
                        .addTo(disposables)
                    // checkedChanges emits the current state on subscribe. Setting isChecked first
                    // means the group's visibility and isAddAdditionalOrderSelected match the
                    // model straight away.
                    additionalItemsCheckbox.isChecked = expressOrder?.isSelected == true
                    additionalItemsCheckbox
                        .checkedChanges()
                        .subscribe {
                            expressOrder?.isSelected = it
                            // Every change is forwarded, including the first emission at subscribe
                            // time.
                            isAddAdditionalOrderSelected.onNext(it)
                            if (it) {
                                additionalOrdersPhoneGroup.visibility = View.VISIBLE
                            } else {
                                additionalOrdersPhoneGroup.visibility = View.GONE
                            }
                        }
                        .addTo(disposables)
                    // focusChanges also emits the current focus on subscribe, so a field without
                    // focus is reformatted at bind. After that, each loss of focus reformats it.
                    this@DalratroOrderViewHolder.additionalOrdersPhoneInput.editText
                        .focusChanges()
                        .subscribe { hasFocus ->
                            if (hasFocus == false) {
                                // setText runs the text listener at once, which recomputes
                                // contactId and isPhoneNumberValid from the formatted text before
                                // the check below.
                                this@DalratroOrderViewHolder.additionalOrdersPhoneInput.editText.setText(
                                    Utility.formatPhone(
                                        expressOrder?.contactId
                                    )
                                )
                                // Only a number that passed the ten-digit check is published, so
                                // an incomplete entry reformats the field but sends nothing.
                                if (expressOrder?.isPhoneNumberValid == true) {
                                    updatedAdditionalOrderPhoneNumber.onNext(expressOrder.contactId)
                                }
                            }
                        }
                        .addTo(disposables)
                } else {
                    // With additional orders turned off, no checkbox, phone, focus or notification
                    // subscriptions are made for this bind.
                    additionalItemsCheckbox.visibility = View.GONE
                    additionalOrdersPhoneGroup.visibility = View.GONE
                }
                vehicleLocationInput.visibility = View.VISIBLE
                vehicleTypeInput.visibility = View.VISIBLE
                branchDayText.visibility = View.GONE
                branchHoursText.visibility = View.GONE
            }
            else -> {
                // The header text comes from a format string with branchName inserted. Unlike the
                // other layouts, it is not a fixed resource.
                val subtitle = context.getString(R.string.dalratro_pickup_choose_order_header_title, branchName)
                headerTitle.setText(subtitle)
                headerTitle.contentDescription = context.getString(R.string.dalratro_pickup_choose_order_header_description)
                headerTitle.visibility = View.VISIBLE
                missingOrderButton.isClickable = false
                additionalItemsCheckbox.visibility = View.GONE
                additionalOrdersPhoneGroup.visibility = View.GONE
                missingOrderButton.visibility = View.GONE
                vehicleLocationInput.visibility = View.GONE
                vehicleTypeInput.visibility = View.GONE
                // Day and hours show only when both are non-null. If either one is missing, both
                // are hidden.
                if ((branchDay == null) || (branchHours == null)){
                    branchDayText.visibility = View.GONE
                    branchHoursText.visibility = View.GONE
                } else {
                    branchDayText.text = branchDay
                    branchHoursText.text = branchHours
                    branchDayText.visibility = View.VISIBLE
                    branchHoursText.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Only sets fonts, the phone label and hint, the Done IME action on all three inputs, and the
     * phone input type, so running it on every bind gives the same result.
     */
    private fun setupInputs(activity: Activity) {
        headerTitle.typeface = font
        missingOrderButton.typeface = font
        additionalItemsCheckbox.typeface = font
        additionalOrdersPhoneInput.editText.typeface = font
        additionalOrdersPhoneMessage.typeface = boldFont
        branchDayText.typeface = font
        branchHoursText.typeface = font
        vehicleTypeInput.editText.typeface = font
        vehicleLocationInput.editText.typeface = font
        // The same styled label serves as both the label text and the hint of the phone input.
        val label = FormFieldHelper(activity).buildStyledLabel(activity.getString(R.string.dalratro_additional_orders_phone_number_label))
        additionalOrdersPhoneInput.label.setText(label)
        additionalOrdersPhoneInput.editText.hint = label
        vehicleTypeInput.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        vehicleLocationInput.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        additionalOrdersPhoneInput.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        additionalOrdersPhoneInput.editText.inputType = InputType.TYPE_CLASS_PHONE
    }


    /**
     * The activity must be an AppCompatActivity for the cast to succeed. The dialog reports
     * through a CompletableObserver: completion starts a dial intent for phoneNumber, and an error
     * starts nothing.
     */
    private fun showCallDialog(activity: Activity, phoneNumber: String) {
        val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
        if (fragmentManager != null) {
            MakeCallDialogFragment.newInstance(phoneNumber,
                object : CompletableObserver {
                    // Adding the dialog's disposable here ties its result to this holder. Clearing
                    // disposables means a later completion no longer starts a call.
                    override fun onSubscribe(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onComplete() {
                        // Dialing happens only on completion, so a dialog that ends in an error
                        // never dials.
                        activity.startActivity(HtmlTextUtils.dialIntent(phoneNumber))
                    }

                    override fun onError(error: Throwable) {
                        // Errors from the call dialog are ignored.
                    }
                },
                activity,
                fragmentManager)
        }
    }
}
