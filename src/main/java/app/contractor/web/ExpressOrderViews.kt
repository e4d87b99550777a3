/*
 * Fills the PO-number and job-number text views for an express order in one of three layouts. Each
 * layout formats the order's value through a string resource. Each function only changes the views
 * it names: showPoAndJobNumbers makes the PO view visible but leaves the job view's visibility
 * unchanged.
 */
package app.contractor.web

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.selveno.domain.models.orders.ExpressOrder
import res.StringIds

object ExpressOrderViews {
    @JvmStatic
    fun showPoAndJobNumbers(context: Activity, poNumberTextView: TextView, jobNumberTextView: TextView, expressOrder: ExpressOrder) {
        poNumberTextView.text = context.getString(StringIds.poNumberFormat, expressOrder.poNumber)
        jobNumberTextView.text = context.getString(StringIds.jobNumberFormat, expressOrder.jobNumber)
        poNumberTextView.visibility = View.VISIBLE
    }

    @JvmStatic
    fun showJobNumberOnly(context: Activity, poNumberTextView: TextView, jobNumberTextView: TextView, expressOrder: ExpressOrder) {
        jobNumberTextView.text = context.getString(StringIds.jobNumberFormat, expressOrder.jobNumber)
        poNumberTextView.visibility = View.GONE
    }

    @JvmStatic
    fun showPoNumberOnly(context: Activity, poNumberTextView: TextView, jobNumberTextView: TextView, expressOrder: ExpressOrder) {
        // Here the PO number, formatted with the PO format, goes into the job-number view, and the
        // PO view itself is hidden.
        jobNumberTextView.text = context.getString(StringIds.poNumberFormat, expressOrder.poNumber)
        poNumberTextView.visibility = View.GONE
    }
}
