/*
 * Helpers for payment requests: one builds a short customer reference from a user id and email,
 * the other builds a localized order description naming the merchant.
 */
package app.payment

import android.content.Context
import paymentmodel.OrderInfo
import app.deeplink.BrandCode
import payments.R

/**
 * The joined text is cut to 20 characters, so a userId "u1" with a 25-character email keeps "u1:"
 * plus only the first 17 email characters.
 */
fun createCustomerReference(userId:String, userEmail:String, useHyphenSeparator: Boolean):String{
    return if (useHyphenSeparator) "$userId-$userEmail".take(20) else "$userId:$userEmail".take(20)
}

/**
 * Returns null when no merchant name exists for the brand code. A non-blank PO number wins over a
 * job number, and the plain text is used when both are blank.
 */
fun buildOrderDescription(context: Context, order: OrderInfo): String? =
    BrandCode.merchantNameFor("CE")?.let { merchantName ->
        when {
            order.poNumber.isNullOrBlank().not() -> {
                context.getString(R.string.authorize_net_service_get_hosted_form_order_description_with_po_number)
                    .format(merchantName, order.poNumber)
            }

            order.jobNumber.isNullOrBlank().not() -> {
                context.getString(R.string.authorize_net_service_get_hosted_form_order_description_with_job_number)
                    .format(merchantName, order.jobNumber)
            }

            else -> {
                context.getString(R.string.authorize_net_service_get_hosted_form_order_description_no_po_number)
                    .format(merchantName)
            }
        }
    }
