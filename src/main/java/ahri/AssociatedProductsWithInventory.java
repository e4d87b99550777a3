package ahri;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;

import java.util.List;
import java.util.Map;

import app.products.ProductModel;

/**
 * Associated products of a product together with their inventory, keyed by product id. The
 * inventory is null when none was loaded.
 */
public class AssociatedProductsWithInventory {

    public List<? extends ProductModel> products;

    public Map<String, DataInventory> inventory;
}
