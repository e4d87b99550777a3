package models;

import ahri.AssociatedProductsWithInventory;

/**
 * A request to compare products: the products associated with a product (its list items) and
 * their inventory, keyed by product id, as the associated-products page takes them.
 */
public class CompareRequest extends AssociatedProductsWithInventory {

}
