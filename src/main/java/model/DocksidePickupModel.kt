package model

import app.dalratro.models.DalratroItemType
import com.selveno.domain.models.notification.NotificationType
import com.selveno.domain.models.orders.ExpressOrder

/**
 * One row of the dockside pickup list. [state] is the string resource of the header shown for the
 * row; the vehicle fields are edited in place by the row's inputs.
 */
class DocksidePickupModel(
    private val itemType: DalratroItemType,
    var state: Int,
    var expressOrder: ExpressOrder? = null,
    private val notificationType: NotificationType? = null,
    var vehicleType: String? = null,
    var vehicleLocation: String? = null
) {

    fun itemType(): DalratroItemType = itemType

    /**
     * The order of a pickup order row; such rows always carry one.
     */
    fun expressOrder(): ExpressOrder =
        checkNotNull(expressOrder) { "Pickup row without an express order" }

    /**
     * The notification type of a notification row; such rows always carry one.
     */
    fun notificationType(): NotificationType =
        checkNotNull(notificationType) { "Notification row without a notification type" }
}
