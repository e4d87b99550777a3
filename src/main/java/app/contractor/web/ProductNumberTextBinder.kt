/*
 * Shows an associated product's product number in a TextView, or returns that number, through
 * static calls usable from Java.
 */
package app.contractor.web

import android.widget.TextView
import product.ProductAssociated

object ProductNumberTextBinder {
    @JvmStatic
    fun setProductNumberText(textView: TextView, productAssociated: ProductAssociated) {
        textView.setText(productAssociated.productNumber)
    }

    @JvmStatic
    fun getProductNumber(productAssociated: ProductAssociated): String {
        return productAssociated.productNumber
    }
}
