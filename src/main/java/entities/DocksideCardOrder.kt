package entities

import checkout.OrderCheckoutState
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One order shown on the dockside pickup status card: its identifiers, its pickup status and its
 * place in the branch's loading queue.
 */
data class DocksideCardOrder(
    @SerializedName("order_id")
    val orderId: String = "",
    @SerializedName("order_number")
    val orderNumber: String = "",
    @SerializedName("po_number")
    val poNumber: String = "",
    @SerializedName("job_number")
    val jobNumber: String? = null,
    @SerializedName("status_name")
    val statusName: String? = null,
    @SerializedName("queue")
    val queue: Queue = Queue(),
    @SerializedName("is_web_order")
    private val webOrder: Boolean = false,
    @SerializedName("is_payment_ready")
    private val paymentReady: Boolean = false,
) : OrderCheckoutState, Serializable {

    override fun isWebOrder(): Boolean = webOrder

    override fun isPaymentReady(): Boolean = paymentReady

    /**
     * The order's place in the loading queue: the check-in it belongs to (null before check-in),
     * the vehicle model, its position, and whether it is being picked or ready to load.
     */
    data class Queue(
        @SerializedName("checkin_id")
        val checkinId: Int? = null,
        @SerializedName("model")
        val model: String? = null,
        @SerializedName("queue_position")
        val queuePosition: Int? = null,
        @SerializedName("is_in_progress")
        val isInProgress: Boolean = false,
        @SerializedName("is_ready_to_load")
        val isReadyToLoad: Boolean = false,
    ) : Serializable
}
