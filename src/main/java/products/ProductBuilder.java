package products;

import com.es.CEdev.models.product.ProductItem;

/**
 * Builds the product code of a configurable product from the value picked in its dropdown.
 */
public class ProductBuilder {

    /**
     * The code for the picked value: the value is the base code, and the number in the variant
     * name (if any) is the option code. The family names the product line and does not change the
     * code.
     */
    public ProductItem.Info build(int value, String family, String variant) {
        return new ProductItem.Info(value, ProductCodes.parse(variant));
    }
}
