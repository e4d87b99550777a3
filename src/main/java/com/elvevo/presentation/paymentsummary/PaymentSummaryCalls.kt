package com.elvevo.presentation.paymentsummary

import android.content.Context
import android.content.Intent
import app.usecase.EmailValidator
import app.usecase.ExpressOrderFetcher
import com.selveno.domain.models.orders.ExpressOrder
import io.reactivex.rxjava3.core.Single
import ui.AppNavigator

/*
 * The calls of the payment summary screen under the names it uses, handed on to the app's
 * navigator and use cases.
 */

/** The branch lookup screen, which the payment summary opens when no branch is set. */
internal fun AppNavigator.getLaunchIntent(context: Context): Intent = branchInformationIntent(context)

/** Opens the details of an order picked from the payment summary. */
internal fun AppNavigator.orderDetail(context: Context, order: ExpressOrder) =
    openExpressOrderDetails(context, order)

/**
 * The express order of an order of the summary; scheduledOrder and customerId are the fetcher's
 * second and third arguments.
 */
internal fun ExpressOrderFetcher.fetchExpressOrder(
    orderNumber: String,
    scheduledOrder: Boolean,
    customerId: Int?
): Single<ExpressOrder> =
    fetchExpressOrder(orderNumber, endOrder = scheduledOrder, invoiceType = customerId)

/** Whether the email is valid (the view model validates emails through invoke). */
internal operator fun EmailValidator.invoke(email: String): Single<Boolean> = Single.wrap(validateEmail(email))
