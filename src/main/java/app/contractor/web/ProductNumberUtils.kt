/*
 * Forwards binding and reading of an associated product's number to ProductNumberTextBinder,
 * giving Java callers a second static entry point with identical results.
 */
package app.contractor.web

import android.widget.TextView
import product.ProductAssociated

object ProductNumberUtils {
    @JvmStatic
    fun bindProductNumber(textView: TextView, productAssociated: ProductAssociated) {
        ProductNumberTextBinder.setProductNumberText(textView, productAssociated)
    }

    @JvmStatic
    fun getProductNumber(productAssociated: ProductAssociated): String {
        return ProductNumberTextBinder.getProductNumber(productAssociated)
    }
}
