package mapper

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import domain.CreateQrPaymentRequestModel
import dto.CreateQrPaymentRequestBody
import dto.CreateQrPaymentResponse
import dto.PaymentSummaryResponse
import model.CreateQrPaymentResponseModel
import paymentmodel.OrderInfo
import paymentmodel.PaymentSummary

/**
 * The body of a create-QR-payment request from the app's model; both carry the same JSON.
 */
class CreateQrPaymentRequestMapper {

    private val gson = Gson()

    operator fun invoke(model: CreateQrPaymentRequestModel): CreateQrPaymentRequestBody =
        gson.fromJson(gson.toJsonTree(model), CreateQrPaymentRequestBody::class.java)
}

/**
 * The app's model of a create-QR-payment answer; both carry the same JSON.
 */
class CreateQrPaymentResponseMapper {

    private val gson = Gson()

    operator fun invoke(response: CreateQrPaymentResponse): CreateQrPaymentResponseModel =
        gson.fromJson(gson.toJsonTree(response), CreateQrPaymentResponseModel::class.java)
}

/**
 * The payment summary of a payment summary answer, read from its JSON: the orders
 * ("orders": order_number, order_id, po_number, job_number) and the amount to pay
 * ("customer_info"."payment_amount"), at the top or under "data". Null when the answer has no
 * orders or no amount.
 */
class PaymentSummaryResponseMapper {

    private val gson = Gson()

    operator fun invoke(paymentSummaryId: String, response: PaymentSummaryResponse?): PaymentSummary? {
        if (response == null) return null
        var json: JsonElement = gson.toJsonTree(response)
        if (json.isJsonObject && json.asJsonObject.get("data")?.isJsonObject == true) {
            json = json.asJsonObject.getAsJsonObject("data")
        }
        if (!json.isJsonObject) return null
        val root: JsonObject = json.asJsonObject
        val orders = root.get("orders")?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
        val amount = root.get("customer_info")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get("payment_amount")?.takeIf { it.isJsonPrimitive }?.asFloat ?: return null
        val orderInfos = orders.filter { it.isJsonObject }.map { it.asJsonObject }.mapNotNull { order ->
            val number = order.text("order_number") ?: return@mapNotNull null
            OrderInfo(
                orderNumber = number,
                orderId = order.get("order_id")?.takeIf { it.isJsonPrimitive }?.asInt,
                poNumber = order.text("po_number"),
                jobNumber = order.text("job_number"),
            )
        }
        return PaymentSummary(orderInfos, PaymentSummary.CustomerInfo(amount))
    }

    private fun JsonObject.text(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString
}
