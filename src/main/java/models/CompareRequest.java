package models;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A request to compare products: the items and their inventory, keyed by product id.
 */
public class CompareRequest {

    public List<ProductListItem> items;

    public LinkedHashMap<String, DataInventory> inventory;

}
