/*
 * Renders a status card for the user's orders into a container inside a RecyclerView row, driven
 * by LiveData from DalratroStatusViewModel and BranchInfoViewModel. Construction sets the module
 * name, draws an empty placeholder card and subscribes all observers. refresh() either starts a
 * nearest-branch lookup or resets to the placeholder. A found branch is pushed into the status
 * view model and a status load follows, and each status update clears the container and rebuilds
 * it as a placeholder or as grouped order rows. Actions that call showWaiting (vehicle update,
 * payment) leave the waiting overlay up until one of the result observers calls dismissWaiting.
 */
package app.dalratro.ui

import android.app.Activity
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.contractor.EntitlementPopUpController
import app.contractor.web.ConnectivityChecker
import app.contractor.web.DialogHelper
import app.contractor.web.FontLoader
import app.contractor.web.ImageLoader
import app.settings.AppSettings
import app.usecase.OrderEligibilityChecker
import org.koin.java.KoinJavaComponent
import branches.BranchInfoViewModel
import com.dalratro.presentation.viewmodel.DalratroStatusViewModel
import com.es.CEdev.customViews.QuickResponseCodeView
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.genericLayout.GenericModuleData
import e.c_2
import k.b
import entities.DocksideCardOrder
import model.DocksideStatus
import dashboard.Refreshable
import navigation.MapIntentFactory
import o.a
import com.afollestad.materialdialogs.utils.MDUtil

/**
 * The two use-case collaborators default to Koin lookups when the caller omits them, so resolution
 * happens at construction time. The context must be an AppCompatActivity, because init casts it to
 * reach its lifecycle.
 */
