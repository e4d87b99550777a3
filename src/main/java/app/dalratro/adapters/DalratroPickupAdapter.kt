/*
 * Shows a list of DalratroPickupModel items in a RecyclerView as three row kinds: pickup orders,
 * notifications and additional orders, each with its own layout and view holder. getItemViewType
 * maps each model's item type to a numeric code. onCreateViewHolder inflates the layout for that
 * code and builds the matching holder. onBindViewHolder casts the holder back by the same code and
 * binds the model's data to it. Five vk.a_2 fields are created once per adapter and handed to
 * every holder of the kinds that take them, so those holders share the same instances; three of
 * them are also returned by getters.
 */
package app.dalratro.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.contractor.web.FontLoader
import app.dalratro.models.DalratroItemType
import app.dalratro.models.DalratroPickupModel
import app.dalratro.ui.DalratroOrderViewHolder
import app.dalratro.ui.DalratroPickupOrderViewHolder
import app.layout.R
import com.es.CEdev.adapters.cards.NotificationViewHolder
import com.selveno.domain.models.orders.ExpressOrder

class DalratroPickupAdapter(
    private val context: Activity,
    private val dalratroPickupModels: List<DalratroPickupModel>,
    private val branchName: String,
    private val branchPhoneNumber: String,
    private val ownerName: String?,
    private val ownerEmail: String?,
    private val isEditable: Boolean,
    private val createQrPaymentCallback: (ExpressOrder) -> Any
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both fonts are loaded once from the Activity and reused by every holder this adapter
     * creates, rather than being loaded again per row.
     */
    private val regularFont = FontLoader.getRegularFont(context)
    private val boldFont = FontLoader.getBoldFontDefault(context)
    /**
     * Passed to each DalratroOrderViewHolder as isAddAdditionalOrderSelected. This field and
     * visibilitySubject are built with d(false), while the name, code and order fields use c().
     */
    private val loadingSubject: vk.a_2<Boolean> = vk.a_2.d(false)
    private val visibilitySubject: vk.a_2<Boolean> = vk.a_2.d(false)
    /**
     * nameSubject and codeSubject go to both notification holders and additional-order holders, so
     * those two row kinds share the same two instances.
     */
    private val nameSubject = vk.a_2.c<String>()
    private val codeSubject = vk.a_2.c<String>()
    private val orderSubject: vk.a_2<ExpressOrder> = vk.a_2.c<ExpressOrder>()

    /**
     * Subject shared with the additional order view holders.
     */
    fun getLoadingSubject(): vk.a_2<Boolean> {
        return loadingSubject
    }

    /**
     * Subject shared with the pickup order view holders that publishes orders.
     */
    fun getOrderSubject(): vk.a_2<ExpressOrder> {
        return orderSubject
    }

    /**
     * Subject shared with the pickup order view holders.
     */
    fun getVisibilitySubject(): vk.a_2<Boolean> {
        return visibilitySubject
    }

    override fun getItemCount(): Int = dalratroPickupModels.size

    // View types: 1 = pickup order, 2 = additional order, 3 = notification
    override fun getItemViewType(position: Int): Int {
        // Any item type other than notification or pickup order maps to 2 and gets the
        // additional-order layout. For example, a DALRATRO_PICKUP_ORDER item yields 1, and any
        // unlisted type yields 2.
        return when (dalratroPickupModels[position].itemType()) {
            DalratroItemType.DALRATRO_NOTIFICATION_TYPE -> 3
            DalratroItemType.DALRATRO_PICKUP_ORDER -> 1
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                // The model index comes from holder.adapterPosition, not from the position
                // argument. The cast only holds because onCreateViewHolder built a
                // DalratroPickupOrderViewHolder for the same code 1.
                val item = dalratroPickupModels[(holder as DalratroPickupOrderViewHolder).adapterPosition].expressOrder()

                holder.bindOrder(
                    activity = context,
                    order = item,
                    position = holder.adapterPosition
                )
            }
            3 -> {
                holder as NotificationViewHolder
                val item = dalratroPickupModels[(holder).adapterPosition].notificationType()

                holder.bind(
                    item
                )
            }
            else -> {
                // Code 2, and any other code, lands here. Unlike the other branches, it binds the
                // whole model together with the branch name and branch phone number.
                holder as DalratroOrderViewHolder
                val item = dalratroPickupModels[(holder).adapterPosition]
                holder.bind(
                    context = context,
                    dalratroPickupModel = item,
                    branchName = branchName,
                    branchPhoneNumber = branchPhoneNumber
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            1 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.pickup_layout,
                        parent,
                        false
                    )

                // Every pickup holder receives the same visibilitySubject and orderSubject
                // instances, plus the QR payment callback, so a callback invoked from any row
                // reaches the same caller.
                viewHolder = DalratroPickupOrderViewHolder(
                    view = view,
                    visibilitySubject = visibilitySubject,
                    orderSubject = orderSubject,
                    regularFont = regularFont,
                    boldFont = boldFont,
                    createQrPaymentCallback = createQrPaymentCallback
                )
            }
            3 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.notification_layout,
                        parent,
                        false
                    )

                // Besides the context, view and font, the holder takes the literal false as its
                // fourth argument, plus the shared name and code fields.
                viewHolder = NotificationViewHolder(
                    context,
                    view,
                    regularFont,
                    false,
                    nameSubject,
                    codeSubject
                )
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.additional_order_layout,
                        parent,
                        false
                    )

                // ownerName and ownerEmail are passed as branchDay and branchHours, and isEditable
                // is passed as showAdditionalOrders.
                viewHolder = DalratroOrderViewHolder(
                    view = view,
                    isAddAdditionalOrderSelected = loadingSubject,
                    updatedAdditionalOrderPhoneNumber = nameSubject,
                    updatedNotificationPhoneNumber = codeSubject,
                    font = regularFont,
                    boldFont = boldFont,
                    branchDay = ownerName,
                    branchHours = ownerEmail,
                    showAdditionalOrders = isEditable
                )
            }
        }
        return viewHolder
    }

    /**
     * Each holder kind has its own disposables, which are disposed when RecyclerView recycles the
     * holder. A holder that matches none of the three types is left untouched.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is DalratroPickupOrderViewHolder) {
            holder.disposables.dispose()
        }
        if (holder is DalratroOrderViewHolder) {
            holder.disposables.dispose()
        }
        if (holder is NotificationViewHolder) {
            holder.disposables.dispose()
        }
    }

    companion object
}