class DalratroStatusViewHolder(
    private val view: View,
    private val lifecycleOwner: LifecycleOwner,
    private val context: Activity,
    private val moduleData: GenericModuleData?,
    private val canOrderBePaidUseCase: OrderEligibilityChecker = KoinJavaComponent.get(OrderEligibilityChecker::class.java),
    private val loadingHandler: EntitlementPopUpController = KoinJavaComponent.get(EntitlementPopUpController::class.java)
) : RecyclerView.ViewHolder(view), Refreshable {
    /**
     * Obtained through getInstance with the activity rather than constructed here, and registered
     * in init as an observer of the activity lifecycle.
     */
    private val dalratroStatusViewModel = DalratroStatusViewModel.getInstance(context)

    private val branchInfoViewModel = BranchInfoViewModel(context, context)
    private val inflater = LayoutInflater.from(context)
    private val imageLoader = ImageLoader(context)

    /**
     * Assigned in bindViews, so it must run before any path that adds or removes card views.
     */
    private lateinit var dalratroCardGroupContainer: LinearLayout

    /**
     * bindViews runs before observeViewModel because a LiveData that already holds a value can
     * call renderState as soon as it is observed, and renderState needs the container bound.
     */
    init {
        loadModuleName()
        bindViews()
        observeViewModel()
        
        // Lifecycle binding
        (context as AppCompatActivity).lifecycle.addObserver(dalratroStatusViewModel)
    }

    private fun observeViewModel() {
        // Only the first three subscriptions skip null values; the last four react to every
        // emission, and three of them ignore the emitted value.
        dalratroStatusViewModel.getDalratroStatus().observe(lifecycleOwner) { status -> status?.let { renderState(it) } }
        branchInfoViewModel.getNearestBranch().observe(lifecycleOwner) { it?.let { onBranchChanged(it) } }
        branchInfoViewModel.getError().observe(lifecycleOwner) { it?.let { onLoadError(it) } }
        dalratroStatusViewModel.getMapAddress().observe(lifecycleOwner) { address -> openMap(address) }
        dalratroStatusViewModel.getConnectionError().observe(lifecycleOwner) { showNoConnectionAlert() }
        dalratroStatusViewModel.getUpdateResult().observe(lifecycleOwner) { showInactiveDialogs() }
        dalratroStatusViewModel.getUpdateError().observe(lifecycleOwner) { showLoadFailure() }
    }

    private fun bindViews() {
        dalratroCardGroupContainer = view.findViewById(R.id.dalratro_card_group_container)
        renderEmptyCard()
    }

    private fun loadModuleName() {
        dalratroStatusViewModel.setModuleName(moduleData?.title)
    }

    private fun renderState(status: DocksideStatus) {
        // The container is emptied first so each emission replaces the previous card instead of
        // stacking a second one under it.
        clearCardGroup()
        if (status.hasOrders) renderStatusCard(status) else renderEmptyCard()
        // The view model's clear() runs after every render, whichever card was drawn.
        dalratroStatusViewModel.clear()
    }

    private fun clearCardGroup() {
        dalratroCardGroupContainer.removeAllViews()
    }

    private fun renderStatusCard(status: DocksideStatus) {
        // Inflated with no parent and then added to the container, so each render creates a fresh
        // card view.
        val dalratroCardView = inflater.inflate(R.layout.module_docksides_card_group_docksides, null, false)
        dalratroCardGroupContainer.addView(dalratroCardView)

        val titleView = dalratroCardView.findViewById<TextView>(R.id.dalratro_status_card_title)
        val optionsButton = dalratroCardView.findViewById<ImageButton>(R.id.dalratro_status_options_button)
        val itemsContainer = dalratroCardView.findViewById<LinearLayout>(R.id.dalratro_status_items_container)
        itemsContainer.removeAllViews()

        // When the module has no title, the default dalratro string is used in the card title.
        val moduleName = moduleData?.title ?: context.resources.getString(R.string.dalratro_status_default)
        // The resolved module name, or the default string when there is no title, is substituted
        // into the dalratro_status format string.
        titleView.text = String.format(
            context.getString(R.string.dalratro_status),
            moduleName
        )
        optionsButton.setOnClickListener { onCardRequestClick(status, it) }

        // Controla a exibição dependendo se o cliente está ou não inativo:
        val hasVehicleAssociated = dalratroStatusViewModel.canUpdateVehicleLocation(status.details.orders)
        if (status.details.account.isInactive) { // Cliente inativo?
            itemsContainer.addView(createInactivityRow())
        } else if (hasVehicleAssociated) { // Cliente ativo?
            itemsContainer.addView(createVehicleLocationRow(status))
        }

        // Exibe os pedidos, organizados em grupos:
        val ordersByDalratro = dalratroStatusViewModel.groupOrdersByDalratro(status)
        ordersByDalratro.entries.forEach { orders ->
            if (orders.value.first().queue.isReadyToLoad) { // Pronto pra carregar? Verificado pelo primeiro pedido do grupo.
                itemsContainer.addView(createReadyToLoadView(orders = orders, ordersByDalratro = ordersByDalratro))
            } else { // Nâo está pronto pra carregar? Pedidos incompletos.
                orders.value.forEach { order ->
                    itemsContainer.addView(createOrderItemView(order))
                }
                itemsContainer.addView(createStatusItemView(orders, ordersByDalratro.keys))
            }
        }
    }

    private fun onCardRequestClick(status: DocksideStatus, @Suppress("UNUSED_PARAMETER") view: View) {
        // The order list is copied into a new ArrayList before it is passed on.
        dalratroStatusViewModel.showOrderOptions(ArrayList(status.details.orders))
    }

    private fun showVehicleLocationDialog(status: DocksideStatus) {
        // Builds the update dialog and enables its submit button once either field has text.
        // Check-in ids are collected before the dialog opens, and submitting shows the waiting
        // overlay, sends type, location and ids to the view model, and closes the dialog.
        val vehicleLocationPopup = inflater.inflate(R.layout.dalratro_vehicle_location, null, false)
        val locationEditText = vehicleLocationPopup.findViewById<EditText>(R.id.dalratro_vehicle_location_vehicle_location_edit_text)
        val modelEditText = vehicleLocationPopup.findViewById<EditText>(R.id.dalratro_vehicle_location_vehicle_type_edit_text)
        val cancelButton = vehicleLocationPopup.findViewById<Button>(R.id.dalratro_vehicle_location_cancel_button)
        val updateButton = vehicleLocationPopup.findViewById<Button>(R.id.dalratro_vehicle_location_update_button)

        // Captured by both text listeners and read by the update click, so each holds the latest
        // text of its field; both stay null until that field is edited.
        var vehicleLocation: String? = null
        var vehicleType: String? = null

        // MDUtil provides the text-change listener extension used below
        with(MDUtil) {
            locationEditText.textChanged { text ->
                vehicleLocation = text.toString()
                updateSubmitState(updateButton, vehicleLocation, vehicleType)
            }
            modelEditText.textChanged { text ->
                vehicleType = text.toString()
                updateSubmitState(updateButton, vehicleLocation, vehicleType)
            }
        }

        val checkinIds = extractCheckinIds(status.details.orders)
        val dialog = c_2(context)
            .d(null, R.style.DialogTheme)
        dialog.a(lifecycleOwner)

        dialog.b(null, vehicleLocationPopup, true)
        dialog.show()

        cancelButton.setOnClickListener { dialog.dismiss() }
        // Starts disabled because neither field has been typed into yet.
        updateButton.isEnabled = false
        updateButton.setOnClickListener {
            loadingHandler.showWaiting(context)
            dalratroStatusViewModel.updateVehicleLocation(vehicleType, vehicleLocation, checkinIds)
            dialog.dismiss()
        }
    }

    private fun updateSubmitState(button: Button, location: String?, model: String?) {
        // Either field alone is enough. For example, location "  " with model "Van" enables the
        // button, while two blank or null values disable it.
        button.isEnabled = !location.isNullOrBlank() || !model.isNullOrBlank()
    }

    private fun showLoadFailure() {
        // Bound to the update-error observer, so it closes the overlay left by a vehicle update
        // before showing the no-vehicle message.
        loadingHandler.dismissWaiting(context)
        showNoVehicleDialog()
    }

    private fun showInactiveDialogs() {
        // Bound to the update-result observer; it closes the overlay, requests a fresh status load
        // and then shows the docksides_error message.
        loadingHandler.dismissWaiting(context)
        dalratroStatusViewModel.loadStatus()
        showInactiveDialog()
    }

    private fun showNoVehicleDialog() {
        // A message dialog with a single OK button that only dismisses it.
        c_2(context)
            .D(R.string.no_vehicle_associated)
            .z(R.string.ok) { dialog -> dialog.dismiss() }
            .d(null, R.style.DialogTheme)
            .show()
    }

    private fun showInactiveDialog() {
        c_2(context)
            .D(R.string.docksides_error)
            .z(R.string.ok) { dialog -> dialog.dismiss() }
            .d(null, R.style.DialogTheme)
            .show()
    }

    private fun renderEmptyCard() {
        // Appends rather than replaces, so callers other than the first bind must clear the
        // container first, as renderState and refresh do.
        val view = inflater.inflate(R.layout.module_docksides_card_noform, null, false)
        dalratroCardGroupContainer.addView(view)

        val title = view.findViewById<TextView>(R.id.textCardTitle)
        title.typeface = FontLoader.getBoldFont(context)
        // The title is set only when module data exists; otherwise the text from the layout
        // remains.
        moduleData?.let { data -> title.text = data.title }

        val imageView = view.findViewById<ImageView>(R.id.imageCardBackground)
        // Falls back to AppSettings.dalratroImage when moduleData is null or getImageUrl returns
        // null.
        val imageUrl = moduleData?.getImageUrl(ConnectivityChecker.isNightMode(context)) ?: AppSettings.dalratroImage
        // The night-mode flag decides which of the module's image URLs is requested.
        imageLoader.loadUrl(context, imageUrl, imageView)

        view.findViewById<Button>(R.id.buttonOptions).setOnClickListener { onOptionsClick(it) }
        view.findViewById<Button>(R.id.buttonRefresh).setOnClickListener { onRefreshClick(it) }
    }

    private fun onOptionsClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dalratroStatusViewModel.openOptions()
    }

    private fun onRefreshClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dalratroStatusViewModel.requestRefresh()
    }

    private fun formatOrderTitle(order: DocksideCardOrder): CharSequence =
        when {
            !order.jobNumber.isNullOrEmpty() ->
                String.format(context.getString(R.string.dalratro_status_number_job_number), order.jobNumber)
            order.poNumber.isNotEmpty() ->
                String.format(context.getString(R.string.dalratro_ticket_number_po_number), order.poNumber)
            else ->
                String.format(context.getString(R.string.dalratro_status_number_order_number), order.orderNumber)
        }

    private fun onLoadError(@Suppress("UNUSED_PARAMETER") exception: Throwable) {
        // The exception is not shown; the branch view model is only cleared, so the card keeps
        // whatever it last displayed.
        branchInfoViewModel.clear()
    }

    private fun onBranchChanged(nearestBranch: DataBranchInformation) {
        // The branch and its id are set before loadStatus is called, and the status that load
        // produces reaches renderState through the status observer.
        branchInfoViewModel.clear()
        dalratroStatusViewModel.setNearestBranch(nearestBranch)
        dalratroStatusViewModel.setBranchId(nearestBranch.branchId)
        dalratroStatusViewModel.loadStatus()
    }

    private fun showNoConnectionAlert() {
        // Closes any waiting overlay before the alert so the alert is not hidden behind it.
        loadingHandler.dismissWaiting(context)
        DialogHelper.showAlert(context, R.string.call_server_no_connection, R.string.ok)
    }

    private fun openMap(address: String) {
        loadingHandler.dismissWaiting(context)
        // The map intent factory is fetched from Koin on each call, and the resulting intent is
        // started from the activity.
        val intent = KoinJavaComponent.get<MapIntentFactory>(MapIntentFactory::class.java).createMapIntent(address)
        context.startActivity(intent)
    }

    private fun createOrderView(
        order: DocksideCardOrder,
        orders: Map.Entry<Int, List<DocksideCardOrder>>
    ): View {
        val orderView = inflater.inflate(R.layout.module_docksides_card_group_orderinfo, null, false)
        val textOrderTitle = orderView.findViewById<TextView>(R.id.order_identifier_text_view)
        val textReadyToLoad = orderView.findViewById<TextView>(R.id.dalratro_status_order_ready_message)
        textOrderTitle.text = formatOrderTitle(order)
        // Only the row whose order equals the group's last element shows the ready message.
        // Comparison uses equals, so an order equal to the last one also shows it.
        textReadyToLoad.visibility = if (order == orders.value.last()) View.VISIBLE else View.GONE
        return orderView
    }

    private fun createReadyToLoadView(
        orders: Map.Entry<Int, List<DocksideCardOrder>>,
        ordersByDalratro: Map<Int, List<DocksideCardOrder>>
    ): View {
        val orderReadyView = inflater.inflate(R.layout.dalratro_status_order_ready_to_load_view, null, false)
        val itemsContainer = orderReadyView.findViewById<LinearLayout>(R.id.dalratro_status_order_ready_items_container)
        val qrCodeImage = orderReadyView.findViewById<QuickResponseCodeView>(R.id.dalratro_status_order_ready_qr_code)

        itemsContainer.removeAllViews()
        orders.value.forEach { order ->
            itemsContainer.addView(createOrderView(order, orders))
        }

        val firstOrder = orders.value.first()
        bindQrCode(qrCodeImage, firstOrder)
        qrCodeImage.setOnClickListener { onReadyOrderClick(firstOrder, it) }
        orderReadyView.findViewById<ImageView>(R.id.imageLast)
            .visibility = if (orders.key == ordersByDalratro.keys.last()) View.GONE else View.VISIBLE
        return orderReadyView
    }

    private fun onReadyOrderClick(order: DocksideCardOrder, @Suppress("UNUSED_PARAMETER") view: View) {
        // Only the order number, PO number and queue model of the tapped group's first order are
        // passed on.
        dalratroStatusViewModel.openOrderQrCode(
            order.orderNumber,
            order.poNumber,
            order.queue.model
        )
    }

    private fun bindQrCode(view: QuickResponseCodeView, order: DocksideCardOrder) {
        // Both branches pass identical arguments except the final colour, which is primary in
        // night mode and secondary otherwise.
        if (ConnectivityChecker.isNightMode(context)) {
            view.generate(
                order.orderNumber,
                context,
                QuickResponseCodeView.DEFAULT_CODE_COLOR,
                -1,
                context.resources.getColor(R.color.primary)
            )
        } else {
            view.generate(
                order.orderNumber,
                context,
                QuickResponseCodeView.DEFAULT_CODE_COLOR,
                -1,
                context.resources.getColor(R.color.secondary)
            )
        }
    }

    private fun createOrderItemView(order: DocksideCardOrder): View {
        val view = inflater.inflate(R.layout.dalratro_status_progression_order_item, null, false)
        val titleView = view.findViewById<TextView>(R.id.order_identifier_text_view)
        titleView.text = formatOrderTitle(order)

        // Exactly one of the two views becomes visible: the pay button when the order is eligible,
        // or the no-payment text when it is not.
        if (canOrderBePaidUseCase.isEligible(order)) {
            val payBillingButton = view.findViewById<TextView>(R.id.buttonPayBilling)
            payBillingButton.visibility = View.VISIBLE
            payBillingButton.setOnClickListener { onCardOrderClick(order, it) }
        } else {
            view.findViewById<TextView>(R.id.textFirstOrderNoPayment).visibility = View.VISIBLE
        }
        return view
    }

    private fun onCardOrderClick(dalratroCardOrder: DocksideCardOrder, @Suppress("UNUSED_PARAMETER") view: View) {
        // The overlay stays up until an observer that calls dismissWaiting fires.
        loadingHandler.showWaiting(context)
        dalratroStatusViewModel.payOrder(dalratroCardOrder)
    }

    private fun createStatusItemView(
        orders: Map.Entry<Int, List<DocksideCardOrder>>,
        ordersKeyByDalratro: Set<Int>
    ): View {
        val view = inflater.inflate(R.layout.dalratro_status_progression_status_item, null, false)
        val title = view.findViewById<TextView>(R.id.textTitle)
        title.text = dalratroStatusViewModel.getStatusTitle(orders.value.first().statusName)

        val iconStatus = view.findViewById<ImageView>(R.id.iconStatus)
        val iconStatusMsg = view.findViewById<ImageView>(R.id.iconStatusMsg)
        val subtitle = view.findViewById<TextView>(R.id.textSubtitle)
        // When isAtDock() is true the status icons turn red and the away title is shown. Otherwise
        // they take the success colour and the subtitle comes from the distance text.
        val hasSpare = dalratroStatusViewModel.isAtDock()

        val hasSpareUi = if (hasSpare) R.color.red else R.color.status_card_success
        iconStatus.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, hasSpareUi))
        iconStatusMsg.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, hasSpareUi))
        subtitle.text =
            if (hasSpare) {
                context.getString(R.string.dalratroStatusAwayTitle)
            } else {
                val estimate = dalratroStatusViewModel.getDistanceString()
                // A distance of exactly "1" picks the singular message, any other non-empty value
                // such as "3" picks the plural one, and an empty string leaves the subtitle blank.
                if (estimate == "1") {
                    String.format(context.getString(R.string.dalratro_status_away_message_singular, dalratroStatusViewModel.getDistanceString()))
                } else if (estimate.isNotEmpty()) {
                    String.format(context.getString(R.string.dalratro_status_away_message, dalratroStatusViewModel.getDistanceString()))
                } else {
                    ""
                }
            }

        val checkerIcon = view.findViewById<ImageView>(R.id.iconWaitCheck)
        val truckIcon = view.findViewById<ImageView>(R.id.iconWaitTruck)
        val checkerName = view.findViewById<TextView>(R.id.textCheckerName)

        val orderData = orders.value.first().queue
        // An in-progress queue turns the checker and truck icons red and shows the n/a name;
        // otherwise the queue position text fills the queue format string.
        val hasPendingOrdersUi = if (orderData.isInProgress) R.color.red else R.color.status_card_success
        checkerIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, hasPendingOrdersUi))
        truckIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, hasPendingOrdersUi))
        checkerName.text =
            if (orderData.isInProgress) {
                context.getString(R.string.waiting_name_n_a)
            } else {
                String.format(
                    context.getString(R.string.dalratro_status_queue),
                    dalratroStatusViewModel.getQueuePositionText(orderData.queuePosition)
                )
            }

        view.findViewById<ImageView>(R.id.iconAddItem)
            .visibility = if (orders.key == ordersKeyByDalratro.last()) View.GONE else View.VISIBLE
        return view
    }

    private fun createVehicleLocationRow(status: DocksideStatus): View {
        val vehicleLocationRow = inflater.inflate(R.layout.dalratro_status_vehicle_location_row, null, false)
        val buttonVehicleLocation = vehicleLocationRow.findViewById<Button>(R.id.dalratro_vehicle_location_button)
        // The status captured here is the one from the render that built this row, not a later
        // update.
        buttonVehicleLocation.setOnClickListener { onVehicleLocationClick(status, it) }
        return vehicleLocationRow
    }

    private fun onVehicleLocationClick(status: DocksideStatus, @Suppress("UNUSED_PARAMETER") view: View) {
        showVehicleLocationDialog(status)
    }

    private fun extractCheckinIds(orders: List<DocksideCardOrder>): List<Int> {
        // A linked set drops duplicate ids while keeping first-seen order, and orders with a null
        // check-in id are skipped. For example, ids 5, null, 5, 2 give [5, 2].
        val checkinIds = linkedSetOf<Int>()
        orders.forEach { order ->
            order.queue.checkinId?.let { checkinIds.add(it) }
        }
        return checkinIds.toList()
    }

    private fun createInactivityRow(): View {
        val inactivityRow = inflater.inflate(R.layout.dalratro_status_inactivity_view, null, false)
        val buttonActivate = inactivityRow.findViewById<Button>(R.id.dalratro_status_inactivity_button)
        buttonActivate.setOnClickListener { onInactivityClick(it) }
        return inactivityRow
    }

    override fun refresh() {
        // When a nearest branch is needed, the lookup result arrives through onBranchChanged or
        // onLoadError. Otherwise the card is reset to the placeholder without loading any status.
        if (dalratroStatusViewModel.needsNearestBranch()) branchInfoViewModel.findNearestBranch()
        else {
            clearCardGroup()
            renderEmptyCard()
        }
    }

    private fun onInactivityClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The id is read from the view model and passed straight back to reactivate.
        val model = dalratroStatusViewModel.getReactivationId()
        dalratroStatusViewModel.reactivate(model)
    }
}
